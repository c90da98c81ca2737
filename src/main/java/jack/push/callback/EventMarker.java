package jack.push.callback;

/**
 * 标记接口
 */
public interface EventMarker {
}
