package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.model.bean.region.AreaBean;
import pridania.user.presenter.AddressAreaPresenterIMpl;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.wedget.wheel.WheelView;
import pridania.user.view.activity.AddAddressActivity;
import pridania.user.view.activity.AddressListActivity;
import pridania.user.view.activity.EstimateActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.view.activity.WaitingCourierActivityNew;

/** Sending a parcel (SendExpressActivity) and the price estimate (EstimateActivity). */
public class SendExpressTest extends AppTestCase {

    @Test
    public void loadsTheSenderAndReceiverForEachWayTheScreenOpens() throws Exception {
        login();
        addresses();
        SendExpressActivity plain = loaded(new Intent());
        assertEquals("张寄 13800000001", text(plain, R.id.sendExpress_sendName_TV));
        assertTrue(plain.findViewById(R.id.send_call_BT).isEnabled());

        int send = address("send", "王二", "1", "101", "10101", "0"), receive = address("receive", "赵五", "19", "1902", "190203", "0");
        SendExpressActivity again = loaded(new Intent().putExtra("senderAddrId", send).putExtra("receiverAddrId", receive));
        assertEquals("赵五 13800000002", text(again, R.id.sendExpress_接收Name_TV));
        waitFor("the sender", () -> text(again, R.id.sendExpress_sendName_TV).startsWith("王二"));

        SendExpressActivity free = loaded(new Intent().putExtra("isPublic", true));
        assertEquals("深圳市公益物资接收站 0755-00000001", text(free, R.id.sendExpress_接收Name_TV));
        assertEquals("张寄 13800000001", text(free, R.id.sendExpress_sendName_TV));
        assertEquals("公益寄件免费", text(free, R.id.sendExpress_coupon_TV));
        click(free, R.id.sendExpress_接收Add_TV);
        assertNull("the public receiver can't be changed", nextStarted(free));
    }

    @Test
    public void changesTheSenderAndReceiverThroughTheAddressScreens() throws Exception {
        login();
        addresses();
        SendExpressActivity activity = loaded(new Intent());
        click(activity, R.id.sendExpress_sendAddressList_TV);
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isSend", false));
        int other = address("send", "钱七", "19", "1902", "190201", "0");
        shadowOf(activity).receiveResult(list, 344865, picked(other, true));
        assertEquals("钱七 13800000001", text(activity, R.id.sendExpress_sendName_TV));

        click(activity, R.id.sendExpress_接收Add_TV);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        int near = address("receive", "孙八", "19", "1901", "190101", "0");
        shadowOf(activity).receiveResult(edit, 344865, picked(near, false));
        assertEquals("孙八 13800000002", text(activity, R.id.sendExpress_接收Name_TV));
        waitFor("the same-province price", () -> text(activity, R.id.send_estimatePrice_TV).equals("10.0"));
    }

    @Test
    public void estimatesThePriceAndKeepsTheWeightWithinOneTo48() throws Exception {
        login();
        addresses();
        SendExpressActivity activity = loaded(new Intent());
        waitFor("the price", () -> text(activity, R.id.send_estimatePrice_TV).equals("15.0"));
        click(activity, R.id.estimateReduce_BT);
        assertEquals("1", text(activity, R.id.estimateWeight_TV));
        click(activity, R.id.estimateAdd_BT);
        click(activity, R.id.estimateAdd_BT);
        assertEquals("25.0", text(activity, R.id.send_estimatePrice_TV));
        assertEquals("首重15元，续重5元", text(activity, R.id.extraPrice_TV));
        for (int i = 0; i < 50; i++) click(activity, R.id.estimateAdd_BT);
        assertEquals("48", text(activity, R.id.estimateWeight_TV));
        assertEquals("250.0", text(activity, R.id.send_estimatePrice_TV));
    }

    @Test
    public void callingACourierCreatesTheOrderWithTheWeightAndOpensTheWaitingScreenOnce() throws Exception {
        login();
        addresses();
        SendExpressActivity activity = loaded(new Intent());
        waitFor("the price", () -> text(activity, R.id.send_estimatePrice_TV).equals("15.0"));
        click(activity, R.id.estimateAdd_BT);
        click(activity, R.id.send_call_BT);
        waitFor("the order", activity::isFinishing);
        Thread.sleep(500);
        Intent waiting = nextStarted(activity);
        assertEquals(WaitingCourierActivityNew.class.getName(), waiting.getComponent().getClassName());
        assertNull("the waiting screen opens once", nextStarted(activity));
        OrderShipEntity sent = (OrderShipEntity) waiting.getSerializableExtra("orderShipEntity");
        assertEquals("one receiver, not the sender too", 1, sent.getReceiveList().size());
        assertEquals(2, data("/order/info", "order_id", "" + waiting.getIntExtra("orderId", 0)).get("weight").getAsInt());
    }

    @Test
    public void refusedOrdersShowTheMessageOrTheOrderPrompt() throws Exception {
        login();
        int[] a = addresses();
        SendExpressActivity activity = loaded(new Intent());
        String token = AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
        AppSetting.getInstance().putString(Constant.USER_TOEKN, "stale");
        click(activity, R.id.send_call_BT);
        waitFor("the logged-out dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您的账号已从其他设备登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppSetting.getInstance().putString(Constant.USER_TOEKN, token);

        AddressInfo gone = new AddressInfo();
        gone.setId(999999);
        gone.setProvince(1);
        click(activity, R.id.sendExpress_接收AddressList_TV);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 344865,
                new Intent().putExtra("addressInfo", gone).putExtra("isSend", false));
        click(activity, R.id.send_call_BT);
        waitFor("the refusal", () -> "收件地址不存在".equals(ShadowToast.getTextOfLatestToast()));

        int orderId = data("/shiporder/create", "send_addr", "" + a[0], "receive_addr", "" + a[1], "weight", "1").get("order_id").getAsInt();
        click(activity, R.id.send_call_BT);
        assertEquals(WaitingCourierActivityNew.class, promptLeadsTo(activity, "您有未完成订单", orderId));

        Socket courier = courier(orderId);
        try {
            emit(courier, "jump_ship", 8000000 + orderId, orderId);
            emit(courier, "jump_waitpayment", 8000000 + orderId, orderId, 2);
        } finally {
            courier.close();
        }
        click(activity, R.id.send_call_BT);
        assertEquals(UncompletedPayActivity.class, promptLeadsTo(activity, "您有未支付订单", orderId));
    }

    @Test
    public void outsideWorkingHoursCode1108ShowsTheHintInsteadOfTheCallButton() {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (int hour : new int[]{23, 12}) {
                // the screen reads the local time: a zone where it is now that hour
                int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
                SendExpressActivity activity = Robolectric.buildActivity(SendExpressActivity.class, new Intent().putExtra("code", 1108)).setup().get();
                assertEquals(hour == 23, activity.findViewById(R.id.send_hint_LL).getVisibility() == View.VISIBLE);
                assertEquals(hour == 12, activity.findViewById(R.id.send_call_LL).getVisibility() == View.VISIBLE);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void estimateScreenPricesTheChosenProvinceAndGoesOnToSend() throws Exception {
        new AddressAreaPresenterIMpl().getAddressArea();
        waitFor("the region tables", () -> DatabaseHelper.findAll(AreaBean.class) != null);
        EstimateActivity activity = Robolectric.buildActivity(EstimateActivity.class).setup().get();
        waitFor("the default price", () -> text(activity, R.id.estimatePrice_TV).equals("15.0"));
        click(activity, R.id.estimateReceiver_TV);
        PopupWindow regions = field(activity, "regionPopupWindow");
        assertTrue(regions.isShowing());
        ((WheelView) field(regions, "mProvince")).setCurrentItem(18);
        assertTrue(regions.getContentView().findViewById(R.id.region_Save_BT).performClick());
        waitFor("the same-province price", () -> text(activity, R.id.estimatePrice_TV).equals("10.0"));
        assertEquals("广州市", text(activity, R.id.estimateReceiver_TV));
        assertFalse(regions.isShowing());
        click(activity, R.id.estimateAdd_BT);
        assertEquals("2kg", text(activity, R.id.estimateWeight_TV));
        assertEquals("12.0", text(activity, R.id.estimatePrice_TV));
        click(activity, R.id.estimate_sendExpress_BT);
        assertEquals(SendExpressActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers (WaitingCourierTest uses them too)

    private SendExpressActivity loaded(Intent intent) {
        SendExpressActivity activity = Robolectric.buildActivity(SendExpressActivity.class, intent).setup().get();
        waitFor("the addresses", () -> !text(activity, R.id.sendExpress_接收Name_TV).isEmpty());
        return activity;
    }

    /** Opens the order prompt's "go" button and returns the screen it starts for the order. */
    private static Class<?> promptLeadsTo(Activity activity, String title, int orderId) throws Exception {
        waitFor("the prompt " + title, () -> {
            PopupWindow shown = field(activity, "windowPrompt");
            return shown != null && shown.isShowing() && title.equals(text(shown.getContentView(), R.id.common_title_TV));
        });
        assertTrue(((PopupWindow) field(activity, "windowPrompt")).getContentView().findViewById(R.id.commonFinish_BT).performClick());
        Intent next = nextStarted(activity);
        assertEquals(orderId, next.getIntExtra("orderId", 0));
        return Class.forName(next.getComponent().getClassName());
    }

    private static Intent picked(int id, boolean isSend) throws Exception {
        AddressInfo info = GsonUtils.getInstance().fromJson(data("/address/info", "addr_id", "" + id).toString(), AddressInfo.class);
        return new Intent().putExtra("addressInfo", info).putExtra("isSend", isSend);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (ReflectiveOperationException e) {
                if (type == Object.class) throw new IllegalStateException(e);
            }
        }
    }

    /** Default addresses of the logged-in user: sender in 深圳市 福田区, receiver in 北京市. */
    static int[] addresses() throws Exception {
        return new int[]{address("send", "张寄", "19", "1902", "190202", "1"), address("receive", "李收", "1", "101", "10101", "1")};
    }

    static int address(String type, String name, String province, String city, String area, String use) throws Exception {
        return data("/address/add", "name", name, "phone", type.equals("send") ? "13800000001" : "13800000002",
                "address", name + "路1号", "province", province, "city", city, "area", area, "use", use, "type", type).get("id").getAsInt();
    }

    /** A courier in 深圳市 (courier id 8000000 + orderId) on the stand-in socket. */
    static Socket courier(int orderId) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        // websocket only: netty-socketio can drop an ack sent while a client upgrades from polling
        options.transports = new String[]{"websocket"};
        Socket courier = IO.socket("http://127.0.0.1:3000", options);
        courier.connect();
        emit(courier, "courierJoin", 8000000 + orderId, "深圳市");
        return courier;
    }

    static void emit(Socket socket, String event, Object... args) throws Exception {
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Ack) answer::complete;
        socket.emit(event, all);
        Object[] ack = answer.get(10, TimeUnit.SECONDS);
        assertEquals(event + " " + Arrays.toString(ack), 200, ((Number) ack[0]).intValue());
    }

    /** data of a successful call as the logged-in user. */
    static JsonObject data(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder("user_id=" + AppSetting.getInstance().getString(Constant.USER_ID, "")
                + "&token=" + AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        URLConnection c = new URL("http://127.0.0.1/api" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(path + " " + reply, 200, reply.get("code").getAsInt());
            return reply.getAsJsonObject("data");
        }
    }
}
