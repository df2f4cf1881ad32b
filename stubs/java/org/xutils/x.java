// Working replacement for xUtils3's entry class org.xutils.x, written for this app (stubs/).
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;
import org.xutils.http.HttpManager;

/**
 * 入口：x.Ext.init / setDebug，x.view() 注入，x.http() 网络请求，x.getDb(config) 数据库
 */
public final class x {
    private static Application app;
    private static boolean debug;
    private static ViewInjector viewInjector;
    private static HttpManager httpManager;

    private x() {
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Gives null before x.Ext.init has run, while xUtils3 throws a RuntimeException asking for
     * that init in a running app.
     */
    public static Application app() {
        return app;
    }

    public static synchronized ViewInjector view() {
        if (viewInjector == null) {
            viewInjector = new ViewInjector();
        }
        return viewInjector;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    /**
     * 同一个数据库文件返回同一个已打开的 DbManager，close() 之后再取会重新打开
     */
    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
