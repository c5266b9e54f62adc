// Stand-in for NewNode (not served here): no peer-to-peer proxy is started, connections go direct.
package com.clostra.newnode;

import android.util.Log;

public final class NewNode {
    private static boolean requestDiscoveryPermission;

    private NewNode() {
    }

    public static void init() {
        Log.i("NewNode", "No peer-to-peer proxy here; connections go direct");
    }

    public static void setRequestDiscoveryPermission(boolean request) {
        requestDiscoveryPermission = request;
    }
}
