// Stand-in for com.google.android.gms.drive.query.Query (Google Play services Drive API): all its
// filters must hold; on the local "My Drive" they test the title.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(String title) {
        for (Filter filter : filters) {
            if (filter.field.equals(SearchableField.TITLE) && !filter.value.equals(title)) return false;
        }
        return true;
    }

    public static class Builder {

        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
