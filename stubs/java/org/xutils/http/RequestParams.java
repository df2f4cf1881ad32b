// Working replacement for xUtils3's RequestParams (url + form body parameters), written for this app (stubs/).
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求地址和参数；POST 时作为 application/x-www-form-urlencoded 请求体，GET 时拼在地址后面
 */
public class RequestParams {
    private final String uri;
    private final Map<String, String> bodyParams = new LinkedHashMap<>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * 值为 null 的参数不发送
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    /**
     * UTF-8 编码的 name=value&name=value
     */
    String encodeBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return uri + " " + bodyParams;
    }
}
