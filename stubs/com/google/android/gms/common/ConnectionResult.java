// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services client): the
// outcome of a connection to the Play services host that stubs/ stands in for.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
