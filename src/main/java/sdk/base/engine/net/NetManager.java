/*
 * Holds the current NetConfig for the process, starting from an empty one so getConfig never
 * returns null; init(null) is ignored.
 */
package sdk.base.engine.net;

/**
 * 网络引擎的当前配置
 */
public class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    /**
     * volatile so a config swapped by init is visible to other threads.
     */
    private volatile NetConfig config = new NetConfig.Builder().build();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    /**
     * 设置配置；之后发出的请求使用新配置（HttpEngine 每次发送时读取）
     */
    public void init(NetConfig config) {
        if (null != config) {
            this.config = config;
        }
    }

    public NetConfig getConfig() {
        return config;
    }
}
