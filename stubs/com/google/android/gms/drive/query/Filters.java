// Stand-in for com.google.android.gms.drive.query.Filters (Google Play services Drive API).
package com.google.android.gms.drive.query;

public class Filters {

    public static Filter eq(String field, Object value) {
        return new Filter(field, value);
    }
}
