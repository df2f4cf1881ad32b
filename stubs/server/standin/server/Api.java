// Stand-in for the app's backend (stubs/): the HTTP API (ApiUrl paths under /api) over in-memory users, addresses, orders, coupons, wallet, messages and tracking.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Api {
    static final int SUCCESS = 200;
    static final int BAD_TOKEN = 1000;
    static final int FAIL = 1;
    static final String HOST = "http://127.0.0.1";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final int PAGE_SIZE = 10;

    /** Price rule: first kg, then each further kg; same province or not. */
    static final int SAME_FIRST = 10, SAME_EXTRA = 2, OTHER_FIRST = 15, OTHER_EXTRA = 5;

    /** Reply envelope read by HttpResponseBean. */
    static class Reply {
        int code;
        String msg;
        Object data;
    }

    /** UserEntity keys. */
    static class User {
        int user_id;
        String token = "";
        String nickname = "";
        String tel = "";
        String image_url = "";
        String wx_openid = "";
        transient float useMoney, noUseMoney;
    }

    /** AddressInfo keys; userId 0 = a public-welfare address. */
    static class Address {
        int id;
        String name = "";
        String tel = "";
        String address_info = "";
        String address_detail = "";
        int province, city, area, use;
        double lat, lng;
        String type = "";
        transient int userId;
    }

    /** OrderInfo keys (also read as OrderUncompletedBean: order_id, status). */
    static class Order {
        int order_id;
        String order_key = "";
        String status = "pend";
        String ship_no = "";
        float price;
        int coupon_id;
        float coupon_amount;
        String coupon_context = "";
        int weight;
        String create_time = "";
        String duration = "";
        int notify_time;
        String taking_time = "";
        String fetch_code = "";
        String sender_name = "", sender_tel = "", sender_city = "", sender_address = "";
        int sender_addr_id;
        String receiver_name = "", receiver_tel = "", receiver_city = "", receiver_address = "";
        int receiver_addr_id;
        int courier_id;
        String courier_name = "", courier_tel = "", courier_face = "", courier_company = "";
        transient int userId, sendProvince, receiveProvince, offeredCoupon, payCouponId;
        transient boolean free;
        transient long createdAt, notifyAt;
        transient String collectTime = "", cancelReason = "";
    }

    /** CouponEntity keys (user_id too: the app stores them and reads them back by user_id); offered = shown after a payment, not yet received. */
    static class Coupon {
        int id;
        float amount;
        String atype = "";
        String caption = "";
        String deadline = "";
        float floor;
        int user_id;
        transient boolean offered, used;
    }

    /** MoneyInfo keys. */
    static class MoneyLog {
        String type;
        String remark;
        String addtime;
        float amount;
        transient int userId;
    }

    /** MessageEntity keys. */
    static class Message {
        String title;
        String addtime;
        String content;
        transient int userId;
    }

    /** LogisticsInfoEntity keys; steps newest first. */
    static class Tracking {
        String company_name;
        String status;
        String track_no;
        List<Step> logisticsList = new ArrayList<>();
        transient int orderId;
    }

    /** LogisticsBean keys. */
    static class Step {
        String time;
        String statusContext;

        Step(String time, String statusContext) {
            this.time = time;
            this.statusContext = statusContext;
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Regions regions;
    CourierSocket socket;
    private final SecureRandom random = new SecureRandom();
    private final Path smsLog = Paths.get(System.getProperty("standin.smsLog", "target/sms.log"));

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final List<MoneyLog> moneyLogs = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Tracking> trackings = new HashMap<>();
    private final Map<Integer, List<String>> queried = new HashMap<>();
    private final Map<String, Integer> payments = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private int userSeq, addressSeq, orderSeq, couponSeq, paySeq;

    Api(Regions regions, Path dataDir) throws IOException {
        this.regions = regions;
        for (String[] row : rows(dataDir.resolve("public_addresses.txt"))) {
            Address a = new Address();
            a.id = ++addressSeq;
            a.name = row[0];
            a.tel = row[1];
            for (Regions.Province p : regions.list) {
                if (!p.provinceName.equals(row[2])) continue;
                a.province = p.provinceId;
                for (Regions.City c : p.cityList) {
                    if (!c.cityName.equals(row[3])) continue;
                    a.city = c.cityId;
                    for (Regions.Area d : c.areaList) {
                        if (d.areaName.equals(row[4])) a.area = d.areaId;
                    }
                }
            }
            a.address_info = regions.addressInfo(a.province, a.city, a.area);
            a.address_detail = row[5];
            a.type = "receive";
            addresses.put(a.id, a);
        }
        for (String[] row : rows(dataDir.resolve("banners.txt"))) {
            banners.add(map("img", row[0], "url", row[1], "title", row[2], "content", row[3], "rowId", banners.size() + 1));
        }
    }

    /** Lines of a data file split at "|", comments and blank lines left out. */
    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            rows.add(Arrays.copyOf(line.split("\\|", -1), 6));
        }
        return rows;
    }

    /** One request: path below /api, form parameters. */
    synchronized Reply handle(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/msg/send":
                return sendCode(p.containsKey("phone") ? p.get("phone") : p.get("tel"));
            case "/user/login":
                return login(p);
            case "/user/wechatLogin":
                return wechatLogin(p);
            case "/user/bindPhone":
                return bindPhone(p);
            case "/addressArea/all":
                return ok(map("list", regions.list));
            case "/address/recognition":
                return recognize(p);
            case "/address/search":
                return searchAddress(auth(p), p);
            case "/shiporder/getPrice":
                return estimate(p);
            case "/shiporder/cancelReason":
                return ok(map("pending", Arrays.asList("不想寄了", "地址填写错误", "等待时间太长", "其他原因"),
                        "taking", Arrays.asList("快递员迟迟未上门", "快递员要求加价", "联系不上快递员", "其他原因")));
            case "/courier/nearby":
                return couriers(auth(p));
            case "/pay/notify":
                return payNotify(p);
            case "/express/query":
                return queryExpress(p);
            case "/express/sign":
                return signExpress(p);
            case "/bug/add":
                return addFeedback(p);
            case "/version/update":
                return version(p);
            case "/advert/banner":
                return ok(map("rowList", banners));
        }
        User u = auth(p);
        if (u == null) return fail(BAD_TOKEN, "登录已失效，请重新登录");
        switch (path) {
            case "/user/info":
                return ok(u);
            case "/address/list":
                return addressList(u, p);
            case "/address/info":
                return addressInfo(u, p);
            case "/address/default":
                return ok(map("list", Arrays.asList(defaultAddress(u, "send"), defaultAddress(u, "receive"))));
            case "/address/public":
                return publicAddresses(u);
            case "/address/delete":
                return deleteAddress(u, p);
            case "/address/add":
                return saveAddress(u, new Address(), p);
            case "/address/update":
                Address old = addresses.get(toInt(p.get("addr_id")));
                if (old == null || old.userId != u.user_id) return fail(FAIL, "地址不存在");
                return saveAddress(u, old, p);
            case "/shiporder/create":
                return createOrder(u, p);
            case "/shiporder/checkOrder":
                Order open = openOrder(u);
                return open == null ? fail(1108, "没有未完成的订单") : orderState(open);
            case "/shiporder/call":
                return callCouriers(u, p);
            case "/shiporder/cancel":
                return cancelOrder(u, p);
            case "/order/list":
                return orderList(u, p);
            case "/order/info":
                Order o = orders.get(toInt(p.get("order_id")));
                return o == null || o.userId != u.user_id ? fail(FAIL, "订单不存在") : ok(view(o));
            case "/coupon/list":
                return couponList(u, p);
            case "/coupon/receive":
                return receiveCoupon(u, p);
            case "/pay/finish":
                return payFinish(u, p);
            case "/pay/alipay":
            case "/pay/wxpay":
                return pay(u, p, path.equals("/pay/wxpay"));
            case "/wallet/index":
                return wallet(u);
            case "/wallet/logs":
                return ok(map("list", page(mine(moneyLogs, u), p)));
            case "/wallet/smsCode":
                return u.tel.isEmpty() ? fail(FAIL, "请先绑定手机号") : sendCode(u.tel);
            case "/wallet/withdraw":
                return withdraw(u, p);
            case "/msg/list":
                return ok(map("list", page(mine(messages, u), p)));
            case "/express/history":
                List<Map<String, Object>> history = new ArrayList<>();
                for (String no : queried.getOrDefault(u.user_id, new ArrayList<>())) history.add(map("track_no", no));
                return ok(map("list", page(history, p)));
            default:
                return fail(FAIL, "没有这个接口：" + path);
        }
    }

    // ---------------------------------------------------------------- users, SMS

    private User auth(Map<String, String> p) {
        User u = users.get(toInt(p.get("user_id")));
        String token = p.get("token");
        return u != null && token != null && token.equals(u.token) ? u : null;
    }

    /** The SMS gateway stand-in: "<phone> <code>" appended to target/sms.log. */
    private Reply sendCode(String phone) throws IOException {
        if (phone == null || !phone.matches("1\\d{10}")) return fail(FAIL, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        Files.createDirectories(smsLog.getParent());
        Files.write(smsLog, (phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("sms " + phone + " " + code);
        return ok(null);
    }

    /** The last code sent to the phone; used up when it matches. */
    private boolean checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private Reply login(Map<String, String> p) {
        String phone = p.get("phone");
        if (!checkCode(phone, p.get("code"))) return fail(FAIL, "验证码错误");
        User u = null;
        for (User each : users.values()) if (each.tel.equals(phone)) u = each;
        if (u == null) {
            u = newUser();
            u.tel = phone;
            u.nickname = "用户" + phone.substring(7);
        }
        u.token = hex(16);
        return ok(u);
    }

    private Reply wechatLogin(Map<String, String> p) {
        String openid = p.get("openid");
        if (openid == null || openid.isEmpty()) return fail(FAIL, "缺少openid");
        User u = null;
        for (User each : users.values()) if (each.wx_openid.equals(openid)) u = each;
        if (u == null) {
            u = newUser();
            u.wx_openid = openid;
            u.nickname = "微信用户";
        }
        u.token = hex(16);
        return ok(u);
    }

    /** tel + code for the caller (user_id + token), or for the WeChat user whose openid is keys. */
    private Reply bindPhone(Map<String, String> p) {
        String tel = p.containsKey("tel") ? p.get("tel") : p.get("phone");
        User u = auth(p);
        String keys = p.get("keys");
        if (u == null && keys != null && !keys.isEmpty()) {
            for (User each : users.values()) if (each.wx_openid.equals(keys)) u = each;
        }
        if (u == null) return fail(BAD_TOKEN, "登录已失效，请重新登录");
        for (User each : users.values()) {
            if (each != u && each.tel.equals(tel)) return fail(FAIL, "该手机号已绑定其他账号");
        }
        if (!checkCode(tel, p.get("code"))) return fail(FAIL, "验证码错误");
        u.tel = tel;
        return ok(u);
    }

    /** A new user gets three coupons and a 10 yuan sign-up reward in the wallet. */
    private User newUser() {
        User u = new User();
        u.user_id = ++userSeq;
        users.put(u.user_id, u);
        newCoupon(u, 5, 0, "新人红包", false);
        newCoupon(u, 8, 20, "新人红包", false);
        newCoupon(u, 10, 50, "新人红包", false);
        u.useMoney = 10;
        moneyLog(u, "收入", "新用户注册奖励", 10);
        return u;
    }

    // ---------------------------------------------------------------- addresses

    private Reply addressList(User u, Map<String, String> p) {
        String type = p.get("type");
        List<Address> list = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.userId != u.user_id || type != null && !type.isEmpty() && !type.equals(a.type)) continue;
            list.add(0, a);
        }
        // newest first, defaults ahead of the rest
        list.sort((x, y) -> y.use - x.use);
        return ok(map("list", page(list, p)));
    }

    private Reply addressInfo(User u, Map<String, String> p) {
        Address a = addresses.get(toInt(p.get("addr_id")));
        return a == null || a.userId != u.user_id && a.userId != 0 ? fail(FAIL, "地址不存在") : ok(a);
    }

    /** The user's default (use = 1) address of that type, or an empty one with id 0, which the app skips. */
    private Address defaultAddress(User u, String type) {
        for (Address a : addresses.values()) {
            if (a.userId == u.user_id && a.use == 1 && a.type.equals(type)) return a;
        }
        Address none = new Address();
        none.type = type;
        return none;
    }

    /** Public mode as SendExpressActivity reads it: [the caller's default sender, the public-welfare receiver]. */
    private Reply publicAddresses(User u) {
        List<Address> list = new ArrayList<>();
        list.add(defaultAddress(u, "send"));
        for (Address a : addresses.values()) if (a.userId == 0 && list.size() < 2) list.add(a);
        return ok(map("list", list));
    }

    private Reply deleteAddress(User u, Map<String, String> p) {
        Address a = addresses.get(toInt(p.get("addr_id")));
        if (a == null || a.userId != u.user_id) return fail(FAIL, "地址不存在");
        addresses.remove(a.id);
        return ok(null);
    }

    /** ADDRESS_ADD / ADDRESS_UPDATE: name, phone, address, province, city, area, use, lng, lat, type. */
    private Reply saveAddress(User u, Address a, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        String tel = p.getOrDefault("phone", "").trim();
        int province = toInt(p.get("province")), city = toInt(p.get("city")), area = toInt(p.get("area"));
        String type = p.get("type");
        if (!"send".equals(type) && !"receive".equals(type)) type = a.type;
        if (name.isEmpty() || tel.isEmpty()) return fail(FAIL, "请填写姓名和电话");
        if (type.isEmpty()) return fail(FAIL, "地址类型错误");
        if (regions.name(province).isEmpty() || regions.parent(city) != province
                || area != 0 && regions.parent(area) != city) return fail(FAIL, "请选择正确的省市区");
        if (a.id == 0) {
            a.id = ++addressSeq;
            a.userId = u.user_id;
            addresses.put(a.id, a);
        }
        a.name = name;
        a.tel = tel;
        a.address_detail = p.getOrDefault("address", "").trim();
        a.province = province;
        a.city = city;
        a.area = area;
        a.address_info = regions.addressInfo(province, city, area);
        a.use = toInt(p.get("use")) == 1 ? 1 : 0;
        a.lat = toDouble(p.get("lat"));
        a.lng = toDouble(p.get("lng"));
        a.type = type;
        if (a.use == 1) {
            for (Address other : addresses.values()) {
                if (other != a && other.userId == u.user_id && other.type.equals(a.type)) other.use = 0;
            }
        }
        return ok(a);
    }

    private Reply recognize(Map<String, String> p) {
        String text = p.getOrDefault("keywords", "").trim();
        if (text.isEmpty()) return fail(FAIL, "请输入地址信息");
        Object[] r = regions.recognize(text);
        Address a = new Address();
        a.name = (String) r[0];
        a.tel = (String) r[1];
        a.province = (Integer) r[2];
        a.city = (Integer) r[3];
        a.area = (Integer) r[4];
        a.address_detail = (String) r[5];
        a.address_info = regions.addressInfo(a.province, a.city, a.area);
        return ok(a);
    }

    /** The caller's saved addresses whose text holds the keyword, then districts from the region data. */
    private Reply searchAddress(User u, Map<String, String> p) {
        String keyword = p.getOrDefault("keywords", "").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Address a : addresses.values()) {
                if (u == null || a.userId != u.user_id) continue;
                if (a.address_detail.contains(keyword) || a.address_info.contains(keyword)) {
                    list.add(map("name", a.address_info.replace(",", ""), "address", a.address_detail, "lat", a.lat, "lng", a.lng));
                }
            }
            for (String[] found : regions.search(keyword, toInt(p.get("city")))) {
                list.add(map("name", found[0], "address", found[1], "lat", 0.0, "lng", 0.0));
            }
        }
        return ok(map("list", page(list, p)));
    }

    // ---------------------------------------------------------------- orders

    private Reply estimate(Map<String, String> p) {
        int from = toInt(p.get("send_province")), to = toInt(p.get("receive_province"));
        int weight = Math.max(1, toInt(p.get("weight")));
        if (from < 1 || from > regions.list.size() || to < 1 || to > regions.list.size()) return fail(FAIL, "省份信息错误");
        int first = from == to ? SAME_FIRST : OTHER_FIRST, extra = from == to ? SAME_EXTRA : OTHER_EXTRA;
        return ok(map("first_price", first, "extra_price", extra, "total_price", first + (weight - 1) * extra,
                "coupon_id", 0, "coupon_amount", 0, "coupon_context", ""));
    }

    private static float price(Order o) {
        if (o.free) return 0;
        boolean same = o.sendProvince == o.receiveProvince;
        return (same ? SAME_FIRST : OTHER_FIRST) + (o.weight - 1) * (same ? SAME_EXTRA : OTHER_EXTRA);
    }

    /** The user's newest order in pend, ship or waitpayment. */
    private Order openOrder(User u) {
        Order open = null;
        for (Order o : orders.values()) {
            if (o.userId == u.user_id && Arrays.asList("pend", "ship", "waitpayment").contains(o.status)) open = o;
        }
        return open;
    }

    /** 1106 waiting for a courier, 1105 taken but not collected, 1107 unpaid; data = the order. */
    private Reply orderState(Order o) {
        switch (o.status) {
            case "pend":
                return fail(1106, "您有订单正在等待快递员接单", view(o));
            case "ship":
                return fail(1105, "您有未完成的订单，快递员正在上门取件", view(o));
            default:
                return fail(1107, "您有订单尚未支付", view(o));
        }
    }

    private Reply createOrder(User u, Map<String, String> p) {
        Order open = openOrder(u);
        if (open != null) return orderState(open);
        Address send = addresses.get(toInt(p.get("send_addr")));
        Address receive = addresses.get(toInt(p.get("receive_addr")));
        if (send == null || send.userId != u.user_id) return fail(FAIL, "寄件地址不存在");
        if (receive == null || receive.userId != u.user_id && receive.userId != 0) return fail(FAIL, "收件地址不存在");
        Order o = new Order();
        o.order_id = ++orderSeq;
        o.order_key = hex(8);
        o.userId = u.user_id;
        o.weight = Math.max(1, toInt(p.get("weight")));
        o.sendProvince = send.province;
        o.receiveProvince = receive.province;
        o.free = receive.userId == 0;
        o.price = price(o);
        o.createdAt = System.currentTimeMillis();
        o.create_time = now();
        o.taking_time = o.create_time;
        o.sender_name = send.name;
        o.sender_tel = send.tel;
        o.sender_city = regions.name(send.city);
        o.sender_address = send.address_info.replace(",", "") + send.address_detail;
        o.sender_addr_id = send.id;
        o.receiver_name = receive.name;
        o.receiver_tel = receive.tel;
        o.receiver_city = regions.name(receive.city);
        o.receiver_address = receive.address_info.replace(",", "") + receive.address_detail;
        o.receiver_addr_id = receive.id;
        orders.put(o.order_id, o);
        message(u.user_id, "下单成功", "订单" + o.order_id + "已提交，寄往" + o.receiver_city + "，预估运费" + o.price + "元");
        return ok(view(o));
    }

    /** CALL: starts the waiting clock once and sends the order to the couriers of the sender's city. */
    private Reply callCouriers(User u, Map<String, String> p) {
        Order o = orders.get(toInt(p.get("order_id")));
        if (o == null || o.userId != u.user_id) return fail(FAIL, "订单不存在");
        if (!o.status.equals("pend")) return fail(FAIL, "订单已有快递员接单或已结束");
        if (o.notifyAt == 0) o.notifyAt = System.currentTimeMillis();
        view(o);
        socket.sendCall(o.sender_city, o.order_key, gson.toJson(o));
        return ok(o);
    }

    private Reply cancelOrder(User u, Map<String, String> p) {
        Order o = orders.get(toInt(p.get("order_id")));
        if (o == null || o.userId != u.user_id) return fail(FAIL, "订单不存在");
        if (!o.status.equals("pend") && !o.status.equals("ship")) return fail(FAIL, "订单当前状态不能取消");
        o.status = "close";
        o.cancelReason = p.getOrDefault("cancel_reason", "");
        message(u.user_id, "订单已取消", "订单" + o.order_id + "已取消" + (o.cancelReason.isEmpty() ? "" : "：" + o.cancelReason));
        return ok(view(o));
    }

    private Reply orderList(User u, Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId != u.user_id) continue;
            list.add(0, map("order_id", o.order_id, "status", o.status, "status_text", statusText(o.status),
                    "addtime", o.create_time, "receive_name", o.receiver_name, "receive_address", o.receiver_address));
        }
        return ok(map("list", page(list, p)));
    }

    private static String statusText(String status) {
        switch (status) {
            case "pend": return "等待接单";
            case "ship": return "待取件";
            case "waitpayment": return "待支付";
            case "process": return "运输中";
            case "complete": return "已完成";
            case "refund": return "已退款";
            default: return "已取消";
        }
    }

    /** The order with its computed fields brought up to date. */
    private Order view(Order o) {
        o.notify_time = o.notifyAt == 0 || !o.status.equals("pend") ? 0 : (int) ((System.currentTimeMillis() - o.notifyAt) / 1000);
        if (o.status.equals("waitpayment")) {
            Coupon best = null;
            for (Coupon c : coupons.values()) {
                if (usable(c, o.userId, o.price) && (best == null || c.amount > best.amount)) best = c;
            }
            o.coupon_id = best == null ? 0 : best.id;
            o.coupon_amount = best == null ? 0 : Math.min(best.amount, o.price);
            o.coupon_context = best == null ? "暂无可用红包" : best.caption;
        }
        return o;
    }

    /**
     * A courier's socket event on an order (see CourierSocket). Returns the order; throws
     * IllegalStateException with the reason when refused.
     */
    synchronized Order courierEvent(String event, int orderId, CourierSocket.Courier courier, int weight) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalStateException("订单不存在");
        if (event.equals("jump_ship")) {
            if (!o.status.equals("pend")) throw new IllegalStateException("订单已被接单或已取消");
            o.status = "ship";
            o.courier_id = courier.id;
            o.courier_name = courier.name;
            o.courier_tel = courier.tel;
            o.courier_company = courier.company;
            o.courier_face = HOST + "/img/courier" + courier.id + ".png";
            o.fetch_code = String.format("%04d", random.nextInt(10000));
            o.taking_time = now();
            long from = o.notifyAt == 0 ? o.createdAt : o.notifyAt;
            o.duration = Math.max(1, Duration.ofMillis(System.currentTimeMillis() - from).toMinutes()) + "分钟";
            message(o.userId, "快递员已接单", "快递员" + courier.name + "（" + courier.tel + "）已接单，取件码" + o.fetch_code);
            return view(o);
        }
        if (o.courier_id != courier.id) throw new IllegalStateException("不是该快递员的订单");
        switch (event) {
            case "jump_fillsingle":
                if (!o.status.equals("ship")) throw new IllegalStateException("订单不在取件中");
                message(o.userId, "快递员正在填写面单", "订单" + o.order_id + "的面单正在填写");
                break;
            case "jump_waitpayment":
                if (!o.status.equals("ship")) throw new IllegalStateException("订单不在取件中");
                if (weight > 0) o.weight = weight;
                o.price = price(o);
                o.status = "waitpayment";
                o.collectTime = now();
                // the waybill is filled in at collection, so the pay screens already carry its number
                o.ship_no = "SP" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", o.order_id);
                message(o.userId, "快递员已取件", "订单" + o.order_id + "重" + o.weight + "kg，请支付运费" + o.price + "元");
                break;
            case "jump_refresh":
                if (!o.status.equals("ship") && !o.status.equals("waitpayment")) throw new IllegalStateException("订单不能修改");
                if (weight > 0) o.weight = weight;
                o.price = price(o);
                break;
            default:
                throw new IllegalStateException("未知事件");
        }
        return view(o);
    }

    /** The order a key names, or null. */
    synchronized Order orderByKey(String key) {
        for (Order o : orders.values()) if (o.order_key.equals(key)) return o;
        return null;
    }

    /** Couriers in the city of the caller's default sender address; all couriers when that is unknown. */
    private Reply couriers(User u) {
        String city = null;
        if (u != null) {
            Address a = defaultAddress(u, "send");
            if (a.id != 0) city = regions.name(a.city);
        }
        return ok(map("courier_num", socket.courierCount(city)));
    }

    // ---------------------------------------------------------------- coupons, payment

    private Coupon newCoupon(User u, float amount, float floor, String caption, boolean offered) {
        Coupon c = new Coupon();
        c.id = ++couponSeq;
        c.user_id = u.user_id;
        c.amount = amount;
        c.floor = floor;
        c.atype = floor > 0 ? "满" + (int) floor + "元可用" : "无门槛";
        c.caption = caption;
        c.deadline = LocalDate.now().plusDays(30).format(DAY);
        c.offered = offered;
        coupons.put(c.id, c);
        return c;
    }

    private static boolean usable(Coupon c, int userId, float price) {
        return c.user_id == userId && !c.offered && !c.used && c.floor <= price
                && c.deadline.compareTo(LocalDate.now().format(DAY)) >= 0;
    }

    /** The user's coupons; with order_id, only those whose floor the order's price reaches. */
    private Reply couponList(User u, Map<String, String> p) {
        float price = Float.MAX_VALUE;
        if (toInt(p.get("order_id")) > 0) {
            Order o = orders.get(toInt(p.get("order_id")));
            if (o == null || o.userId != u.user_id) return fail(FAIL, "订单不存在");
            price = o.price;
        }
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons.values()) if (usable(c, u.user_id, price)) list.add(c);
        return ok(map("list", page(list, p)));
    }

    private Reply receiveCoupon(User u, Map<String, String> p) {
        Coupon c = coupons.get(toInt(p.get("coupon_id")));
        if (c == null || c.user_id != u.user_id) return fail(FAIL, "红包不存在");
        if (!c.offered) return fail(FAIL, "红包已领取");
        c.offered = false;
        return ok(c);
    }

    /** After payment: one coupon per order (a tenth of the price, 1 to 10 yuan), to be received. */
    private Reply payFinish(User u, Map<String, String> p) {
        Order o = orders.get(toInt(p.get("order_id")));
        if (o == null || o.userId != u.user_id) return fail(FAIL, "订单不存在");
        if (!o.status.equals("process") && !o.status.equals("complete")) return fail(FAIL, "订单未支付");
        if (o.offeredCoupon == 0) {
            o.offeredCoupon = newCoupon(u, Math.max(1, Math.min(10, Math.round(o.price / 10))), 0, "寄件红包", true).id;
        }
        Coupon c = coupons.get(o.offeredCoupon);
        return ok(map("id", c.id, "coupon_amount", c.amount));
    }

    /**
     * PAYALI / PAYWX: the pay order for the order's price less its coupon. It does not mark the order
     * paid; the billing host's POST to notify_url (/api/pay/notify, out_trade_no) does.
     */
    private Reply pay(User u, Map<String, String> p, boolean wx) {
        Order o = orders.get(toInt(p.get("order_id")));
        if (o == null || o.userId != u.user_id) return fail(FAIL, "订单不存在");
        if (!o.status.equals("waitpayment")) return fail(FAIL, "订单不是待支付状态");
        int couponId = toInt(p.get("coupon_id"));
        Coupon c = coupons.get(couponId);
        if (couponId > 0 && (c == null || !usable(c, u.user_id, o.price))) return fail(FAIL, "红包不可用");
        String fee = String.format("%.2f", Math.max(0, o.price - (c == null ? 0 : c.amount)));
        String tradeNo = "SP" + o.order_id + "T" + (++paySeq);
        payments.put(tradeNo, o.order_id);
        o.payCouponId = couponId;
        String notifyUrl = HOST + "/api/pay/notify";
        if (wx) {
            Map<String, Object> form = map("appid", "wx_standin", "partnerid", "standin_partner", "prepayid", "wx" + tradeNo,
                    "package", "Sign=WXPay",
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "noncestr", hex(8));
            // WeChat Pay signs the sorted key=value pairs joined with the merchant key, using MD5;
            // this stub hashes the Gson JSON of the form with no key, and its total_fee is in yuan
            // with two decimals where WeChat Pay takes whole fen.
            form.put("sign", md5(gson.toJson(form)).toUpperCase());
            form.put("out_trade_no", tradeNo);
            form.put("total_fee", fee);
            form.put("notify_url", notifyUrl);
            return ok(form);
        }
        Map<String, Object> form = map("out_trade_no", tradeNo, "subject", "快递运费", "body", "订单" + o.order_id + "运费",
                "payment_type", 1, "total_fee", fee, "service", "mobile.securitypay.pay", "partner", "standin_partner",
                "seller_id", "standin_seller", "_input_charset", "utf-8", "notify_url", notifyUrl, "sign_type", "RSA");
        // sign_type says RSA, which for Alipay means an RSA signature over the sorted parameter
        // string; this stub puts an MD5 hex digest of the JSON form there instead.
        form.put("sign", md5(gson.toJson(form)));
        return ok(map("form", form));
    }

    /** The billing host's notice: the order is paid, gets a ship_no and moves to process. */
    private Reply payNotify(Map<String, String> p) {
        // Alipay and WeChat Pay notices carry a signature and a trade status that the receiver
        // checks; this stub reads out_trade_no alone and checks neither.
        Integer orderId = payments.get(p.getOrDefault("out_trade_no", ""));
        if (orderId == null) return fail(FAIL, "交易不存在");
        Order o = orders.get(orderId);
        if (o.status.equals("waitpayment")) {
            view(o);
            Coupon c = coupons.get(o.payCouponId);
            o.coupon_id = c == null ? 0 : c.id;
            o.coupon_amount = c == null ? 0 : Math.min(c.amount, o.price);
            o.coupon_context = c == null ? "" : c.caption;
            if (c != null) c.used = true;
            o.status = "process";
            Tracking t = new Tracking();
            t.track_no = o.ship_no;
            t.company_name = o.courier_company;
            t.status = "运输中";
            t.orderId = o.order_id;
            t.logisticsList.add(new Step(now(), "运费已支付，快件已发出"));
            t.logisticsList.add(new Step(o.collectTime, "快递员" + o.courier_name + "已揽件"));
            trackings.put(t.track_no, t);
            message(o.userId, "支付成功", "订单" + o.order_id + "已支付，运单号" + o.ship_no);
        }
        return ok(map("order_id", o.order_id, "status", o.status, "ship_no", o.ship_no));
    }

    // ---------------------------------------------------------------- tracking

    private Reply queryExpress(Map<String, String> p) {
        String no = p.getOrDefault("track_no", "").trim();
        Tracking t = trackings.get(no);
        if (t == null) return fail(FAIL, "没有查到该单号的物流信息");
        User u = users.get(toInt(p.get("user_id")));
        if (u != null) {
            List<String> history = queried.computeIfAbsent(u.user_id, k -> new ArrayList<>());
            history.remove(no);
            history.add(0, no);
        }
        return ok(t);
    }

    /** Delivery (called by a test or a person playing the carrier): ship_no signed for, order complete. */
    private Reply signExpress(Map<String, String> p) {
        Tracking t = trackings.get(p.getOrDefault("ship_no", ""));
        if (t == null) return fail(FAIL, "运单不存在");
        Order o = orders.get(t.orderId);
        if (o.status.equals("process")) {
            o.status = "complete";
            t.status = "已签收";
            t.logisticsList.add(0, new Step(now(), "快件已签收，签收人：" + o.receiver_name));
            message(o.userId, "快件已签收", "运单" + o.ship_no + "已由" + o.receiver_name + "签收");
        }
        return ok(map("order_id", o.order_id, "status", o.status));
    }

    // ---------------------------------------------------------------- wallet

    private Reply wallet(User u) {
        float income = 0, yesterday = 0;
        String day = LocalDate.now().minusDays(1).format(DAY);
        for (MoneyLog log : moneyLogs) {
            if (log.userId != u.user_id || log.amount <= 0) continue;
            income += log.amount;
            if (log.addtime.startsWith(day)) yesterday += log.amount;
        }
        return ok(map("use_money", u.useMoney, "no_use_money", u.noUseMoney, "total_money", u.useMoney + u.noUseMoney,
                "total_income", income, "yesterday_income", yesterday));
    }

    /** Checks the code sent by BACK_SMSCODE and the balance; the amount waits for review (no_use_money). */
    private Reply withdraw(User u, Map<String, String> p) {
        float amount = (float) toDouble(p.get("amount"));
        String name = p.getOrDefault("name", ""), bank = p.getOrDefault("bank_name", ""), account = p.getOrDefault("bank_account", "");
        if (amount <= 0) return fail(FAIL, "请输入提现金额");
        if (name.isEmpty() || bank.isEmpty() || account.isEmpty()) return fail(FAIL, "请填写完整的银行卡信息");
        if (amount > u.useMoney) return fail(FAIL, "可用余额不足");
        if (!checkCode(u.tel, p.get("code"))) return fail(FAIL, "验证码错误");
        u.useMoney -= amount;
        u.noUseMoney += amount;
        moneyLog(u, "提现", "提现到" + bank + "（尾号" + account.substring(Math.max(0, account.length() - 4)) + "）", -amount);
        return ok(null);
    }

    private void moneyLog(User u, String type, String remark, float amount) {
        MoneyLog log = new MoneyLog();
        log.userId = u.user_id;
        log.type = type;
        log.remark = remark;
        log.addtime = now();
        log.amount = amount;
        moneyLogs.add(0, log);
    }

    // ---------------------------------------------------------------- other

    private void message(int userId, String title, String content) {
        Message m = new Message();
        m.userId = userId;
        m.title = title;
        m.addtime = now();
        m.content = content;
        messages.add(0, m);
    }

    private Reply addFeedback(Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) return fail(FAIL, "请填写反馈内容");
        feedback.add(new LinkedHashMap<>(p));
        System.out.println("feedback " + p.get("user_id") + " " + p.get("contact") + ": " + content);
        return ok(null);
    }

    /**
     * The app sends its versionCode - 1. The server's current one is the system property
     * standin.version (default 3: BuildConfig.VERSION_CODE 4 less 1, so no update); a lower one gets
     * status 1, or 2 with -Dstandin.versionForce=true or when it is below standin.versionMin (default: the
     * current one less 1). A negative version (unknown) gets 0.
     */
    private Reply version(Map<String, String> p) {
        int current = Integer.getInteger("standin.version", 3);
        int sent = p.get("version") == null ? -1 : toInt(p.get("version"));
        boolean force = Boolean.getBoolean("standin.versionForce") || sent < Integer.getInteger("standin.versionMin", current - 1);
        int status = sent >= 0 && sent < current ? (force ? 2 : 1) : 0;
        return ok(map("status", status, "content", status == 0 ? "已是最新版本" : "发现新版本：下单提速 30%，请更新后使用",
                "downloadUrl", System.getProperty("standin.versionUrl", HOST + "/download/Pridania_user.apk")));
    }

    // ---------------------------------------------------------------- helpers

    static Reply ok(Object data) {
        return reply(SUCCESS, "成功", data);
    }

    static Reply fail(int code, String msg) {
        return reply(code, msg, null);
    }

    static Reply fail(int code, String msg, Object data) {
        return reply(code, msg, data);
    }

    private static Reply reply(int code, String msg, Object data) {
        Reply r = new Reply();
        r.code = code;
        r.msg = msg;
        r.data = data == null ? new HashMap<>() : data;
        return r;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Page "page" (1 and up; 0 counts as 1) of 10. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = (Math.max(1, toInt(p.get("page"))) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static <T> List<T> mine(List<T> all, User u) {
        List<T> list = new ArrayList<>();
        for (T each : all) {
            int userId = each instanceof MoneyLog ? ((MoneyLog) each).userId : ((Message) each).userId;
            if (userId == u.user_id) list.add(each);
        }
        return list;
    }

    static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
