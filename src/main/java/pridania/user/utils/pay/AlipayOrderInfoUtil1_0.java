/*
 * Copies the fields of an AlipayOrderInfo bean into a flat map of order request parameters, one
 * fixed key per getter, with payment_type turned into text by String.valueOf. Only sign_type is
 * added; no sign value is computed or put into the map here.
 */
package pridania.user.utils.pay;

import java.util.HashMap;
import java.util.Map;

import pridania.user.model.bean.enums.AlipayOrderInfo;

/**
 * [简要描述]:     阿里支付(1.0)工具类
 * [详细描述]:     通过订单信息生成阿里支付的下单参数
 */
public class AlipayOrderInfoUtil1_0 {

	/**
	 * 取出下单所需参数的Map
	 */
	public static Map<String, String> buildOrderParamMap(AlipayOrderInfo alipayOrderInfo) {
		// A new HashMap is built on each call, so callers may add entries such as a signature. Its
		// iteration order is not the insertion order.
		Map<String, String> keyValues = new HashMap<>();

		// 商户网站唯一订单号
		keyValues.put("out_trade_no", alipayOrderInfo.getOut_trade_no());
		// 商品名称
		keyValues.put("subject", alipayOrderInfo.getSubject());
		// 商品详情
		keyValues.put("body", alipayOrderInfo.getBody());
		// 支付类型
		keyValues.put("payment_type", String.valueOf(alipayOrderInfo.getPayment_type()));
		// 总金额
		keyValues.put("total_fee", alipayOrderInfo.getTotal_fee());
		// 接口名称
		keyValues.put("service", alipayOrderInfo.getService());
		// 合作者身份ID
		keyValues.put("partner", alipayOrderInfo.getPartner());
		// 签约的支付宝账号对应的支付宝唯一用户号
		keyValues.put("seller_id", alipayOrderInfo.getSeller_id());
		// 编码
		keyValues.put("_input_charset", alipayOrderInfo.get_input_charset());
		// 支付宝服务器主动通知商户服务器里指定的页面http路径
		keyValues.put("notify_url", alipayOrderInfo.getNotify_url());

		// 签名类型
		keyValues.put("sign_type", alipayOrderInfo.getSign_type());

		return keyValues;
	}

}
