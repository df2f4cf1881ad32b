/*
 * Tests the send screen (SendExpressActivity) for each way it can be opened: no extras, saved
 * address ids, the public receiver, and the 1108 code outside working hours. Also covered are
 * changing addresses through the address screens, the weight and price rules, placing or refusing
 * an order, and the separate EstimateActivity. Tests start from login() and addresses(), and build
 * send screens through loaded(), which returns only after the receiver name has been shown.
 * Refusals that concern an existing order raise the windowPrompt popup, which promptLeadsTo reads
 * by reflection and follows. picked builds the result Intent an address screen would return.
 */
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

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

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

    /**
     * Checks three ways of opening the screen: default addresses, a sender and receiver passed by
     * id, and the public receiver, which is free and cannot be changed.
     */
    @Test
    public void loadsTheSenderAndReceiverForEachWayTheScreenOpens() throws Exception {
        login();
        addresses();
        SendExpressActivity plain = loaded(new Intent());
        assertEquals("张寄 13800000001", text(plain, R.id.sendExpress_sendName_TV));
        assertTrue(plain.findViewById(R.id.send_call_BT).isEnabled());

        int send = address("send", "王二", 1, 101, 10101, 0), receive = address("receive", "赵五", 19, 1902, 190203, 0);
        SendExpressActivity again = loaded(new Intent().putExtra("senderAddrId", send).putExtra("receiverAddrId", receive));
        assertEquals("赵五 13800000002", text(again, R.id.sendExpress_接收Name_TV));
        // loaded() only waits for the receiver, so the sender passed by id is awaited separately.
        waitFor("the sender", () -> text(again, R.id.sendExpress_sendName_TV).startsWith("王二"));

        SendExpressActivity free = loaded(new Intent().putExtra("isPublic", true));
        assertEquals("深圳市公益物资接收站 0755-00000001", text(free, R.id.sendExpress_接收Name_TV));
        assertEquals("张寄 13800000001", text(free, R.id.sendExpress_sendName_TV));
        assertEquals("公益寄件免费", text(free, R.id.sendExpress_coupon_TV));
        click(free, R.id.sendExpress_接收Add_TV);
        assertNull("the public receiver can't be changed", nextStarted(free));
    }

    /**
     * The address screens are not run. Their results are delivered with receiveResult using
     * picked(), and the code 344865 is the one the send screen is given back here.
     */
    @Test
    public void changesTheSenderAndReceiverThroughTheAddressScreens() throws Exception {
        login();
        addresses();
        SendExpressActivity activity = loaded(new Intent());
        click(activity, R.id.sendExpress_sendAddressList_TV);
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddressListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("isSend", false));
        int other = address("send", "钱七", 19, 1902, 190201, 0);
        shadowOf(activity).receiveResult(list, 344865, picked(other, true));
        assertEquals("钱七 13800000001", text(activity, R.id.sendExpress_sendName_TV));

        click(activity, R.id.sendExpress_接收Add_TV);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        int near = address("receive", "孙八", 19, 1901, 190101, 0);
        shadowOf(activity).receiveResult(edit, 344865, picked(near, false));
        assertEquals("孙八 13800000002", text(activity, R.id.sendExpress_接收Name_TV));
        // Sender and receiver are both in province 19 at this point, which gives the same-province
        // price of 10.0.
        waitFor("the same-province price", () -> text(activity, R.id.send_estimatePrice_TV).equals("10.0"));
    }

    /**
     * Worked prices: weight 1 costs 15.0, and reduce cannot go below 1. Two adds make 3 kg, 15 + 2
     * × 5 = 25.0. Fifty adds stop at 48 kg, 15 + 47 × 5 = 250.0.
     */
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
        // Gives a duplicate start time to arrive, so the check that only one waiting screen opened
        // can fail.
        Thread.sleep(500);
        Intent waiting = nextStarted(activity);
        assertEquals(WaitingCourierActivityNew.class.getName(), waiting.getComponent().getClassName());
        assertNull("the waiting screen opens once", nextStarted(activity));
        OrderShipEntity sent = (OrderShipEntity) waiting.getSerializableExtra("orderShipEntity");
        // The order carries exactly one receiver; the sender must not be counted among the
        // receivers.
        assertEquals("one receiver, not the sender too", 1, sent.getReceiveList().size());
        assertEquals(2, data("/order/info", "order_id", waiting.getIntExtra("orderId", 0)).get("weight").getAsInt());
    }

    /**
     * Walks through four refusals in turn: a stale token, a receiver address the server does not
     * know, an unfinished order and an unpaid one. The last two must raise the order prompt, which
     * leads to the waiting or pay screen.
     */
    @Test
    public void refusedOrdersShowTheMessageOrTheOrderPrompt() throws Exception {
        login();
        addresses();
        SendExpressActivity activity = loaded(new Intent());
        // The real token is kept so it can be put back after the stale-token check, since the
        // later calls need a valid login.
        String token = token();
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

        int orderId = order();
        click(activity, R.id.send_call_BT);
        assertEquals(WaitingCourierActivityNew.class, promptLeadsTo(activity, "您有未完成订单", orderId));

        courierDoes(orderId, "jump_ship", "jump_waitpayment");
        click(activity, R.id.send_call_BT);
        assertEquals(UncompletedPayActivity.class, promptLeadsTo(activity, "您有未支付订单", orderId));
    }

    /**
     * For each target hour, picks a GMT offset at which the local time is that hour right now. For
     * example at 15:00 UTC, 23 gives (23 - 15) mod 24 = 8, so GMT+08:00, and 12 gives -3 mod 24 =
     * 21, mapped to GMT-03:00. The added 24 handles Java's negative remainder, and %+03d yields
     * signs like +08 and -03.
     */
    @Test
    public void outsideWorkingHoursCode1108ShowsTheHintInsteadOfTheCallButton() {
        TimeZone zone = TimeZone.getDefault();
        try {
            for (int hour : new int[]{23, 12}) {
                // the screen reads the local time: a zone where it is now that hour
                int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
                SendExpressActivity activity = Robolectric.buildActivity(SendExpressActivity.class, new Intent().putExtra("code", 1108)).setup().get();
                // At 23 only the hint row may be visible, and at 12 only the call row.
                assertEquals(hour == 23, activity.findViewById(R.id.send_hint_LL).getVisibility() == View.VISIBLE);
                assertEquals(hour == 12, activity.findViewById(R.id.send_call_LL).getVisibility() == View.VISIBLE);
            }
        } finally {
            // Restored in finally so a failing assertion cannot leave later tests in a shifted
            // time zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The region tables must be in the database before the estimate screen's region wheels can
     * list provinces. Province index 18 gives the same-province price, and one added kilogram
     * raises it from 10.0 to 12.0.
     */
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
        // performClick returns true only when a click listener is set, so this also checks the
        // save button is wired.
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

    // ---------------------------------------------------------------- helpers

    private SendExpressActivity loaded(Intent intent) {
        SendExpressActivity activity = Robolectric.buildActivity(SendExpressActivity.class, intent).setup().get();
        // The receiver name is filled in asynchronously; an empty name means the addresses have
        // not arrived yet.
        waitFor("the addresses", () -> !text(activity, R.id.sendExpress_接收Name_TV).isEmpty());
        return activity;
    }

    /** Opens the order prompt's "go" button and returns the screen it starts for the order. */
    private static Class<?> promptLeadsTo(Activity activity, String title, int orderId) throws Exception {
        // windowPrompt is null until the screen first shows a prompt, and it may still hold an
        // older prompt, so the title must match as well.
        waitFor("the prompt " + title, () -> {
            PopupWindow shown = field(activity, "windowPrompt");
            return shown != null && shown.isShowing() && title.equals(text(shown.getContentView(), R.id.common_title_TV));
        });
        assertTrue(((PopupWindow) field(activity, "windowPrompt")).getContentView().findViewById(R.id.commonFinish_BT).performClick());
        Intent next = nextStarted(activity);
        // A missing orderId extra reads as 0 and fails against the real order id.
        assertEquals(orderId, next.getIntExtra("orderId", 0));
        return Class.forName(next.getComponent().getClassName());
    }

    private static Intent picked(int id, boolean isSend) {
        // The address is fetched from the server and parsed with the app's GsonUtils, so the
        // AddressInfo matches the fields the app itself reads.
        AddressInfo info = GsonUtils.getInstance().fromJson(data("/address/info", "addr_id", id).toString(), AddressInfo.class);
        return new Intent().putExtra("addressInfo", info).putExtra("isSend", isSend);
    }
}
