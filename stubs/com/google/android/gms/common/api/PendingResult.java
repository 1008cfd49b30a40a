// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services client): the
// stand-in host has done the work when the call returns; the result reaches the callback later on
// the main thread, as it does from the real host.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
