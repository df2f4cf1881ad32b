/*
 * Wraps one shared Gson instance behind a lazily created singleton. Parse errors are logged
 * together with the offending JSON and turned into a null result instead of an exception.
 */
package pridania.user.utils.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import pridania.user.utils.Log;

/**
 * Gson 单例；解析失败时返回 null
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static GsonUtils instance;
    private final Gson gson = new Gson();

    /**
     * Synchronized so that two threads asking at the same moment still create only one instance.
     */
    public static synchronized GsonUtils getInstance() {
        if (instance == null) {
            instance = new GsonUtils();
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            Log.e(TAG, "json=" + json, e);
            return null;
        }
    }

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return gson.fromJson(json, typeOfT);
        } catch (RuntimeException e) {
            Log.e(TAG, "json=" + json, e);
            return null;
        }
    }
}
