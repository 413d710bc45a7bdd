// Stand-in replacement for ActiveAndroid's @Column: a Model field stored in the column of that name.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * What a row does when it breaks a unique group: REPLACE deletes the row it clashes with.
     */
    enum ConflictAction {
        REPLACE
    }

    String name();

    /**
     * Columns naming the same group are unique together (one UNIQUE constraint per group).
     */
    String[] uniqueGroups() default {};

    /**
     * onUniqueConflicts[i] is the action of uniqueGroups[i].
     */
    ConflictAction[] onUniqueConflicts() default {};
}
