// Working replacement for xUtils3's Selector (one where condition + findAll), written for this app (stubs/).
package org.xutils.db;

import org.xutils.ex.DbException;

import java.util.List;

/**
 * 查询：selector(Class).where(列, 运算符, 值).findAll()；值作为参数绑定
 */
public class Selector<T> {
    private final DbManagerImpl db;
    private final Class<T> entityType;
    private String whereSql;
    private String[] whereArgs;

    Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        whereSql = "\"" + columnName + "\" " + op + " ?";
        whereArgs = new String[]{DbManagerImpl.toArg(value)};
        return this;
    }

    /**
     * 表不存在时返回 null
     */
    public List<T> findAll() throws DbException {
        return db.query(entityType, whereSql, whereArgs, null);
    }
}
