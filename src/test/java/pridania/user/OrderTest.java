package pridania.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.*;

import io.socket.client.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.utils.wedget.PagerGalleryView;
import pridania.user.view.activity.*;

/** Order list, banner, order detail, parcel tracking and the waybill scanner. */
public class OrderTest extends AppTestCase {
    private static final String[] COLLECT = {"jump_ship", "jump_waitpayment"};
    private int[] addresses;
    private Activity orders;

    @Test
    public void orderListPagesByTenAndRefreshStartsAgain() throws Exception {
        login();
        for (int i = 0; i < 11; i++) cancel(order());
        RecyclerView list = orderList();
        waitFor("page 1 and the footer", () -> list.getAdapter().getItemCount() == 11);
        assertEquals(1, list.getAdapter().getItemViewType(10));
        layout(list);
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemViewType(10) == 0);
        assertEquals(11, list.getAdapter().getItemCount());
        pull((SwipeRefreshLayout) list.getParent());
        waitFor("page 1 again", () -> list.getAdapter().getItemViewType(10) == 1);
    }

    @Test
    public void orderRowOpensTheScreenOfItsStatus() throws Exception {
        login();
        int id = order();
        RecyclerView list = orderList();
        assertEquals(WaitingCourierActivityNew.class, openRow(list, "等待接单", id));
        courier(id, COLLECT);
        assertEquals(UncompletedPayActivity.class, openRow(list, "待支付", id));
        pay(id);
        assertEquals(OrderDetailActivity.class, openRow(list, "运输中", id));
        int closed = cancel(order());
        assertEquals(OrderDetailActivity.class, openRow(list, "已取消", closed));
    }

    @Test
    public void bannerTurnsAndATapOpensItsPage() {
        orderList();
        PagerGalleryView gallery = orders.findViewById(R.id.banner_gallery_PGV);
        waitFor("the banner", () -> orders.findViewById(R.id.banner_gallery_FL).getVisibility() == View.VISIBLE);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) orders.findViewById(R.id.banner_oval_LL)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, gallery.getCurrentItem());
        layout(gallery);
        gallery.getChildAt(0).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/activity.html?act_id=1", web.getStringExtra("url"));
        assertEquals("新用户寄件红包", web.getStringExtra("title"));
    }

    @Test
    public void paidOrderDetailCopiesTheWaybillCallsTheCourierAndTracksIt() throws Exception {
        login();
        int id = order(COLLECT);
        String shipNo = pay(id);
        OrderDetailActivity detail = detail(id);
        assertEquals("快递员" + (8000 + id), text(detail, R.id.courierInfo_name_TV));
        assertEquals(shipNo, hint(detail, R.id.orderDetail_shipNo_TV));
        assertEquals("Li 13800000002", text(detail, R.id.orderDetail_receiveName_TV));
        assertEquals("2kg ￥20.0", text(detail, R.id.orderDetail_weight_TV) + " " + text(detail, R.id.orderDetail_price_TV));
        click(detail, R.id.orderDetail_copy_IV);
        assertEquals(shipNo, clipboard(detail).getPrimaryClip().getItemAt(0).getText().toString());
        click(detail, R.id.courierInfo_call_IV);
        assertEquals("tel:139" + String.format("%08d", 8000 + id), nextStarted(detail).getData().toString());

        click(detail, R.id.orderDetail_queryLogistics_BT);
        assertTrue(detail.isFinishing());
        Intent track = shadowOf(app).getNextStartedActivity();
        assertEquals(shipNo, track.getStringExtra("ship_no"));
        QueryLogisticsActivity query = Robolectric.buildActivity(QueryLogisticsActivity.class, track).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForTracking(query, shipNo);
    }

    @Test
    public void detailButtonResendsAClosedOrderAndPaysAnUnpaidOne() throws Exception {
        login();
        OrderDetailActivity detail = detail(cancel(order("jump_ship")));
        assertEquals("订单已取消", text(detail, R.id.orderDetail_shipNo_TV));
        assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_copy_IV).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.waitingCourier_courierInfo_RL).getVisibility());
        click(detail, R.id.orderDetail_shipNo_TV);
        assertFalse("no waybill to copy", clipboard(detail).hasPrimaryClip());
        click(detail, R.id.orderDetail_queryLogistics_BT);
        Intent again = nextStarted(detail);
        assertEquals(SendExpressActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(addresses()[0], again.getIntExtra("senderAddrId", 0));
        assertEquals(addresses()[1], again.getIntExtra("receiverAddrId", 0));

        detail = detail(order(COLLECT));
        assertEquals("订单待支付", text(detail, R.id.orderDetail_queryLogistics_BT));
        click(detail, R.id.orderDetail_queryLogistics_BT);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(UncompletedPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isDetail", false) && detail.isFinishing());
    }

    @Test
    public void typedNumberIsTrackedAndThenPickedFromTheHistory() throws Exception {
        login();
        String shipNo = pay(order(COLLECT));
        QueryLogisticsActivity query = Robolectric.buildActivity(QueryLogisticsActivity.class).setup().get();
        View button = query.findViewById(R.id.queryExpress_query_BT);
        assertEquals(View.GONE, button.getVisibility());
        query.findViewById(R.id.queryExpress_expressNo_ET).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        type(query, R.id.queryExpress_expressNo_ET, "SP123");
        assertFalse(button.isEnabled());
        type(query, R.id.queryExpress_expressNo_ET, shipNo);
        click(query, R.id.queryExpress_query_BT);
        waitForTracking(query, shipNo);
        assertEquals(View.GONE, query.findViewById(R.id.queryExpress_top_LL).getVisibility());
        SwipeRefreshLayout refresh = query.findViewById(R.id.logisticsDetail_SRL);
        pull(refresh);
        waitFor("the refreshed tracking", () -> !refresh.isRefreshing());

        QueryLogisticsActivity again = Robolectric.buildActivity(QueryLogisticsActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.queryLogistics_expressNo_RV);
        waitFor("the history", () -> history.getAdapter().getItemCount() == 1);
        layout(history);
        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForTracking(again, shipNo);
    }

    @Test
    public void scannedWaybillComesBackAndIsTracked() throws Exception {
        login();
        String shipNo = pay(order(COLLECT));
        ActivityController<QueryLogisticsActivity> controller = Robolectric.buildActivity(QueryLogisticsActivity.class).setup();
        QueryLogisticsActivity query = controller.get();
        click(query, R.id.queryExpress_scan_IV);
        assertTrue("the camera is asked for", ShadowDialog.getLatestDialog().isShowing());
        assertNull("no scanner without the camera", shadowOf(query).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(query, R.id.queryExpress_scan_IV);
        Intent scan = shadowOf(query).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarcodeActivity.class.getName(), scan.getComponent().getClassName());

        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan).setup().get();
        BitMatrix code = new Code128Writer().encode(shipNo, BarcodeFormat.CODE_128, 600, 120);
        int w = code.getWidth(), h = code.getHeight();
        byte[] frame = new byte[w * h * 3 / 2]; // NV21: the luma plane, then chroma
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (code.get(i % w, i / w) ? 0 : 255);
        scanner.previewWidth = w;
        scanner.previewHeight = h;
        scanner.onPreviewFrame(frame, null);
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(shipNo, result.getStringExtra("ship_no"));

        controller.pause().stop();
        shadowOf(query).receiveResult(scan, Activity.RESULT_OK, result);
        controller.restart().resume();
        assertEquals(shipNo, text(query, R.id.queryExpress_expressNo_ET));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForTracking(query, shipNo);
    }

    @Test
    public void refusalsShowTheServersAnswer() throws Exception {
        login();
        detail(999999);
        waitFor("the unknown order", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        QueryLogisticsActivity query = Robolectric.buildActivity(QueryLogisticsActivity.class,
                new Intent().putExtra("ship_no", "SP000000")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the unknown number", () -> "没有查到该单号的物流信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有查到该单号的物流信息", hint(query, R.id.logisticsDetail_companyName_TV));

        AppSetting.getInstance().putString(Constant.USER_TOEKN, "expired");
        orderList();
        waitFor("the login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否重新登录？", shadowOf(relogin).getMessage().toString());
        relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(orders).getComponent().getClassName());
        ShadowAlertDialog.reset();
        detail(1);
        waitFor("the elsewhere-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您的账号已从其他设备登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ------------------------------------------------------------------ helpers

    private RecyclerView orderList() {
        orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return orders.findViewById(R.id.order_all_RV);
    }

    /** Pulls the list, waits for the first row to show the status, taps it: the screen it opened for the order. */
    private Class<?> openRow(RecyclerView list, String status, int orderId) throws Exception {
        pull((SwipeRefreshLayout) list.getParent());
        waitFor(status, () -> {
            layout(list);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && status.equals(((TextView) row.itemView.findViewById(R.id.myOrder_status_TV)).getText().toString());
        });
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(orderId, open.getIntExtra("orderId", 0));
        return Class.forName(open.getComponent().getClassName());
    }

    /** What a pull does. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static OrderDetailActivity detail(int orderId) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        SwipeRefreshLayout spinner = detail.findViewById(R.id.orderDetail_SRL);
        waitFor("the order", () -> !spinner.isRefreshing());
        return detail;
    }

    private static void waitForTracking(Activity query, String shipNo) {
        waitFor("the tracking of " + shipNo, () -> ("运单号:" + shipNo).equals(hint(query, R.id.logisticsDetail_trackNo_TV)));
        assertEquals("运输中", text(query, R.id.logisticsDetail_status_TV));
        assertEquals("同城快递", text(query, R.id.logisticsDetail_companyName_TV));
        assertEquals(2, ((RecyclerView) query.findViewById(R.id.queryLogistics_detail_RV)).getAdapter().getItemCount());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String hint(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getHint());
    }

    private static ClipboardManager clipboard(Activity activity) {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Sender in Beijing, receiver in Shanghai. */
    private int[] addresses() throws Exception {
        if (addresses == null) {
            addresses = new int[]{
                    data("/address/add", "name=Zhang&phone=13800000001&address=1&province=1&city=101&area=10101&use=1&type=send")
                            .get("id").getAsInt(),
                    data("/address/add", "name=Li&phone=13800000002&address=2&province=9&city=901&area=90101&use=1&type=receive")
                            .get("id").getAsInt()};
        }
        return addresses;
    }

    /** A new order (pend), then the courier's events on it. */
    private int order(String... courierEvents) throws Exception {
        int id = data("/shiporder/create", "send_addr=" + addresses()[0] + "&receive_addr=" + addresses()[1] + "&weight=1")
                .get("order_id").getAsInt();
        if (courierEvents.length > 0) courier(id, courierEvents);
        return id;
    }

    private static int cancel(int orderId) throws Exception {
        data("/shiporder/cancel", "order_id=" + orderId);
        return orderId;
    }

    /** The courier 8000 + orderId sends the events (2 kg) on its own socket (websocket only: no upgrade to lose them). */
    private static void courier(int orderId, String... events) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        Socket socket = IO.socket("http://127.0.0.1:3000", options).connect();
        try {
            emit(socket, "courierJoin", 8000 + orderId, "北京市");
            for (String event : events) emit(socket, event, 8000 + orderId, orderId, 2);
        } finally {
            socket.close();
        }
    }

    private static void emit(Socket socket, String event, Object... args) throws Exception {
        CompletableFuture<Object[]> answer = new CompletableFuture<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Ack) answer::complete;
        socket.emit(event, all);
        Object[] ack = answer.get(10, TimeUnit.SECONDS);
        assertEquals(event + " " + Arrays.toString(ack), 200, ((Number) ack[0]).intValue());
    }

    /** The billing host confirms an Alipay order: the order goes to process; returns its ship_no. */
    private static String pay(int orderId) throws Exception {
        String tradeNo = data("/pay/alipay", "order_id=" + orderId + "&coupon_id=0").getAsJsonObject("form")
                .get("out_trade_no").getAsString();
        return post("/pay/notify", "out_trade_no=" + tradeNo).getAsJsonObject("data").get("ship_no").getAsString();
    }

    /** data of a successful call as the logged-in user. */
    private static JsonObject data(String path, String form) throws Exception {
        AppSetting s = AppSetting.getInstance();
        JsonObject reply = post(path, form + "&user_id=" + s.getString(Constant.USER_ID, "")
                + "&token=" + s.getString(Constant.USER_TOEKN, ""));
        assertEquals(path + " " + reply, 200, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data");
    }

    /** A form POST to the stand-in server; body as "k=v&k=v" (values here need no encoding). */
    private static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
