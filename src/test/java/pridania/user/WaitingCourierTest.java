/*
 * Exercises WaitingCourierActivityNew against a live socket relay and backend, using AppTestCase
 * helpers for the server side. Setup logs in, creates and calls an order, connects a courier
 * socket, and registers Events on the default EventBus. Events records the action of each Intent
 * posted there, and these actions carry socket event names such as jump_ship and courier_totle.
 * open() builds the screen and waits until it shows the order and has received courier_totle. Each
 * controller it opens goes into screens so teardown can destroy it. Courier actions are played by
 * emitting on the courier socket, and results are read back through the screen, toasts, started
 * intents and /order/info.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import io.socket.client.Socket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pridania.user.model.ApiUrl;
import pridania.user.model.SocketService;
import pridania.user.model.bean.OrderInfo;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.view.activity.OrderCancelActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.view.activity.WaitingCourierActivityNew;
import pridania.user.view.activity.WebActivity;

/** Waiting for the courier (WaitingCourierActivityNew), live socket updates and cancelling (OrderCancelActivity). */
public class WaitingCourierTest extends AppTestCase {
    /**
     * The id of this test's order; the courier id and every backend query are derived from it.
     */
    private int orderId;
    private Socket courier;
    private final Events events = new Events();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The socket relay as the app runs it (SocketService), a logged-in user with a called order, a courier in 深圳市. */
    @Before
    public void setUpOrder() throws Exception {
        appSocket();
        login();
        orderId = order();
        data("/shiporder/call", "order_id", orderId);
        // The courier id is 8000000 plus the order id, so order 42 gets courier 8000042, whose
        // card name is checked as 快递员8000042.
        courier = courier(8000000 + orderId, "深圳市");
        // Registered last so that only events from the test's own screens are recorded.
        EventBus.getDefault().register(events);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // The default EventBus outlives each test instance; without unregistering, earlier Events
        // objects would keep collecting.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void pendingOrderCountsTheWaitAndPromptsAfterFifteenMinutes() throws Exception {
        WaitingCourierActivityNew activity = open().get();
        assertEquals("等待接单", text(activity, R.id.content_title_TV));
        assertEquals(View.GONE, activity.findViewById(R.id.waitingCourier_courierInfo_RL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.waitingCourier_LL).getVisibility());
        // Robolectric doesn't dispatch the window's visibility, which lets a Chronometer tick.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // 901 seconds is fifteen minutes plus one second, so the prompt is due and the chronometer
        // reads 15:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(901));
        assertTrue(text(activity, R.id.waiting_notifyTime_CHR).startsWith("15:"));
        // Reads a private field by name, so renaming that field breaks this test.
        PopupWindow prompt = field(activity, "orderCancelPopupWindow");
        assertTrue(prompt.isShowing());
        assertEquals("现在是下单高峰期，请耐心等待！", text(prompt.getContentView(), R.id.common_mgs_TV));
        assertNotNull("kept so the prompt shows once", DatabaseHelper.findById(OrderInfo.class, orderId));
    }

    @Test
    public void pullToRefreshShowsTheCourierWhoTookTheOrderMeanwhile() throws Exception {
        ActivityController<WaitingCourierActivityNew> controller = open();
        // The screen is stopped while the courier takes the order, so it misses the live update.
        controller.pause().stop();
        take();
        // Waits until the relay reached the app; otherwise the check that the card is still hidden
        // could pass too early.
        waitFor("the relayed jump_ship", () -> events.seen.contains("jump_ship"));
        WaitingCourierActivityNew activity = controller.restart().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An event that arrives while the screen is stopped leaves the card hidden; only the
        // refresh below loads it.
        assertEquals(View.GONE, activity.findViewById(R.id.waitingCourier_courierInfo_RL).getVisibility());
        activity.onRefresh();
        waitFor("the courier card", () -> activity.findViewById(R.id.waitingCourier_courierInfo_RL).getVisibility() == View.VISIBLE);
        assertEquals("快递员" + (8000000 + orderId), text(activity, R.id.courierInfo_name_TV));
    }

    @Test
    public void courierEventsUpdateTheScreenLiveAndCollectingOpensPayment() throws Exception {
        WaitingCourierActivityNew activity = open().get();
        take();
        waitFor("the courier card", () -> activity.findViewById(R.id.waitingCourier_courierInfo_RL).getVisibility() == View.VISIBLE);
        assertEquals("等待取件", text(activity, R.id.content_title_TV));
        // The fetch code must match what the backend holds for this order.
        assertEquals(data("/order/info", "order_id", orderId).get("fetch_code").getAsString(), text(activity, R.id.waitingCourier_fetchCode_TV));
        assertFalse(text(activity, R.id.waitingCourier_courietTiem_TV).isEmpty());

        emit(courier, "jump_waitpayment", 8000000 + orderId, orderId, 2);
        waitFor("the payment screen", activity::isFinishing);
        Intent pay;
        // Skips earlier starts recorded on the application until it reaches the one that carries
        // this order.
        do pay = shadowOf(app).getNextStartedActivity(); while (pay.getIntExtra("orderId", 0) != orderId);
        assertEquals(UncompletedPayActivity.class.getName(), pay.getComponent().getClassName());
    }

    @Test
    public void cancellingBeforeACourierAsksThenClosesTheOrder() throws Exception {
        // The listener is attached before the cancel so that the closeOrder event cannot be
        // missed.
        List<Object> closed = closeOrders();
        WaitingCourierActivityNew activity = open().get();
        click(activity, R.id.waitingCourier_cancel_BT);
        PopupWindow confirm = field(activity, "orderCancelPopupWindow");
        assertEquals("真的要取消订单吗?", text(confirm.getContentView(), R.id.common_title_TV));
        assertTrue(confirm.getContentView().findViewById(R.id.commonCancel_BT).performClick());
        waitFor("the cancel", activity::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // The cancel must reach the backend, not just close the screen.
        assertEquals("close", data("/order/info", "order_id", orderId).get("status").getAsString());
        waitFor("closeOrder to the city's couriers", () -> closed.contains(orderId));

        // the send flow, its order query refused: cancelling still asks
        OrderShipEntity sent = new OrderShipEntity();
        sent.setSend_address("深圳市");
        ActivityController<WaitingCourierActivityNew> sending = Robolectric.buildActivity(WaitingCourierActivityNew.class,
                new Intent().putExtra("isSend", true).putExtra("orderShipEntity", sent).putExtra("orderId", 999999)).setup();
        screens.add(sending);
        waitFor("the refusal", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(sending.get(), R.id.waitingCourier_cancel_BT);
        // Even without order data, cancelling shows the confirmation popup instead of the reason
        // screen.
        assertTrue(AppTestCase.<PopupWindow>field(sending.get(), "orderCancelPopupWindow").isShowing());
    }

    @Test
    public void cancellingATakenOrderNeedsAReasonAndClosesBothScreens() throws Exception {
        // Taken before the screen opens, so the cancel button leads to OrderCancelActivity for a
        // result.
        take();
        List<Object> closed = closeOrders();
        WaitingCourierActivityNew waiting = open().get();
        click(waiting, R.id.waitingCourier_cancel_BT);
        Intent cancel = shadowOf(waiting).getNextStartedActivityForResult().intent;
        assertEquals(OrderCancelActivity.class.getName(), cancel.getComponent().getClassName());
        OrderCancelActivity activity = Robolectric.buildActivity(OrderCancelActivity.class, cancel).setup().get();
        RecyclerView reasons = activity.findViewById(R.id.cancelOrder_reason_RV);
        // The reasons load asynchronously, so the test waits until all four rows are bound.
        waitFor("the reasons", () -> reasons.getAdapter().getItemCount() == 4);

        click(activity, R.id.cancelOrder_cacel_BT);
        // With no reason ticked, the screen refuses with a toast and stays open.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Ticks the second reason; row() returns the bound item view at that adapter position.
        assertTrue(row(reasons, 1).findViewById(R.id.cancelReason_CB).performClick());
        click(activity, R.id.cancelOrder_cacel_BT);
        waitFor("the cancel", activity::isFinishing);
        assertEquals("close", data("/order/info", "order_id", orderId).get("status").getAsString());
        waitFor("closeOrder to the courier", () -> closed.contains(orderId));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isCancel", false));
        // Passes the cancel screen's result back by hand, because Robolectric does not deliver it.
        shadowOf(waiting).receiveResult(cancel, shadowOf(activity).getResultCode(), result);
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void courierCardCallsTheCourierShowsCompensationAndAddsAnOrder() throws Exception {
        take();
        WaitingCourierActivityNew activity = open().get();
        click(activity, R.id.courierInfo_call_IV);
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dials the courier_tel number the backend holds; ACTION_DIAL only opens the dialer and
        // places no call.
        assertEquals("tel:" + data("/order/info", "order_id", orderId).get("courier_tel").getAsString(), dial.getDataString());
        click(activity, R.id.waitingCourier_compensate_LL);
        Intent web = nextStarted(activity);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrl.SERVICE, web.getStringExtra("url"));
        click(activity, R.id.waitingCourier_add_BT);
        assertEquals(SendExpressActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Adding an order replaces the waiting screen instead of stacking on it.
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The waiting screen as a prompt opens it, loaded from ORDER_INFO, its socket in the user's room. */
    private ActivityController<WaitingCourierActivityNew> open() {
        // Cleared so that the wait below sees this screen's courier_totle, not one left by an
        // earlier screen.
        events.seen.clear();
        ActivityController<WaitingCourierActivityNew> controller = Robolectric.buildActivity(WaitingCourierActivityNew.class,
                new Intent().putExtra("orderId", orderId)).setup();
        screens.add(controller);
        // This text appears once the order has loaded from ORDER_INFO.
        waitFor("the order", () -> text(controller.get(), R.id.receiveInfo_TV).equals("张寄 13800000001"));
        // courier_totle is the answer to the screen joining the user's room; any event sent before
        // it could be lost.
        waitFor("the join's answer", () -> events.seen.contains("courier_totle"));
        return controller;
    }

    private void take() {
        // The arguments are the courier id and then the order id.
        emit(courier, "jump_ship", 8000000 + orderId, orderId);
    }

    /** Order ids of the closeOrder events the courier gets. */
    private List<Object> closeOrders() {
        // Socket callbacks run on the client's event thread while the test polls from its own
        // thread.
        List<Object> orders = new CopyOnWriteArrayList<>();
        // intValue turns the id into an Integer, so contains(orderId) matches whether the JSON
        // number arrived as Integer or Long.
        courier.on("closeOrder", args -> orders.add(((Number) args[1]).intValue()));
        return orders;
    }

    public static class Events {
        /**
         * A CopyOnWriteArrayList, because EventBus delivers on the posting thread, which may not
         * be the test thread.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Intent event) {
            seen.add(event.getAction());
        }
    }
}
