/*
 * Sends requests through xUtils and routes each outcome to an HttpRequestCallBack. post parses the
 * body into HttpResponseBean and branches on its code. getOther wraps whatever body arrives as a
 * successful bean. Both report transport errors through fail with code ERROR, and on every path
 * the callback receives a non-null bean.
 */
package pridania.user.utils.http;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.Log;

/**
 * 接口请求：POST 到本应用服务器（返回 {code,msg,data}），GET 到第三方地址（原样返回）
 */
public class HttpRequestUtils {
    /**
     * 服务器的成功返回码
     */
    public static final int SUCCESS = 200;
    /**
     * 网络或解析错误
     */
    public static final int ERROR = -1;
    private static final String TAG = "网络请求";
    private static HttpRequestUtils instance;

    public static synchronized HttpRequestUtils getInstance() {
        if (instance == null) {
            instance = new HttpRequestUtils();
        }
        return instance;
    }

    public void post(final RequestParams params, final HttpRequestCallBack httpCallBack) {
        Log.i(TAG, params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, params.getUri() + "\n" + result);
                // A body that is not valid JSON for HttpResponseBean parses to null. It is
                // replaced by an ERROR bean so that requestFail still receives a code and a
                // message.
                HttpResponseBean bean = GsonUtils.getInstance().fromJson(result, HttpResponseBean.class);
                if (bean == null) {
                    bean = new HttpResponseBean();
                    bean.setCode(ERROR);
                    bean.setMsg("数据解析错误");
                }
                // Only code 200 counts as success; any other server code, including ERROR from the
                // parse fallback, goes to requestFail.
                if (bean.getCode() == SUCCESS) {
                    httpCallBack.requestSuccess(bean);
                } else {
                    httpCallBack.requestFail(bean.getCode(), bean.getMsg(), bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fail(params, ex, httpCallBack);
            }
        });
    }

    /**
     * 第三方接口：返回内容原样作为 data
     */
    public void getOther(final RequestParams params, final HttpRequestCallBack httpCallBack) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HttpResponseBean bean = new HttpResponseBean();
                bean.setCode(SUCCESS);
                // The body is parsed as Object, so Gson yields maps, lists, strings or numbers. A
                // body Gson cannot parse leaves the data null but is still reported as a success.
                bean.setObject(GsonUtils.getInstance().fromJson(result, Object.class));
                httpCallBack.requestSuccess(bean);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fail(params, ex, httpCallBack);
            }
        });
    }

    private void fail(RequestParams params, Throwable ex, HttpRequestCallBack httpCallBack) {
        Log.e(TAG, params.getUri(), ex);
        HttpResponseBean bean = new HttpResponseBean();
        bean.setCode(ERROR);
        // Every transport failure gets this same message; the underlying exception goes only to
        // the log.
        bean.setMsg("网络连接失败");
        httpCallBack.requestFail(ERROR, bean.getMsg(), bean);
    }
}
