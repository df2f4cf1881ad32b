/*
 * Tests paying for a collected order with both payment methods, choosing a coupon, the
 * payment-done screen and the paged coupon list. Pay screens are always built through payScreen,
 * which records each controller in payScreens; tearDown destroys them all and clears the static
 * PayTask.billing hook that a test may set to act as the billing host. JUnit creates a new
 * instance for each test, so payScreens only ever holds the current test's screens. Server state
 * is read and changed through data() and post(), and asynchronous answers are awaited with
 * waitFor.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.CouponModel;
import pridania.user.model.bean.CouponEntity;
import pridania.user.model.bean.OrderInfo;
import pridania.user.view.activity.CouponActivity;
import pridania.user.view.activity.OrderDetailActivity;
import pridania.user.view.activity.PaySuccessActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.wxapi.WXPayEntryActivity;

/** Paying for a collected order (Alipay, WeChat), choosing a coupon, the payment-done screen, my coupons. */
public class PayTest extends AppTestCase {
    /**
     * Every controller built by payScreen, kept so that tearDown can destroy each one.
     */
    private final List<ActivityController<UncompletedPayActivity>> payScreens = new ArrayList<>();

    @After
    public void tearDown() {
        // billing is static: if it were left set, a later test's Alipay payment would still go
        // through this test's lambda.
        PayTask.billing = null;
        for (ActivityController<UncompletedPayActivity> screen : payScreens) {
            screen.destroy(); // leaves EventBus
        }
    }

    /**
     * Price arithmetic: the order costs 20.0 and the server applies its best coupon of 8, so the
     * button reads 12.00. Choosing the 5 coupon instead gives 20 - 5 = 15.00.
     */
    @Test
    public void payScreenShowsTheOrderAndAChosenCouponLowersThePrice() throws Exception {
        login();
        int orderId = collectedOrder();
        UncompletedPayActivity pay = payScreen(orderId);
        assertEquals("张寄 13800000001", text(pay, R.id.receiveInfo_TV));
        // The courier's display name is built from the order id, for example order 17 gives
        // 8000017 after the prefix.
        assertEquals("快递员" + (8000000 + orderId), text(pay, R.id.courierInfo_name_TV));
        assertEquals("2", text(pay, R.id.orderWeight_TV));
        assertEquals("20.0", text(pay, R.id.orderPrice_TV));
        assertEquals("确定支付12.00元", text(pay, R.id.pay_BT)); // the server's best coupon: 8 yuan

        click(pay, R.id.couponAmount_TV);
        // The coupon screen is started for a result, and its Intent must carry the order id so
        // that only coupons usable on this order are listed.
        Intent open = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(orderId, open.getIntExtra("orderId", 0));
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, open).setup().get();
        RecyclerView list = coupons.findViewById(R.id.coupon_list_RV);
        waitFor("the order's coupons", () -> list.getAdapter().getItemCount() == 2); // not the one from 50 yuan
        row(list, 0).performClick(); // 5 yuan
        // 222 is the result code the coupon screen sets on a row click. Feeding it back through
        // receiveResult with the original Intent runs the pay screen's onActivityResult as a real
        // return would.
        assertEquals(222, shadowOf(coupons).getResultCode());
        shadowOf(pay).receiveResult(open, 222, shadowOf(coupons).getResultIntent());
        assertEquals("确定支付15.00元", text(pay, R.id.pay_BT));
    }

    /**
     * With no billing hook set, the first payment must fail and leave the screen open. The second
     * goes through the hook and must finish the screen.
     */
    @Test
    public void alipayStaysUnpaidUntilTheBillingHostConfirms() throws Exception {
        login();
        int orderId = collectedOrder();
        UncompletedPayActivity pay = payScreen(orderId);
        click(pay, R.id.pay_BT);
        waitFor("the Alipay answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付失败"));
        assertFalse(pay.isFinishing());

        // A one-element array lets the lambda store the order string, since lambdas can only
        // capture effectively final locals.
        String[] sent = new String[1];
        PayTask.billing = orderInfo -> { // the billing host, played by the test
            sent[0] = orderInfo;
            // The greedy regex keeps only the out_trade_no value up to the next ampersand, for
            // example a=1&out_trade_no=X9&b=2 gives X9. The hook reports success only if the
            // server's notify call answers code 200.
            return post("/pay/notify", "out_trade_no", orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1")).get("code").getAsInt() == 200;
        };
        click(pay, R.id.pay_BT);
        waitFor("the payment", pay::isFinishing);
        // The signed order string must start with the charset, carry the URL-encoded notify
        // address, and charge 12.00, the price after the best coupon.
        assertTrue(sent[0].startsWith("_input_charset=utf-8&body="));
        assertTrue(sent[0].contains("&notify_url=http%3A%2F%2F127.0.0.1%2Fapi%2Fpay%2Fnotify&"));
        assertTrue(sent[0].contains("&total_fee=12.00&"));
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, ((OrderInfo) next.getSerializableExtra("orderInfo")).getOrder_id());
    }

    /**
     * The pay button only reaches the not-installed toast. The wallet's answer is then played by
     * calling onResp on WXPayEntryActivity directly, first with a cancel code and then with
     * success.
     */
    @Test
    public void wechatPayGoesOnWhenWechatAnswersPaid() throws Exception {
        login();
        UncompletedPayActivity pay = payScreen(collectedOrder());
        click(pay, R.id.wxpay_RB);
        click(pay, R.id.pay_BT);
        waitFor("the WeChat order", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("尚未安装微信"));

        // the WeChat app (a billing host, not here) answers through WXPayEntryActivity
        PayResp resp = new PayResp();
        // With errCode -2 the entry screen just closes and the pay screen stays open.
        resp.errCode = -2;
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        cancelled.onResp(resp);
        assertTrue(cancelled.isFinishing());
        assertFalse(pay.isFinishing());

        resp.errCode = 0;
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        result.onResp(resp);
        assertEquals("支付成功", text(result, R.id.content_title_TV));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread messages the dialog click posted, so the entry screen has finished
        // and the success screen has been started before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
        // The success screen is started by the pay screen, not by the entry activity, once the
        // success answer is confirmed.
        assertEquals(PaySuccessActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    /**
     * After payment the success screen offers a 2.0 coupon on a scratch card. Scratching it must
     * add a fourth coupon to the user's three sign-up coupons, and its other buttons must copy the
     * ship number and open the right screens.
     */
    @Test
    public void paySuccessOffersACouponToScratchAndItsButtonsWork() throws Exception {
        login();
        int orderId = collectedOrder();
        OrderInfo order = new Gson().fromJson(data("/order/info", "order_id", orderId), OrderInfo.class);
        pay(orderId);
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class,
                new Intent().putExtra("orderInfo", order)).setup().get();
        waitFor("the offered coupon", () -> done.findViewById(R.id.paySuccess_scratch_FL).getVisibility() == View.VISIBLE);
        TextView card = done.findViewById(R.id.paySuccess_scratch_STV);
        assertEquals("2.0元寄快递红包", card.getText().toString());
        // Sweeps the card in a 10-pixel grid, row by row. Only the first event at (0, 0) is
        // ACTION_DOWN (0); every other point is ACTION_MOVE (2), so the whole sweep is one
        // gesture.
        for (int y = 0; y <= card.getHeight(); y += 10) { // a finger sweeping the card
            for (int x = 0; x <= card.getWidth(); x += 10) {
                card.dispatchTouchEvent(MotionEvent.obtain(0, 0, x + y == 0 ? 0 : 2, x, y, 0));
            }
        }
        waitFor("the received coupon", () -> couponCount() == 4);

        click(done, R.id.paySuccess_copy_IV);
        ClipboardManager clip = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(order.getShip_no(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Guards the clipboard check above: two empty strings would also have compared equal.
        assertFalse(order.getShip_no().isEmpty());
        click(done, R.id.tvRight);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(done, R.id.paySuccess_orderDetail_BT);
        Intent detail = nextStarted(done);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getIntExtra("orderId", 0));
        click(done, R.id.paySuccess_send_BT);
        assertEquals(SendExpressActivity.class.getName(), nextStarted(done).getComponent().getClassName());

        // opened without an order: its order buttons do nothing
        PaySuccessActivity bare = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        click(bare, R.id.paySuccess_copy_IV);
        click(bare, R.id.paySuccess_orderDetail_BT);
        assertEquals(null, nextStarted(bare));
    }

    /**
     * Three sign-up coupons plus eight from payments make 11. The first page holds 10, and
     * scrolling loads page 2 with the 11th. A pull must reset the list to 10, scrolling must bring
     * back 11, and the local database must hold 11, not a duplicated set.
     */
    @Test
    public void myCouponsPageRefreshAndStayInTheDatabase() throws Exception {
        login();
        for (int i = 0; i < 8; i++) { // 3 sign-up coupons and 8 from payments: two pages
            int orderId = collectedOrder();
            pay(orderId);
            // /pay/finish returns the coupon offered for the paid order, and /coupon/receive
            // claims it for the user.
            data("/coupon/receive", "coupon_id", data("/pay/finish", "order_id", orderId).get("id").getAsInt());
        }
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        RecyclerView list = coupons.findViewById(R.id.coupon_list_RV);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 10);
        scrollDown(list);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 11);

        SwipeRefreshLayout refresh = coupons.findViewById(R.id.coupon_list_SRL);
        pull(refresh);
        waitFor("the refreshed page 1", () -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        scrollDown(list);
        waitFor("page 2 again", () -> list.getAdapter().getItemCount() == 11);

        List<CouponEntity> stored = new CouponModel().getCouponList();
        assertEquals(11, stored.size());
        // The stored user id is numeric, so it is compared as a string with the saved USER_ID
        // setting.
        assertEquals(AppSetting.getInstance().getString(Constant.USER_ID, ""), "" + stored.get(0).getUser_id());
    }

    /**
     * An order that has been placed but not collected must be refused by both payment methods with
     * the same server message.
     */
    @Test
    public void refusalsAreShownAndNothingIsPaidWithoutTheBillingHost() throws Exception {
        login();
        int pending = order();
        UncompletedPayActivity pay = payScreen(pending); // not collected yet
        click(pay, R.id.pay_BT);
        waitFor("the Alipay refusal", () -> "订单不是待支付状态".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset the WeChat wait below would pass at once on the Alipay toast, which
        // has the same text.
        ShadowToast.reset();
        click(pay, R.id.wxpay_RB);
        click(pay, R.id.pay_BT);
        waitFor("the WeChat refusal", () -> "订单不是待支付状态".equals(ShadowToast.getTextOfLatestToast()));

        // An id 100000 above a real order matches no order. payScreen already waits for a toast,
        // so the message can be read directly.
        payScreen(pending + 100000);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

        // the payment-done screen of an unpaid order offers no coupon
        OrderInfo unpaid = new Gson().fromJson(data("/order/info", "order_id", pending), OrderInfo.class);
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class,
                new Intent().putExtra("orderInfo", unpaid)).setup().get();
        waitFor("the refusal", () -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // The scratch area stays INVISIBLE when the server says the order is unpaid.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.paySuccess_scratch_FL).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private UncompletedPayActivity payScreen(int orderId) {
        // Clears earlier toasts so the wait below only reacts to this screen's answer.
        ShadowToast.reset();
        ActivityController<UncompletedPayActivity> screen = Robolectric.buildActivity(UncompletedPayActivity.class,
                new Intent().putExtra("orderId", orderId)).setup();
        payScreens.add(screen);
        UncompletedPayActivity pay = screen.get();
        // Waits until the pay button shows a label longer than four characters, which the test
        // takes as the loaded price label, or until any toast appears, which covers refused
        // orders.
        waitFor("the order", () -> text(pay, R.id.pay_BT).length() > 4 || ShadowToast.getTextOfLatestToast() != null);
        return pay;
    }

    /** Lays the list out (no frames run here), then scrolls it from the top to the end. */
    private static void scrollDown(RecyclerView list) {
        list.scrollToPosition(0);
        layout(list);
        // 10000 pixels is more than any list here, so the scroll always reaches the last row.
        list.scrollBy(0, 10000);
    }

    private static int couponCount() {
        // Counts the user's coupons on the server, not in the local database.
        return data("/coupon/list").getAsJsonArray("list").size();
    }
}
