package pridania.user.utils.http;

import pridania.user.model.bean.HttpResponseBean;

/**
 * 接口请求回调，在主线程执行
 */
public interface HttpRequestCallBack<T> {
    /**
     * 返回码为成功时
     */
    void requestSuccess(HttpResponseBean httpResponseBean);

    /**
     * 其他返回码或网络错误时；httpResponseBean 不为 null
     */
    void requestFail(int code, String msg, HttpResponseBean httpResponseBean);
}
