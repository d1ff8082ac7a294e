/*
 * Pair of key and value strings with no public setters; only the nested Builder can create and
 * fill it.
 */
package lib.app.base.event;

/**
 * 账号事件：key 为账号，value 为该账号的 key
 */
public class AppEvent {

    private String key;

    private String value;

    private AppEvent() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static class Builder {

        /**
         * The builder fills one instance and build returns that same instance, so setter calls
         * made after build still change the built event.
         */
        private final AppEvent event = new AppEvent();

        public Builder setKey(String key) {
            event.key = key;
            return this;
        }

        public Builder setValue(String value) {
            event.value = value;
            return this;
        }

        public AppEvent build() {
            return event;
        }
    }
}
