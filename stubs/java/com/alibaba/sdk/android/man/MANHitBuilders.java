package com.alibaba.sdk.android.man;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun MANHitBuilders: builds a custom event as a map of its fields.
 */
public class MANHitBuilders {
    public static class MANCustomHitBuilder {
        private final Map<String, String> fields = new LinkedHashMap<String, String>();

        public MANCustomHitBuilder(String eventName) {
            fields.put("event", eventName);
        }

        public MANCustomHitBuilder setDurationOnEvent(long duration) {
            fields.put("duration", String.valueOf(duration));
            return this;
        }

        public MANCustomHitBuilder setEventPage(String page) {
            fields.put("page", page);
            return this;
        }

        public MANCustomHitBuilder setProperty(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(fields);
        }
    }
}
