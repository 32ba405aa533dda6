// Stand-in for Firebase's RemoteMessage: a push message's data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> datos;

    public RemoteMessage(Map<String, String> datos) {
        this.datos = Collections.unmodifiableMap(new HashMap<String, String>(datos));
    }

    public Map<String, String> getData() {
        return datos;
    }
}
