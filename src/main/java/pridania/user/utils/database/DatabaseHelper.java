/*
 * Wraps xUtils database access for the app's named database. Most helpers go through getDbManager,
 * which rebuilds the same configuration on each call and asks xUtils for the manager, turning on
 * write-ahead logging when the database opens. The save, saveOrUpdate and findAll helpers close
 * the manager after use, while findById and the saveDbManager variants leave it open. Database
 * errors are caught and printed or logged, so callers get false, null or nothing rather than an
 * exception.
 */
package pridania.user.utils.database;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pridania.user.MyApplication;
import pridania.user.model.bean.region.ProvinceBean;
import pridania.user.utils.Log;
import pridania.user.utils.SDCardUtlis;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DatabaseHelper {
    private static final String dbName = "pridania";// 数据库名
    /**
     * The upgrade listener below only logs the old and new versions, so raising this number
     * changes no tables by itself.
     */
    private static final int dbVersion = 2;// 数据库版本
    private static String TAG = "数据库操作";
    
    
    /**
     * 数据库管理者
     */
    public static DbManager getDbManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                // 数据库的名字
                .setDbName(dbName)
                // 数据库的目录
                .setDbDir(new File(SDCardUtlis.getDiskFilesDir(MyApplication.getInstance())))
                        // 数据库的版本号
                .setDbVersion(dbVersion)
                        // 是否允许事务
                .setAllowTransaction(true)
                        // 数据库的打开的监听
                .setDbOpenListener(new DbManager.DbOpenListener() {

                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                        Log.w(TAG, "开启WAL");
                    }
                }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        Log.w(TAG, "数据库版本=" + oldVersion + "\t新版本=" + newVersion);
                    }
                });

        return x.getDb(daoConfig);
    }

    /**
     * 保存 实体bean
     */
    public static boolean saveDbManager(Object entity) {
        boolean saved = false;
        try {
            // saveBindingId inserts the row and writes the generated key back into the entity; a
            // DbException leaves the result false.
            saved = getDbManager().saveBindingId(entity);
        } catch (DbException e) {
            Log.w(TAG, "保存失败！", e);
        }
        return saved;
    }

    /**
     * Uses the caller's manager and never closes it, so callers can run several saves on one open
     * database.
     */
    public static void saveDbManager(DbManager db, Object entity) {
        try {
            db.saveBindingId(entity);
        } catch (DbException e) {
            Log.e(TAG, "保存赋值绑定失败！");
            e.printStackTrace();
        }
    }

    public static void save(Object entity) {
        try {
            getDbManager().save(entity);
            // Runs only when the save succeeds; after a DbException the manager is not closed
            // here.
            close();
        } catch (DbException e) {
            e.printStackTrace();
            Log.e(TAG, "保存失败！");
        }
    }

    public static void saveOrUpdate(Object entity) {
        try {
            getDbManager().saveOrUpdate(entity);
            close();
        } catch (DbException e) {
            Log.e(TAG, "保存更新失败！");
            e.printStackTrace();
        }
    }

    public void insert(Class<?> entityClass) {
        try {

            getDbManager().save(entityClass);//插入一个新的实体

            getDbManager().saveOrUpdate(entityClass);//插入一个实体，或者更新

            getDbManager().saveBindingId(entityClass);//插入一条新的记录，并给实体类主键赋值

            ProvinceBean test = getDbManager().findById(ProvinceBean.class, 1);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delete() {

    }

    public void update() {

    }

    public static List<?> findAll(Class<?> entityClass) {
        List<?> list = null;
        try {
            list = getDbManager().findAll(entityClass);
        } catch (DbException e) {
            Log.e(TAG, "查询所以数据失败！");
            e.printStackTrace();
        } finally {
            // Closing in finally shuts the manager whether or not the query fails, and the result
            // stays null on failure.
            close();
        }
        return list;

    }

    public static Object findById(Class<?> entityClass, int id) {
        Object obj = null;
        try {
            // No close follows this lookup; a DbException is logged and null is returned.
            obj = getDbManager().findById(entityClass, id);
        } catch (DbException e) {
            Log.e(TAG, "通过主键" + id + "查询数据失败！");
            e.printStackTrace();
        }
        return obj;

    }

    public static void close() {
        try {
            // Fetches a manager through the same configuration and closes it; an IOException is
            // only printed and logged.
            getDbManager().close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "关闭数据失败！");
        }
    }

}
