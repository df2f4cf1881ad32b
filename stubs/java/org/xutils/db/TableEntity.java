// Working replacement for xUtils3's table description (read from @Table/@Column), written for this app (stubs/).
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个实体类对应的表：表名、列（本类及父类中带 @Column 且类型为基本类型/包装类/String 的字段）、主键
 */
class TableEntity<T> {
    /**
     * One cache for the whole process, keyed by class and shared by every database, whereas
     * xUtils3 keeps its table descriptions in a map held by each DbManager.
     */
    private static final Map<Class<?>, TableEntity<?>> CACHE = new ConcurrentHashMap<>();

    final Class<T> type;
    final String name;
    final String onCreated;
    final List<ColumnEntity> columns = new ArrayList<>();
    ColumnEntity id;

    @SuppressWarnings("unchecked")
    static <T> TableEntity<T> get(Class<T> type) throws DbException {
        TableEntity<T> table = (TableEntity<T>) CACHE.get(type);
        if (table == null) {
            table = new TableEntity<>(type);
            CACHE.put(type, table);
        }
        return table;
    }

    private TableEntity(Class<T> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.name = table.name();
        this.onCreated = table.onCreated();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Only String, the integer types, boolean and the floating-point types get a
                // column here; fields of other types such as Date, byte[] or char are skipped and
                // never stored, while xUtils3 maps those through its column converters.
                if (column == null || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                ColumnEntity entity = new ColumnEntity(column, field);
                columns.add(entity);
                if (entity.isId) id = entity;
            }
        }
    }

    /**
     * SQL 列类型；不支持的字段类型返回 null（不存储）
     */
    static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnEntity column = columns.get(i);
            if (i > 0) sb.append(", ");
            sb.append('"').append(column.name).append("\" ").append(sqlType(column.field.getType()));
            if (column.isId) {
                sb.append(" PRIMARY KEY");
                if (column.isAutoId()) sb.append(" AUTOINCREMENT");
            }
            if (column.property.length() > 0) sb.append(' ').append(column.property);
        }
        return sb.append(')').toString();
    }

    /**
     * @param withAutoId false 时不写自增主键（由数据库生成）
     */
    ContentValues toContentValues(Object entity, boolean withAutoId) throws DbException {
        ContentValues values = new ContentValues();
        for (ColumnEntity column : columns) {
            if (column.isAutoId() && !withAutoId) continue;
            Object value = column.get(entity);
            if (value == null) {
                values.putNull(column.name);
            } else if (value instanceof String) {
                values.put(column.name, (String) value);
            } else if (value instanceof Boolean) {
                values.put(column.name, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column.name, ((Number) value).doubleValue());
            } else {
                values.put(column.name, ((Number) value).longValue());
            }
        }
        return values;
    }

    /**
     * 自增主键是否还没有值（null 或 0）
     */
    boolean isAutoIdEmpty(Object entity) throws DbException {
        if (id == null || !id.isAutoId()) return false;
        Object value = id.get(entity);
        return value == null || ((Number) value).longValue() == 0;
    }

    void setAutoId(Object entity, long rowId) throws DbException {
        Class<?> t = id.field.getType();
        Object value;
        if (t == int.class || t == Integer.class) value = (int) rowId;
        else if (t == short.class || t == Short.class) value = (short) rowId;
        else if (t == byte.class || t == Byte.class) value = (byte) rowId;
        else value = rowId;
        id.set(entity, value);
    }

    T fromCursor(Cursor cursor) throws DbException {
        T entity;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
        for (ColumnEntity column : columns) {
            int index = cursor.getColumnIndex(column.name);
            if (index < 0) continue;
            Class<?> t = column.field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) column.set(entity, null);
                continue;
            }
            Object value;
            if (t == String.class) value = cursor.getString(index);
            else if (t == int.class || t == Integer.class) value = cursor.getInt(index);
            else if (t == long.class || t == Long.class) value = cursor.getLong(index);
            else if (t == short.class || t == Short.class) value = cursor.getShort(index);
            else if (t == byte.class || t == Byte.class) value = (byte) cursor.getInt(index);
            else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(index) != 0;
            else if (t == double.class || t == Double.class) value = cursor.getDouble(index);
            else value = cursor.getFloat(index);
            column.set(entity, value);
        }
        return entity;
    }

    static class ColumnEntity {
        final String name;
        final String property;
        final boolean isId;
        final boolean autoGen;
        final Field field;

        ColumnEntity(Column column, Field field) {
            this.name = column.name();
            this.property = column.property();
            this.isId = column.isId();
            this.autoGen = column.autoGen();
            this.field = field;
        }

        /**
         * 自增主键：isId、autoGen 且是整数类型
         */
        boolean isAutoId() {
            // short and byte fields also count as auto ids in this stub; xUtils3 treats only int
            // and long fields and their wrappers as auto-increment keys.
            return isId && autoGen && "INTEGER".equals(sqlType(field.getType()))
                    && field.getType() != boolean.class && field.getType() != Boolean.class;
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void set(Object entity, Object value) throws DbException {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
