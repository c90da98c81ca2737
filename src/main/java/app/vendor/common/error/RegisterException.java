package app.vendor.common.error;

import app.common.base.error.InitException;

/**
 * Thrown when a push channel cannot register; init passes it on as an InitException.
 */
public class RegisterException extends InitException {
}
