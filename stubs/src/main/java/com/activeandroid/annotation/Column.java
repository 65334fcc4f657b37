// Stand-in for the ActiveAndroid library: marks a Model field stored as a column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** Clauses SQLite accepts after ON CONFLICT. */
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    /** Accepted for the models' declarations; no foreign key is enforced (see TableInfo). */
    enum ForeignKeyAction { SET_NULL, CASCADE, NO_ACTION }

    /** Column name; the field's name when empty. */
    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Groups of columns unique together; the i-th group uses onUniqueConflicts()[i]. */
    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};

    /**
     * The library's enum also has SET_DEFAULT and RESTRICT.
     */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
