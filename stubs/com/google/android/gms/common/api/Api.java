// Stand-in for com.google.android.gms.common.api.Api (Google Play services client): a service of
// the Play services host that a GoogleApiClient connects to.
package com.google.android.gms.common.api;

import android.content.Context;

public class Api {

    /**
     * Whether the service can be reached now; a service's stand-in overrides this with its check.
     */
    public boolean canConnect(Context context) {
        return true;
    }
}
