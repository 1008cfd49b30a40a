// Stand-in for com.google.android.gms.common.api.Result (Google Play services client): what a
// PendingResult hands to its ResultCallback.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
