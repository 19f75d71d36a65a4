// Replacement for LitePal's FluentQuery (org.litepal), written from the app's callers: runs the
// where() conditions against a model class's table.
package org.litepal;

import java.util.List;

public class FluentQuery {

    private final String selection;

    private final String[] args;

    FluentQuery(String selection, String[] args) {
        this.selection = selection;
        this.args = args;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, selection, args);
    }
}
