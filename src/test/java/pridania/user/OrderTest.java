/*
 * Robolectric tests for the order screens: OrderActivity's paged list and banner,
 * OrderDetailActivity, QueryLogisticsActivity's tracking and history, and ScanBarcodeActivity
 * decoding a frame. Orders are put into the needed state through the order, collectedOrder, pay,
 * courierDoes and cancel calls. Each screen is then built, and its views are checked once the
 * waitFor conditions hold. The orders and orderScreen fields hold the last OrderActivity built by
 * orderList(), so any test that reads them must call orderList() first. waitForTracking is the
 * shared check of a shown tracking result: the waybill hint, status, company and two tracking
 * rows.
 */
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.io.*;
import java.time.Duration;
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
    /**
     * Set by each orderList() call and read by the banner and relogin checks; it stays null until
     * orderList() runs.
     */
    private Activity orders;
    /**
     * Kept so a test can drive the same OrderActivity through pause, stop, restart and recreate.
     */
    private ActivityController<OrderActivity> orderScreen;

    @Test
    public void orderListPagesByTenAndRefreshStartsAgain() throws Exception {
        login();
        // Eleven orders are one more than a page of ten, so page 2 holds exactly one order.
        for (int i = 0; i < 11; i++) cancel(order());
        RecyclerView list = orderList();
        // Page 1 gives 11 items: ten orders plus a footer at position 10.
        waitFor("page 1 and the footer", () -> list.getAdapter().getItemCount() == 11);
        // View type 1 is the footer row.
        assertEquals(1, list.getAdapter().getItemViewType(10));
        // The list must be laid out before scrollBy can reach its end and load the next page.
        layout(list);
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemViewType(10) == 0);
        // After page 2 the eleventh order takes position 10 as type 0 and the footer is gone, so
        // the count stays 11.
        assertEquals(11, list.getAdapter().getItemCount());
        // leaving and coming back starts again from page 1
        orderScreen.pause().stop().restart().start().resume();
        // The wait ends when the refresh spinner stops, which means the reload after resume has
        // finished.
        waitFor("page 1 on return", () -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());
        // Ten orders plus the footer again shows that page 2 was dropped rather than kept.
        assertEquals(1, list.getAdapter().getItemViewType(10));
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemViewType(10) == 0);
        pull((SwipeRefreshLayout) list.getParent());
        // The pull-to-refresh also goes back to page 1, which brings the footer back to position
        // 10.
        waitFor("page 1 again", () -> list.getAdapter().getItemViewType(10) == 1);
    }

    @Test
    public void recreatedOrderScreenShowsOneList() {
        // No login is needed, because only the layout is checked here.
        orderList();
        OrderActivity again = orderScreen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child in activityOrder_LL shows that the recreated screen holds a single
        // list.
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.activityOrder_LL)).getChildCount());
    }

    @Test
    public void orderRowOpensTheScreenOfItsStatus() throws Exception {
        login();
        int id = order();
        RecyclerView list = orderList();
        // openRow only reads row 0, which works because each order checked here is the one created
        // last.
        assertEquals(WaitingCourierActivityNew.class, openRow(list, "等待接单", id));
        courierDoes(id, "jump_ship", "jump_waitpayment");
        assertEquals(UncompletedPayActivity.class, openRow(list, "待支付", id));
        pay(id);
        assertEquals(OrderDetailActivity.class, openRow(list, "运输中", id));
        // cancel returns its argument, so the new order's id passes through the call unchanged.
        int closed = cancel(order());
        assertEquals(OrderDetailActivity.class, openRow(list, "已取消", closed));
    }

    @Test
    public void bannerTurnsAndATapOpensItsPage() {
        orderList();
        PagerGalleryView gallery = orders.findViewById(R.id.banner_gallery_PGV);
        waitFor("the banner", () -> orders.findViewById(R.id.banner_gallery_FL).getVisibility() == View.VISIBLE);
        assertEquals(2, gallery.getAdapter().getCount());
        // The indicator row gets one dot for each of the two banners.
        assertEquals(2, ((ViewGroup) orders.findViewById(R.id.banner_oval_LL)).getChildCount());
        // Three seconds of idle time lets the gallery turn once, from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, gallery.getCurrentItem());
        // Laying out the gallery gives it child views that can be clicked.
        layout(gallery);
        gallery.getChildAt(0).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The tapped banner passes its url and title to WebActivity as extras.
        assertEquals("http://127.0.0.1/web/activity.html?act_id=1", web.getStringExtra("url"));
        assertEquals("新用户寄件红包", web.getStringExtra("title"));
    }

    @Test
    public void paidOrderDetailCopiesTheWaybillCallsTheCourierAndTracksIt() throws Exception {
        login();
        int id = collectedOrder();
        String shipNo = pay(id);
        OrderDetailActivity detail = detail(id);
        // The courier's name and phone are both built from 8000000 + id; for example, id 42 gives
        // a name ending in 8000042 and tel:13908000042, where %08d pads the number to eight
        // digits.
        assertEquals("快递员" + (8000000 + id), text(detail, R.id.courierInfo_name_TV));
        // The waybill number is shown as the field's hint, not its text.
        assertEquals(shipNo, hint(detail, R.id.orderDetail_shipNo_TV));
        assertEquals("李收 13800000002", text(detail, R.id.orderDetail_receiveName_TV));
        // The weight and price come from two views and are joined with a space for a single
        // comparison.
        assertEquals("2kg ￥20.0", text(detail, R.id.orderDetail_weight_TV) + " " + text(detail, R.id.orderDetail_price_TV));
        click(detail, R.id.orderDetail_copy_IV);
        assertEquals(shipNo, clipboard(detail).getPrimaryClip().getItemAt(0).getText().toString());
        click(detail, R.id.courierInfo_call_IV);
        assertEquals("tel:139" + String.format("%08d", 8000000 + id), nextStarted(detail).getData().toString());

        // The track button finishes the detail screen and passes the waybill as ship_no; the
        // tracking screen below is built from that same intent.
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
        // A cancelled order hides the copy icon but still shows the courier block.
        assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_copy_IV).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.waitingCourier_courierInfo_RL).getVisibility());
        click(detail, R.id.orderDetail_shipNo_TV);
        // Tapping the waybill field of a cancelled order leaves the clipboard empty.
        assertFalse("no waybill to copy", clipboard(detail).hasPrimaryClip());
        // For a closed order the same button starts SendExpressActivity with the order's sender
        // and receiver address ids.
        click(detail, R.id.orderDetail_queryLogistics_BT);
        Intent again = nextStarted(detail);
        assertEquals(SendExpressActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(addresses()[0], again.getIntExtra("senderAddrId", 0));
        assertEquals(addresses()[1], again.getIntExtra("receiverAddrId", 0));

        // collectedOrder() has not been paid, so the same button reads as a payment button.
        detail = detail(collectedOrder());
        assertEquals("订单待支付", text(detail, R.id.orderDetail_queryLogistics_BT));
        click(detail, R.id.orderDetail_queryLogistics_BT);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(UncompletedPayActivity.class.getName(), pay.getComponent().getClassName());
        // Paying from the detail screen passes isDetail and finishes the detail screen.
        assertTrue(pay.getBooleanExtra("isDetail", false) && detail.isFinishing());
    }

    @Test
    public void typedNumberIsTrackedAndThenPickedFromTheHistory() throws Exception {
        login();
        String shipNo = pay(collectedOrder());
        QueryLogisticsActivity query = Robolectric.buildActivity(QueryLogisticsActivity.class).setup().get();
        View button = query.findViewById(R.id.queryExpress_query_BT);
        // The query button stays hidden until the number field gains focus.
        assertEquals(View.GONE, button.getVisibility());
        query.findViewById(R.id.queryExpress_expressNo_ET).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        type(query, R.id.queryExpress_expressNo_ET, "SP123");
        // SP123 is refused, so the button stays disabled.
        assertFalse(button.isEnabled());
        type(query, R.id.queryExpress_expressNo_ET, shipNo);
        click(query, R.id.queryExpress_query_BT);
        waitForTracking(query, shipNo);
        // Once the tracking is shown, the input area at the top is hidden.
        assertEquals(View.GONE, query.findViewById(R.id.queryExpress_top_LL).getVisibility());
        SwipeRefreshLayout refresh = query.findViewById(R.id.logisticsDetail_SRL);
        pull(refresh);
        waitFor("the refreshed tracking", () -> !refresh.isRefreshing());

        QueryLogisticsActivity again = Robolectric.buildActivity(QueryLogisticsActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.queryLogistics_expressNo_RV);
        // A fresh screen lists the number once, even though it was looked up twice, by typing and
        // by refreshing.
        waitFor("the history", () -> history.getAdapter().getItemCount() == 1);
        row(history, 0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForTracking(again, shipNo);
    }

    @Test
    public void scannedWaybillComesBackAndIsTracked() throws Exception {
        login();
        String shipNo = pay(collectedOrder());
        ActivityController<QueryLogisticsActivity> controller = Robolectric.buildActivity(QueryLogisticsActivity.class).setup();
        QueryLogisticsActivity query = controller.get();
        click(query, R.id.queryExpress_scan_IV);
        // Without the camera permission the click shows a dialog and starts nothing.
        assertTrue("the camera is asked for", ShadowDialog.getLatestDialog().isShowing());
        assertNull("no scanner without the camera", shadowOf(query).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(query, R.id.queryExpress_scan_IV);
        Intent scan = shadowOf(query).getNextStartedActivityForResult().intent;
        assertEquals(ScanBarcodeActivity.class.getName(), scan.getComponent().getClassName());

        ScanBarcodeActivity scanner = Robolectric.buildActivity(ScanBarcodeActivity.class, scan).setup().get();
        // Encodes the waybill as a Code 128 image about 600×120 pixels, so the scanner decodes a
        // real frame without a camera.
        BitMatrix code = new Code128Writer().encode(shipNo, BarcodeFormat.CODE_128, 600, 120);
        int w = code.getWidth(), h = code.getHeight();
        // At 600×120 the frame is 72000 luma bytes followed by 36000 chroma bytes, 108000 in all;
        // the chroma bytes stay zero.
        byte[] frame = new byte[w * h * 3 / 2]; // NV21: the luma plane, then chroma
        // Pixels are written row by row, so index i is pixel (i % w, i / w); black modules become
        // luma 0 and white ones 255.
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (code.get(i % w, i / w) ? 0 : 255);
        // The preview size is set by hand because no camera reports it here; it must match the
        // frame's width and height.
        scanner.previewWidth = w;
        scanner.previewHeight = h;
        scanner.onPreviewFrame(frame, null);
        // A successful decode finishes the scanner and returns the waybill as ship_no.
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(shipNo, result.getStringExtra("ship_no"));

        // The result arrives while the query screen is stopped, so it is applied before the screen
        // resumes, as it would be on a device.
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
        // 999999 is an id the server does not know, so the detail screen gets a refusal toast.
        OrderDetailActivity unknown = detail(999999);
        waitFor("the unknown order", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(unknown, R.id.orderDetail_queryLogistics_BT);
        click(unknown, R.id.orderDetail_copy_IV);
        // With no order loaded, the track and copy buttons do nothing and the screen stays open.
        assertFalse("no order, nothing to do", unknown.isFinishing());
        QueryLogisticsActivity query = Robolectric.buildActivity(QueryLogisticsActivity.class,
                new Intent().putExtra("ship_no", "SP000000")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the unknown number", () -> "没有查到该单号的物流信息".equals(ShadowToast.getTextOfLatestToast()));
        // The server's refusal is shown both as a toast and as the company field's hint.
        assertEquals("没有查到该单号的物流信息", hint(query, R.id.logisticsDetail_companyName_TV));

        // An expired token makes the order list ask the user to log in again.
        AppSetting.getInstance().putString(Constant.USER_TOEKN, "expired");
        orderList();
        waitFor("the login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否重新登录？", shadowOf(relogin).getMessage().toString());
        relogin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(orders).getComponent().getClassName());
        // Resetting the shadow makes the next wait see only the dialog opened by detail(1).
        ShadowAlertDialog.reset();
        detail(1);
        waitFor("the elsewhere-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您的账号已从其他设备登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ------------------------------------------------------------------ helpers

    private RecyclerView orderList() {
        // Each call builds a new OrderActivity and replaces both fields.
        orderScreen = Robolectric.buildActivity(OrderActivity.class).setup();
        orders = orderScreen.get();
        // A single idle lets the work posted during setup run before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return orders.findViewById(R.id.order_all_RV);
    }

    /** Pulls the list, waits for the first row to show the status, taps it: the screen it opened for the order. */
    private Class<?> openRow(RecyclerView list, String status, int orderId) throws Exception {
        // Pulling to refresh reloads the list, so row 0 shows the order's latest status.
        pull((SwipeRefreshLayout) list.getParent());
        waitFor(status, () -> status.equals(text(row(list, 0), R.id.myOrder_status_TV)));
        row(list, 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The started screen must be for the expected order, not only of the expected class.
        assertEquals(orderId, open.getIntExtra("orderId", 0));
        return Class.forName(open.getComponent().getClassName());
    }

    private static OrderDetailActivity detail(int orderId) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        SwipeRefreshLayout spinner = detail.findViewById(R.id.orderDetail_SRL);
        // Returns once the detail screen's spinner has stopped refreshing.
        waitFor("the order", () -> !spinner.isRefreshing());
        return detail;
    }

    private static void waitForTracking(Activity query, String shipNo) {
        // Waits for the waybill hint, then checks once the status, the company and the two
        // tracking rows every tracked waybill in these tests shows.
        waitFor("the tracking of " + shipNo, () -> ("运单号:" + shipNo).equals(hint(query, R.id.logisticsDetail_trackNo_TV)));
        assertEquals("运输中", text(query, R.id.logisticsDetail_status_TV));
        assertEquals("同城快递", text(query, R.id.logisticsDetail_companyName_TV));
        assertEquals(2, ((RecyclerView) query.findViewById(R.id.queryLogistics_detail_RV)).getAdapter().getItemCount());
    }

    private static String hint(Activity activity, int id) {
        // String.valueOf turns a missing hint into "null" instead of throwing, so a failed
        // comparison still shows a readable value.
        return String.valueOf(((TextView) activity.findViewById(id)).getHint());
    }

    private static ClipboardManager clipboard(Activity activity) {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private int cancel(int orderId) {
        // Sends the order id to /shiporder/cancel through data() and returns the id unchanged, so
        // it can wrap order() inline.
        data("/shiporder/cancel", "order_id", orderId);
        return orderId;
    }
}
