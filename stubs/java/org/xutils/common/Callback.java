// Working replacement for xUtils3's Callback (only CommonCallback), written for this app (stubs/).
package org.xutils.common;

/**
 * 请求回调，都在主线程执行
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /**
         * @param isOnCallback true 表示异常是 onSuccess 自己抛出的
         */
        void onError(Throwable ex, boolean isOnCallback);
    }
}
