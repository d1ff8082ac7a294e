package lib.app.base.media;

/**
 * 来自服务端的媒体条目（活动记录、剪辑）的标记
 */
public interface MediaItemInfo {
}
