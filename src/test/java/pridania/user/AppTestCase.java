package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.SocketService;
import pridania.user.model.bean.enums.SocketConfig;
import pridania.user.view.activity.LoginRegisterActivity;

/**
 * Shared by the screen tests: a fresh app state per test, waiting for the stand-in server's answers
 * (they arrive on the main looper), reading the SMS log, logging in through the login screen, setting
 * up server state over plain HTTP, and couriers on the socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static boolean serverUp;
    protected MyApplication app;
    private final List<Socket> couriers = new ArrayList<>();
    private int[] addresses;

    @Before
    public void setUpApp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Singletons keep the previous test's Application; start from this one.
        setStatic(pridania.user.model.AppSetting.class, "instance", null);
        setStatic(MyApplication.class, "userEntity", null);
        // and the EventBus the previous test's screens are still registered on
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        waitForServer();
    }

    @After
    public void closeCouriers() {
        for (Socket courier : couriers) courier.close();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void waitForServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!serverUp && System.currentTimeMillis() < end) {
            try (java.net.Socket socket = new java.net.Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
                serverUp = true;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        assertTrue("the stand-in server is not listening on 127.0.0.1:80", serverUp);
    }

    /** Runs the main looper until the condition holds (answers come from a background thread). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The last code the stand-in server texted to this phone (its log: standin.smsLog). */
    protected static String smsCode(String phone) {
        File log = new File(System.getProperty("standin.smsLog", "target/sms.log"));
        String code = null;
        if (log.exists()) {
            List<String> lines;
            try {
                lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (String line : lines) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && parts[0].equals(phone)) {
                    code = parts[1];
                }
            }
        }
        return code;
    }

    /** Waits for a code texted to the phone other than the one before (null: any) and returns it. */
    protected static String newSmsCode(String phone, String before) {
        waitFor("an SMS code for " + phone, () -> smsCode(phone) != null && !smsCode(phone).equals(before));
        return smsCode(phone);
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a new user in through the login screen, as a person does, and returns the phone. */
    protected String login() throws Exception {
        String phone = newPhone();
        ActivityController<LoginRegisterActivity> controller = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        LoginRegisterActivity activity = controller.get();
        type(activity, R.id.phone_ET, phone);
        click(activity, R.id.getCode_TV);
        type(activity, R.id.code_ET, newSmsCode(phone, null));
        ((android.widget.CheckBox) activity.findViewById(R.id.protocol_CB)).setChecked(true);
        click(activity, R.id.login_BT);
        waitFor("the login", () -> !token().isEmpty());
        controller.pause().stop().destroy();
        return phone;
    }

    protected static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String token() {
        return AppSetting.getInstance().getString(Constant.USER_TOEKN, "");
    }

    // ---------------------------------------------------------------- views

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A field of the object (or of its superclasses), read by reflection. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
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

    /** What the layout does when a pull ends (its spinner animation does not run here); waits for the spinner to stop. */
    protected static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
        waitFor("the refresh", () -> !layout.isRefreshing());
    }

    /** Measures and lays the view out at 480x800 (no frames run here). */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The item view at the position, after laying the list out. */
    protected static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---------------------------------------------------------------- server state over HTTP

    /** A form POST to the stand-in server (http://127.0.0.1/api + path); the whole reply. */
    protected static JsonObject post(String path, Object... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data of a successful POST as the logged-in user. */
    protected static JsonObject data(String path, Object... keysAndValues) {
        Object[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + 4);
        System.arraycopy(new Object[]{"user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""), "token", token()},
                0, all, keysAndValues.length, 4);
        JsonObject reply = post(path, all);
        assertEquals(path + " " + reply, 200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data");
    }

    /** An address of the logged-in user (phone 13800000001 to send, 13800000002 to receive); its id. */
    protected static int address(String type, String name, int province, int city, int area, int use) {
        return data("/address/add", "name", name, "phone", type.equals("send") ? "13800000001" : "13800000002",
                "address", name + "路1号", "province", province, "city", city, "area", area, "use", use, "type", type)
                .get("id").getAsInt();
    }

    /** The user's default addresses (made once a test): sender 张寄 in 深圳市 福田区, receiver 李收 in 北京市. */
    protected int[] addresses() {
        if (addresses == null) {
            addresses = new int[]{address("send", "张寄", 19, 1902, 190202, 1), address("receive", "李收", 1, 101, 10101, 1)};
        }
        return addresses;
    }

    /** A new order (1 kg) between addresses(); then, if named, the events of its courier (courierDoes). */
    protected int order(String... courierEvents) {
        int id = data("/shiporder/create", "send_addr", addresses()[0], "receive_addr", addresses()[1], "weight", 1)
                .get("order_id").getAsInt();
        if (courierEvents.length > 0) courierDoes(id, courierEvents);
        return id;
    }

    /** Courier 8000000 + orderId, in 深圳市, sends the events on the order (weight 2 kg). */
    protected void courierDoes(int orderId, String... events) {
        Socket courier = courier(8000000 + orderId, "深圳市");
        for (String event : events) emit(courier, event, 8000000 + orderId, orderId, 2);
    }

    /** Taken and collected: the order waits for payment (2 kg, 20 yuan). */
    protected int collectedOrder() {
        return order("jump_ship", "jump_waitpayment");
    }

    /** The billing host confirms an Alipay payment without coupon; returns the waybill number. */
    protected static String pay(int orderId) {
        String tradeNo = data("/pay/alipay", "order_id", orderId, "coupon_id", 0).getAsJsonObject("form").get("out_trade_no").getAsString();
        return post("/pay/notify", "out_trade_no", tradeNo).getAsJsonObject("data").get("ship_no").getAsString();
    }

    // ---------------------------------------------------------------- the socket

    /** The app's socket connected as SocketService (which MyApplication starts) connects it. */
    protected void appSocket() {
        Socket socket = app.getSocket();
        if (!socket.connected() || !socket.hasListeners(SocketConfig.jump_ship.toString())) {
            Robolectric.buildService(SocketService.class).create();
        }
        waitFor("the app's socket", socket::connected);
    }

    /**
     * A courier on the stand-in socket, joined in the city (CourierSocket's protocol; more: name, tel,
     * company); closed after the test. Its own HTTP client: OkHttp runs 5 calls a host at once, and every
     * long-polling socket holds one, a closed one for some 20 s more.
     */
    protected Socket courier(int id, String city, Object... more) {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.callFactory = new OkHttpClient.Builder().readTimeout(1, TimeUnit.MINUTES).build();
        Socket courier = IO.socket(java.net.URI.create("http://127.0.0.1:3000"), options);
        couriers.add(courier);
        courier.connect();
        Object[] join = Arrays.copyOf(new Object[]{id, city}, 2 + more.length);
        System.arraycopy(more, 0, join, 2, more.length);
        emit(courier, "courierJoin", join);
        return courier;
    }

    /** Emits the event and asserts the server's ack (200, "ok"); waits for a first connect too. */
    protected static void emit(Socket socket, String event, Object... args) {
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Ack) answer::complete;
        socket.emit(event, all);
        Object[] ack;
        try {
            ack = answer.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("no ack to " + event, e);
        }
        assertEquals(event + " " + Arrays.toString(ack), 200, ((Number) ack[0]).intValue());
    }
}
