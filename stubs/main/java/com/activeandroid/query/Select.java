// Stand-in replacement for ActiveAndroid's Select: starts a query that loads rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
