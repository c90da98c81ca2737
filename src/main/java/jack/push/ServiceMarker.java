package jack.push;

/**
 * 标记接口
 */
public interface ServiceMarker {
}
