/*
 * Wraps one API reply, with a code, a message and an untyped "data" payload. getJsonObject turns
 * that payload into an org.json object on first use by serializing it back to a string and parsing
 * it. getJsonArray and getDataString both build on that result.
 */
package pridania.user.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import pridania.user.utils.Log;
import pridania.user.utils.http.GsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseBean {
    private int code;

    private String msg;

    /**
     * Declared as Object, so the payload keeps whatever generic shape the deserializer gives it.
     */
    @SerializedName("data")
    private Object object;



    private JSONObject jsonObject;

    private JSONArray jsonArray;

    /**
     * An instance field, so each response carries its own copy of the log tag.
     */
    private String TAG = "api返回参数";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Caches only a parse that succeeds. If the data is null, or is not a JSON object (an array,
     * for example), each call returns a new empty JSONObject and nothing is cached, so later calls
     * try again.
     */
    public JSONObject getJsonObject() {
        if (jsonObject == null && object != null) {
            String jsonString = null;
            try {

                jsonString = GsonUtils.getInstance().toJson(object);
                // An empty string makes the JSONObject constructor throw, which the catch below
                // turns into an empty object.
                jsonObject = new JSONObject(TextUtils.isEmpty(jsonString) ? "" : jsonString);

            } catch(JSONException e){
                Log.e(TAG,"jsonString=" + jsonString,e);
                return new JSONObject();
            }
        } else if(jsonObject== null){
            return new JSONObject();
        }
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Gives "{}" when there is no usable data object.
     */
    public String getDataString() {
        return getJsonObject().toString();
    }

    /**
     * Reads the "list" key of the data object and caches it. It returns null, without caching,
     * when that key is missing or is not an array.
     */
    public JSONArray getJsonArray() {
        if(jsonArray == null) {
            try {
                jsonArray = getJsonObject().getJSONArray("list");
            }catch(JSONException e){
                Log.e(TAG, "解析list错误",e);
                return null;
            }
        }
        return jsonArray;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
