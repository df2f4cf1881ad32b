// Working replacement for xUtils3's DbManager implementation on android.database.sqlite, written for this app (stubs/).
package org.xutils.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个数据库文件一个打开的实例；第一次打开时处理版本号（升级时调用 DbUpgradeListener）并调用 DbOpenListener
 */
public class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> DAO_MAP = new HashMap<>();

    private final String path;
    private final DaoConfig daoConfig;
    private SQLiteDatabase database;

    /**
     * Unlike the xUtils3 getInstance, which takes a null config as the default one and, on a
     * repeat call, swaps in the new config and checks the version again, this one reads the config
     * at once, and for a path already open it returns the first instance unchanged, so a later
     * config's version and listeners are ignored.
     */
    public static synchronized DbManager getInstance(DaoConfig daoConfig) {
        File dir = daoConfig.getDbDir();
        File file = dir != null ? new File(dir, daoConfig.getDbName())
                : x.app().getDatabasePath(daoConfig.getDbName());
        String path = file.getAbsolutePath();
        DbManagerImpl dao = DAO_MAP.get(path);
        if (dao == null) {
            dao = new DbManagerImpl(path, daoConfig);
            DAO_MAP.put(path, dao);
            dao.open(file);
        }
        return dao;
    }

    private DbManagerImpl(String path, DaoConfig daoConfig) {
        this.path = path;
        this.daoConfig = daoConfig;
    }

    private void open(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        int oldVersion = database.getVersion();
        int newVersion = daoConfig.getDbVersion();
        if (oldVersion != newVersion) {
            // When the version changes and no DbUpgradeListener is set, xUtils3 drops all tables;
            // here the tables are kept and only the stored version is updated.
            if (oldVersion != 0 && daoConfig.getDbUpgradeListener() != null) {
                daoConfig.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
        }
        if (daoConfig.getDbOpenListener() != null) {
            daoConfig.getDbOpenListener().onDbOpened(this);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    @Override
    public boolean saveBindingId(Object entity) throws DbException {
        return insert(entity, true);
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        List<?> list = asList(entity);
        if (list.isEmpty()) return;
        TableEntity<?> table = createTableIfNotExist(list.get(0).getClass());
        beginTransaction();
        try {
            for (Object item : list) {
                if (table.id == null || table.isAutoIdEmpty(item)) {
                    long rowId = database.insertOrThrow(quote(table.name), null, table.toContentValues(item, false));
                    if (table.id != null) table.setAutoId(item, rowId);
                } else {
                    database.replaceOrThrow(quote(table.name), null, table.toContentValues(item, true));
                }
            }
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableEntity<T> table = TableEntity.get(entityType);
        if (table.id == null) {
            throw new DbException(entityType.getName() + " has no id column");
        }
        List<T> list = query(entityType, quote(table.id.name) + " = ?", new String[]{toArg(idValue)}, "1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(this, entityType);
    }

    @Override
    public void close() throws IOException {
        synchronized (DbManagerImpl.class) {
            if (DAO_MAP.get(path) == this) {
                DAO_MAP.remove(path);
            }
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * 表不存在时返回 null
     */
    <T> List<T> query(Class<T> entityType, String where, String[] args, String limit) throws DbException {
        TableEntity<T> table = TableEntity.get(entityType);
        if (!tableIsExist(table)) return null;
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(quote(table.name), null, where, args, null, null, null, limit);
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    static String toArg(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return String.valueOf(value);
    }

    private boolean insert(Object entity, boolean bindId) throws DbException {
        List<?> list = asList(entity);
        if (list.isEmpty()) return false;
        TableEntity<?> table = createTableIfNotExist(list.get(0).getClass());
        beginTransaction();
        try {
            for (Object item : list) {
                long rowId = database.insertOrThrow(quote(table.name), null, table.toContentValues(item, false));
                if (bindId && table.id != null && table.id.isAutoId()) {
                    table.setAutoId(item, rowId);
                }
            }
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
        return true;
    }

    private TableEntity<?> createTableIfNotExist(Class<?> type) throws DbException {
        TableEntity<?> table = TableEntity.get(type);
        if (!tableIsExist(table)) {
            try {
                database.execSQL(table.createTableSql());
                if (table.onCreated.length() > 0) {
                    database.execSQL(table.onCreated);
                }
            } catch (SQLException e) {
                throw new DbException(e);
            }
        }
        return table;
    }

    private boolean tableIsExist(TableEntity<?> table) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.name});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<?> asList(Object entity) {
        if (entity instanceof List) return (List<?>) entity;
        return Collections.singletonList(entity);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private void beginTransaction() {
        if (daoConfig.isAllowTransaction()) database.beginTransaction();
    }

    private void setTransactionSuccessful() {
        if (daoConfig.isAllowTransaction()) database.setTransactionSuccessful();
    }

    private void endTransaction() {
        if (daoConfig.isAllowTransaction()) database.endTransaction();
    }
}
