// Stand-in for com.google.android.gms.drive.query.Filter (Google Play services Drive API): one
// condition of a Query.
package com.google.android.gms.drive.query;

public class Filter {

    final String field;
    final Object value;

    Filter(String field, Object value) {
        this.field = field;
        this.value = value;
    }
}
