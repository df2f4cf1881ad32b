/*
 * Builds the Alipay order string from parameters supplied by the server and formats the server's
 * signature as a sign field; nothing is signed locally.
 */
package pridania.user.utils.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * [简要描述]:     阿里支付(2.0)工具类
 * [详细描述]:     把下单参数拼成支付串；签名由服务器给出，App 不持有私钥
 */
public class AlipayOrderInfoUtil2_0 {

	/**
	 * 构造支付订单参数信息：按 key 排序，key=URL编码(value)，以 & 连接
	 */
	public static String buildOrderParam(Map<String, String> map) {
		List<String> keys = new ArrayList<>(map.keySet());
		// Keys sort in String order and only values are URL-encoded. For example, {b="x y", a="1"}
		// becomes a=1&b=x+y.
		Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (i > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(encode(map.get(key)));
		}
		return sb.toString();
	}

	/**
	 * 签名参数：订单已由服务器签名，这里只把服务器给的签名编码成 sign=...
	 *
	 * @param map  下单参数（不含 sign）
	 * @param sign 服务器返回的签名
	 */
	public static String getSign(Map<String, String> map, String sign) {
		return "sign=" + encode(sign);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw value is not
			// expected to run.
			return value;
		}
	}
}
