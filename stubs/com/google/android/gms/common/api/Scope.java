// Stand-in for com.google.android.gms.common.api.Scope (Google Play services client): an OAuth
// scope named by its URI.
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String uri) {
    }
}
