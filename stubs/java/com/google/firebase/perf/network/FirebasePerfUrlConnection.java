// Stand-in for Firebase Performance (not served here): instrument hands back the connection it is
// given; the real one only adds measurements.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
