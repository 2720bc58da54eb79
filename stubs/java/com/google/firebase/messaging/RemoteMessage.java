// Stand-in for Firebase Cloud Messaging's RemoteMessage: a sender, a collapse key, a type and a
// data map; the host builds one with Builder or delivers one as intent extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String collapseKey;
    private final String messageType;
    private final Map<String, String> data;

    private RemoteMessage(String from, String collapseKey, String messageType, Map<String, String> data) {
        this.from = from;
        this.collapseKey = collapseKey;
        this.messageType = messageType;
        this.data = Collections.unmodifiableMap(data);
    }

    /** "from", "collapse_key" and "message_type" are the header; every other extra is data. */
    static RemoteMessage fromExtras(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        if (extras == null) {
            return new RemoteMessage(null, null, null, data);
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Keys that start with google. or gcm. stay in the data here, though Firebase's
            // getData leaves them out.
            if (value != null && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, value.toString());
            }
        }
        return new RemoteMessage(extras.getString("from"), extras.getString("collapse_key"),
                extras.getString("message_type"), data);
    }

    public String getFrom() {
        return from;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            // No check here; Firebase's Builder throws IllegalArgumentException for an empty to.
            this.to = to;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, null, null, new HashMap<>(data));
        }
    }
}
