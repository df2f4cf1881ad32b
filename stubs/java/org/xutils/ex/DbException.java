// Working replacement for xUtils3's DbException, written for this app (stubs/).
package org.xutils.ex;

/**
 * 数据库操作失败
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
