// Working replacement for xUtils3's DbManager (SQLite ORM driven by @Table/@Column), written for this app (stubs/).
package org.xutils;

import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 数据库管理：表在第一次写入时按 @Table/@Column 建立；entity 参数可以是单个对象或 List
 */
public interface DbManager extends Closeable {

    SQLiteDatabase getDatabase();

    /**
     * 插入（自增主键不写入）
     */
    void save(Object entity) throws DbException;

    /**
     * 插入，并把生成的自增主键写回实体
     */
    boolean saveBindingId(Object entity) throws DbException;

    /**
     * 按主键插入或替换；自增主键为空（null/0）时按 saveBindingId 插入
     */
    void saveOrUpdate(Object entity) throws DbException;

    /**
     * 表不存在或没有该记录时返回 null
     */
    <T> T findById(Class<T> entityType, Object idValue) throws DbException;

    /**
     * 表不存在时返回 null
     */
    <T> List<T> findAll(Class<T> entityType) throws DbException;

    <T> Selector<T> selector(Class<T> entityType);

    @Override
    void close() throws IOException;

    interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    /**
     * Unlike the xUtils3 DaoConfig, this one defines no equals or hashCode, so DbManagerImpl keeps
     * one instance per database file path rather than one per config.
     */
    class DaoConfig {
        private String dbName = "xUtils.db";
        private File dbDir;
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public File getDbDir() {
            return dbDir;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public boolean isAllowTransaction() {
            return allowTransaction;
        }

        public DbOpenListener getDbOpenListener() {
            return dbOpenListener;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }
    }
}
