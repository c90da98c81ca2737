package app.common.base.error;

/**
 * Thrown when the push library cannot be initialised.
 */
public class InitException extends Exception {
}
