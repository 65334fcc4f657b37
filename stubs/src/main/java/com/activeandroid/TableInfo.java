// Stand-in for the ActiveAndroid library: table name, columns and CREATE TABLE of a Model class.
package com.activeandroid;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of a class is named by @Table, or by the class's simple name without it; each @Column
 * field (superclasses' included) is a column named by @Column(name) or by the field's name. The
 * row id column is "Id". onDelete is not turned into a foreign key: a reference whose row is gone
 * simply loads back as null.
 */
public final class TableInfo {

    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> BY_CLASS = new HashMap<>();
    private static final Map<String, TableInfo> BY_NAME = new HashMap<>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final Map<Field, String> columns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.put(field, column.name().isEmpty() ? field.getName() : column.name());
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = BY_CLASS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            BY_CLASS.put(type, info);
            BY_NAME.put(info.tableName, info);
        }
        return info;
    }

    /** The table of a class already met (through of()), or null. */
    public static synchronized TableInfo forTable(String tableName) {
        return BY_NAME.get(tableName);
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<Field, String> getColumns() {
        return columns;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<>();
        for (Map.Entry<Field, String> entry : columns.entrySet()) {
            Column column = entry.getKey().getAnnotation(Column.class);
            sql.append(", ").append(entry.getValue()).append(' ').append(sqlType(entry.getKey().getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict());
            }
            String[] uniqueGroups = column.uniqueGroups();
            for (int i = 0; i < uniqueGroups.length; i++) {
                if (!groups.containsKey(uniqueGroups[i])) {
                    groups.put(uniqueGroups[i], new ArrayList<String>());
                    groupActions.put(uniqueGroups[i], i < column.onUniqueConflicts().length
                            ? column.onUniqueConflicts()[i] : Column.ConflictAction.FAIL);
                }
                groups.get(uniqueGroups[i]).add(entry.getValue());
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            sql.append(", UNIQUE (").append(TextUtils.join(", ", group.getValue())).append(") ON CONFLICT ")
                    .append(groupActions.get(group.getKey()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        // The stub maps only strings, int, long, boolean, double and float types (boxed or not),
        // and Model references; any other field type throws here. ActiveAndroid also stores byte
        // arrays as BLOB and enums as TEXT, and converts other types through registered type
        // serializers.
        throw new IllegalArgumentException("Type de colonne non géré : " + type);
    }}
