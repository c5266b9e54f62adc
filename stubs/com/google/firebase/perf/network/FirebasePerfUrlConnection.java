// Stand-in for Firebase Performance's FirebasePerfUrlConnection (not served here): no performance service, so the connection is returned as it is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
