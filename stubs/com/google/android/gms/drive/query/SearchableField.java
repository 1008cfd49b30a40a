// Stand-in for com.google.android.gms.drive.query.SearchableField (Google Play services Drive
// API): the fields a query can filter on; the local "My Drive" knows only the title.
package com.google.android.gms.drive.query;

public class SearchableField {

    public static final String TITLE = "title";
}
