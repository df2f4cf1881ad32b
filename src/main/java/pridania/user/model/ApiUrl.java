/*
 * Collects the server endpoints as strings built from Constant.API_IP plus the /api prefix,
 * grouped by area: user, address, shipping order and order, coupon and payment, wallet, and
 * messages and other services. The model classes pass these strings to xUtils RequestParams as the
 * request target, and the HTTP method and body are set there, not here.
 */
package pridania.user.model;

/**
 * 服务器接口地址
 */
public class ApiUrl {
    /**
     * Every field here is a constant expression, so javac inlines the values into the classes that
     * use them; after a change to Constant.API_IP or a path, those classes must be recompiled as
     * well as this one.
     */
    private static final String API = Constant.API_IP + "/api";

    public static final String MSG_SEND = API + "/msg/send";
    public static final String REGISTER_LOGIN = API + "/user/login";
    public static final String WECHAT_LOGIN = API + "/user/wechatLogin";
    public static final String BIND_PHONE = API + "/user/bindPhone";
    public static final String USER_INFO = API + "/user/info";

    public static final String ADDRESSAREA_ALL = API + "/addressArea/all";
    public static final String ADDRESS_INDEX = API + "/address/index";
    public static final String ADDRESS_LIST = API + "/address/list";
    public static final String ADDRESS_INFO = API + "/address/info";
    public static final String ADDRESS_DEFAULT = API + "/address/default";
    public static final String ADDRESS_PUBLIC = API + "/address/public";
    public static final String ADDRESS_DELETE = API + "/address/delete";
    public static final String ADDRESS_SEARCH = API + "/address/search";
    public static final String ADDRESS_ADD = API + "/address/add";
    public static final String ADDRESS_UPDATE = API + "/address/update";
    public static final String ADDRESS_RECOGNITION = API + "/address/recognition";

    /**
     * Pricing, creating, checking, cancelling and calling use the /shiporder prefix, while the
     * order list and detail use /order, so the two groups go to separate paths.
     */
    public static final String GETPRICE = API + "/shiporder/getPrice";
    public static final String SHIPORDER_CREATE = API + "/shiporder/create";
    public static final String SHIPORDER_CHECKORDER = API + "/shiporder/checkOrder";
    public static final String SHIPORDER_CANCEL = API + "/shiporder/cancel";
    public static final String CALL = API + "/shiporder/call";
    public static final String CANCEL_REASON = API + "/shiporder/cancelReason";
    public static final String ORDER_LIST = API + "/order/list";
    public static final String ORDER_INFO = API + "/order/info";
    public static final String GET_COURIERS = API + "/courier/nearby";

    public static final String GET_COUPONS = API + "/coupon/list";
    public static final String RECEIVE_COUPON = API + "/coupon/receive";
    public static final String PAY_FINISH = API + "/pay/finish";
    public static final String PAYALI = API + "/pay/alipay";
    public static final String PAYWX = API + "/pay/wxpay";

    public static final String WALLET = API + "/wallet/index";
    public static final String WALLET_LOGS = API + "/wallet/logs";
    public static final String BACK_SMSCODE = API + "/wallet/smsCode";
    public static final String WITHDRAW = API + "/wallet/withdraw";

    public static final String MSG_GETLIST = API + "/msg/list";
    public static final String QUERY_EXPRESS = API + "/express/query";
    public static final String QUERY_EXPRESS_HISTROY = API + "/express/history";
    public static final String BUGADD = API + "/bug/add";
    public static final String UPDATE_VERSION = API + "/version/update";
    public static final String ADVERT_BANNER = API + "/advert/banner";

    /**
     * 赔付说明页（网页，不是接口）
     */
    public static final String SERVICE = Constant.WEB_PATH + "/service.html";
}
