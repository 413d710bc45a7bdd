// Stand-in replacement for ActiveAndroid's Delete: starts a query that deletes rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
