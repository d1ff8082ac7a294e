/*
 * Process-wide registry holding the JsonRequester codec and error callback. It also keeps a map
 * from numeric message ids to message type strings, guarded by the instance lock.
 */
package sdk.base.engine.message;

import android.util.SparseArray;

import com.belvilor.base.json.JsonRequester;

/**
 * 消息登记：编解码器、错误处理，以及数字消息号到消息类型的对应
 */
public class MessageRegistry {

    private static final MessageRegistry INSTANCE = new MessageRegistry();

    private final SparseArray<String> messages = new SparseArray<>();

    /**
     * volatile so handlers set on one thread are seen by requests on others.
     */
    private volatile JsonRequester.Codec codec;

    private volatile JsonRequester.ErrorCallback errorCallback;

    public static MessageRegistry getInstance() {
        return INSTANCE;
    }

    public void setHandlers(JsonRequester.Codec codec, JsonRequester.ErrorCallback errorCallback) {
        this.codec = codec;
        this.errorCallback = errorCallback;
    }

    public JsonRequester.Codec getCodec() {
        return codec;
    }

    public JsonRequester.ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    /**
     * 登记消息号，每个消息号只能对应一个消息（重复登记同一对应不变）
     *
     * @throws IllegalStateException 消息号已登记为别的消息
     */
    public synchronized void register(int id, String key) {
        // Re-registering an id with the same key is a no-op. A null key can be stored for a new
        // id, but re-registering a present id with null throws NullPointerException.
        if (messages.indexOfKey(id) >= 0 && !key.equals(messages.get(id))) {
            throw new IllegalStateException("message id " + id + " already registered");
        }
        messages.put(id, key);
    }

    /**
     * @return 消息号对应的消息类型，未登记时为 null
     */
    public synchronized String getMessage(int id) {
        return messages.get(id);
    }
}
