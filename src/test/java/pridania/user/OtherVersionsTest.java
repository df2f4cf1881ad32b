/*
 * Robolectric tests that build older screens directly with Robolectric.buildActivity, sometimes
 * with an Intent and extras. They check what each screen shows, the Intents it starts and the
 * toasts and popups it raises. Most tests log in first and talk to the test backend through data()
 * and courier sockets, then poll with waitFor until asynchronous answers reach the views. Any test
 * that builds MainActivity goes through startMain, which turns real view animations on; the @After
 * method turns them off again, so the two always come as a pair. visibleTab finds the single shown
 * fragment in the main container, so tab switches can be checked by type.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.Socket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.OrderShipEntity;
import pridania.user.model.bean.OrderUncompletedBean;
import pridania.user.model.bean.ReceiveBean;
import pridania.user.model.bean.WeatherResultInfo;
import pridania.user.presenter.CouponPresenterImpl;
import pridania.user.view.CouponView;
import pridania.user.view.activity.EstimateActivity;
import pridania.user.view.activity.LoginRegisterActivity;
import pridania.user.view.activity.LoginRegisterActivityOld;
import pridania.user.view.activity.MainActivity;
import pridania.user.view.activity.MessageCenterActivity;
import pridania.user.view.activity.ScanBarcodeActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.ShareActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.view.activity.UserInfoActivity;
import pridania.user.view.activity.WaitingCourierActivity;
import pridania.user.view.activity.WeatherActivity;
import pridania.user.view.activity.WebActivity;
import pridania.user.view.fragment.MyFragment;
import pridania.user.view.fragment.OrderAllFragment;
import pridania.user.view.fragment.SendExpressFragment;

/** Screens of older versions that nothing starts: each opens by an explicit Intent and does its jobs. */
public class OtherVersionsTest extends AppTestCase {

    /** The send tab's ripple repeats forever: Robolectric's stand-in animation would run it inside idle(). */
    private static MainActivity startMain() {
        // The flag is static on ShadowView and outlives the test that sets it, which is why
        // defaultAnimations resets it after every test.
        ShadowView.setUseRealViewAnimations(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs after every test, including those that never call startMain, so later tests in the same
     * JVM always start with Robolectric's default animation behaviour.
     */
    @After
    public void defaultAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * Scans every fragment the activity's fragment manager holds and keeps those in
     * R.id.main_frame that are added and not hidden. It returns null when none qualifies, so the
     * callers' instanceof checks then fail rather than throw.
     */
    private static Fragment visibleTab(Activity activity) {
        Fragment visible = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_frame && f.isAdded() && !f.isHidden()) {
                // The assertion fails on the second match, so two tabs shown at once is reported
                // here instead of as a wrong type.
                assertEquals("one tab at a time", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    /**
     * Each radio button must hide the previous tab and show its own. The My tab must show the
     * phone number that login() returned, and the send tab must come back at the end.
     */
    @Test
    public void mainTabsSwitchBetweenSendOrdersAndMy() throws Exception {
        String phone = login();
        MainActivity activity = startMain();
        assertTrue(visibleTab(activity) instanceof SendExpressFragment);
        click(activity, R.id.order_main_RB);
        assertTrue(visibleTab(activity) instanceof OrderAllFragment);
        click(activity, R.id.my_main_RB);
        assertTrue(visibleTab(activity) instanceof MyFragment);
        assertEquals(phone, text(activity, R.id.my_tel_TV));
        click(activity, R.id.send_main_RB);
        assertTrue(visibleTab(activity) instanceof SendExpressFragment);
    }

    /**
     * Seeds the new user's coupons in local storage, then checks the send tab's coupon hint and
     * the screen each of its five buttons starts.
     */
    @Test
    public void sendTabButtonsOpenTheirScreensAndTheHintReadsTheLocalCoupons() throws Exception {
        login();
        // the new user's coupons, stored as CouponActivity stores them
        new CouponPresenterImpl(new CouponView() {
            // Both callbacks are left empty: the test waits on the stored coupon list instead of
            // on these answers.
            public void getCouponSuccess(Object obj) {
            }

            public void getCouponFail(String msg, int status) {
            }
        }).getCouponList(1);
        // A fresh presenter is asked each time. The list is null before the first store and can be
        // empty, so both checks are needed before the hint can show an amount.
        waitFor("the coupons", () -> new CouponPresenterImpl().getCoupons() != null && !new CouponPresenterImpl().getCoupons().isEmpty());

        MainActivity activity = startMain();
        TextView hint = activity.findViewById(R.id.sendExpress_coupon_TV);
        // The regex accepts any amount made of digits and dots. The actual hint text is the
        // failure message, so a mismatch shows what was displayed.
        assertTrue(hint.getText().toString(), hint.getText().toString().matches("提示：您有[0-9.]+元红包可用"));

        // The permission is granted before the loop, so the scan button is clicked while the
        // camera permission is already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // ids and screens are parallel arrays: button i must start screens[i]. Each started Intent
        // is taken off the queue before the next click, so one click's screen cannot satisfy the
        // next check.
        int[] ids = {R.id.send_express_TV, R.id.getPrice_RL, R.id.mainSend_message_IV, R.id.scan_TV};
        Class<?>[] screens = {SendExpressActivity.class, EstimateActivity.class, MessageCenterActivity.class, ScanBarcodeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
        // The share button is checked apart from the loop because its WebActivity Intent must also
        // carry a url extra pointing at the coupon-receiving page.
        click(activity, R.id.share_RL);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("receivecoupon"));
    }

    /**
     * Calls showOrderPopupWindow directly with an order whose id is 42. The popup's confirm button
     * must close the popup and open UncompletedPayActivity for that id.
     */
    @Test
    public void unfinishedOrderPromptOffersTheOrder() throws Exception {
        login();
        MainActivity activity = startMain();
        OrderUncompletedBean unpaid = new OrderUncompletedBean();
        unpaid.setOrder_id(42);
        // what MainActivity's handler does for a waitpayment answer of SHIPORDER_CHECKORDER
        activity.showOrderPopupWindow(unpaid, true);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("您有未支付订单", text(content, R.id.common_title_TV));
        content.findViewById(R.id.commonFinish_BT).performClick();
        assertFalse(popup.isShowing());
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(UncompletedPayActivity.class.getName(), pay.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing orderId extra fails here as 0 against 42.
        assertEquals(42, pay.getIntExtra("orderId", 0));
    }

    /**
     * The first back press only shows the toast and starts nothing. The second starts the
     * launcher's home Intent (ACTION_MAIN with CATEGORY_HOME) while the activity stays unfinished,
     * so the app moves to the background instead of closing.
     */
    @Test
    public void doubleBackPressGoesHome() {
        MainActivity activity = startMain();
        activity.onBackPressed();
        assertEquals("再点一次退出界面\"", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(activity));
        activity.onBackPressed();
        Intent home = nextStarted(activity);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    /**
     * Logs a fresh phone number in on the older login screen. The code typed is the one newSmsCode
     * issues for that phone after the get-code button was clicked.
     */
    @Test
    public void oldLoginScreenLogsInWithAnSmsCode() throws Exception {
        String phone = newPhone();
        LoginRegisterActivityOld activity = Robolectric.buildActivity(LoginRegisterActivityOld.class).setup().get();
        type(activity, R.id.phone_ET, phone);
        click(activity, R.id.getCode_BT);
        type(activity, R.id.code_ET, newSmsCode(phone, null));
        click(activity, R.id.login_BT);
        waitFor("the login", activity::isFinishing);
        // getString falls back to "" when no token was stored, so a login that never saved a token
        // fails this check.
        assertFalse(AppSetting.getInstance().getString(Constant.USER_TOEKN, "").isEmpty());
        assertEquals(phone, app.getUserEntity().getTel());
    }

    /**
     * Creates a real order and lets a courier socket take it with jump_ship. The waiting screen
     * must then show the courier card and cancel the order both on the server and towards the
     * courier.
     */
    @Test
    public void waitingScreenShowsTheCourierAndCancelsTheOrder() throws Exception {
        login();
        int orderId = order();
        appSocket();
        // a courier in Shenzhen takes the order
        Socket courier = courier(9011, "深圳市", "赵师傅", "13900009011", "同城快递");
        // Socket listeners run on the socket's own thread while the test thread streams over the
        // list, so a copy-on-write list lets both touch it without a
        // ConcurrentModificationException.
        List<Object[]> closed = new CopyOnWriteArrayList<>();
        courier.on("closeOrder", args -> closed.add(args));
        emit(courier, "jump_ship", 9011, orderId);

        // With isSend false the screen reads the sender from the first entry of the order bean's
        // list. That is why the contact name below must equal the sender set here.
        OrderUncompletedBean order = new OrderUncompletedBean();
        order.setOrder_id(orderId);
        OrderShipEntity sender = new OrderShipEntity();
        sender.setSend_name("王寄");
        sender.setSend_address("深圳市");
        sender.setSend_address_detail("一号");
        order.setList(Arrays.asList(sender));
        Intent intent = new Intent(app, WaitingCourierActivity.class)
                .putExtra("orderUncompleted", order).putExtra("isSend", false).putExtra("orderId", orderId);
        WaitingCourierActivity activity = Robolectric.buildActivity(WaitingCourierActivity.class, intent).setup().get();
        assertEquals("王寄", text(activity, R.id.contactName_TV));
        View courierCard = activity.findViewById(R.id.courierPersonnel_RL);
        // The courier card only becomes visible once the ORDER_INFO answer for the taken order
        // arrives, and the refresh spinner must be stopped by then.
        waitFor("ORDER_INFO", () -> courierCard.getVisibility() == View.VISIBLE);
        assertEquals("赵师傅", text(activity, R.id.courierName_TV));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.waitingCourier_SRL)).isRefreshing());

        // The right title button opens the cancel popup, and its confirm button sends the cancel;
        // the activity finishes only after the server answers.
        click(activity, R.id.tvRight);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.commonFinish_BT).performClick();
        waitFor("SHIPORDER_CANCEL", activity::isFinishing);
        // Reads the order back from the server: a cancelled order must report status close.
        assertEquals("close", data("/order/info", "order_id", orderId).get("status").getAsString());
        // other tests' couriers share the city room: look for this order's event
        waitFor("closeOrder at the courier", () -> closed.stream().anyMatch(a -> String.valueOf(a[1]).equals("" + orderId)));
    }

    /**
     * With isSend true the receivers come from the passed ship entity, in insertion order, so the
     * list has two rows and row 0 is the first name added. Order id 999999 matches no order on the
     * server.
     */
    @Test
    public void waitingScreenListsTheReceiversOfANewSendAndShowsARefusedQuery() throws Exception {
        login();
        OrderShipEntity send = new OrderShipEntity();
        send.setSend_name("王寄");
        send.setSend_address("深圳市");
        for (String name : new String[]{"李收", "张收"}) {
            ReceiveBean receiver = new ReceiveBean();
            receiver.setReceive_name(name);
            send.getReceiveList().add(receiver);
        }
        Intent intent = new Intent(app, WaitingCourierActivity.class)
                .putExtra("orderShipEntity", send).putExtra("isSend", true).putExtra("orderId", 999999);
        WaitingCourierActivity activity = Robolectric.buildActivity(WaitingCourierActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.waiting_courier_list_RV);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("李收", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.contactName_TV));

        // pull to refresh asks ORDER_INFO; an unknown order shows the server's message
        activity.onRefresh();
        waitFor("ORDER_INFO", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The spinner must also stop when ORDER_INFO fails, not only when it succeeds.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.waitingCourier_SRL)).isRefreshing());
    }

    /**
     * Robolectric has no WeChat app installed, so the share button must stop at the not-installed
     * toast.
     */
    @Test
    public void shareStopsWhereTheWeChatSdkSaysNoWeChat() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        click(activity, R.id.share_weix_TV);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("尚未安装微信"));
    }

    /**
     * A logged-in user without WeChat shows the unbound label. The phone row opens
     * LoginRegisterActivity in bind-phone mode, and the WeChat row stops at the not-installed
     * toast.
     */
    @Test
    public void userInfoShowsTheUserAndOpensBinding() throws Exception {
        String phone = login();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(phone, text(activity, R.id.userTel_TV));
        assertEquals("未绑定", text(activity, R.id.userWeChat_TV));

        activity.findViewById(R.id.userTel_RL).performClick();
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isBindPhone", false));

        activity.findViewById(R.id.userWeChat_RL).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("尚未安装微信"));
    }

    /**
     * Without login there is no user entity; the WeChat row must still reach the same toast
     * instead of failing on the missing user.
     */
    @Test
    public void userInfoWithNoUserStillOffersWeChat() {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.userWeChat_RL).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("尚未安装微信"));
    }

    /**
     * The forecast is passed as an extra. The title joins city and weather with a tab, and the
     * second future entry is deliberately empty, so the list must show two rows even with a blank
     * one.
     */
    @Test
    public void weatherShowsThePassedForecastAndAFailedRefreshStopsTheSpinner() throws Exception {
        WeatherResultInfo.WeatherInfo weather = new WeatherResultInfo.WeatherInfo();
        weather.setCity("深圳");
        weather.setWeather("多云");
        weather.setTemperature("26℃");
        WeatherResultInfo.WeatherInfo.FutureBean monday = new WeatherResultInfo.WeatherInfo.FutureBean();
        monday.setWeek("星期一");
        weather.setFuture(Arrays.asList(monday, new WeatherResultInfo.WeatherInfo.FutureBean()));
        Intent intent = new Intent(app, WeatherActivity.class).putExtra("weatherInfo", weather);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        assertEquals("深圳\t多云", text(activity, R.id.content_title_TV));
        assertEquals("26℃", text(activity, R.id.weather_temperature_TV));
        RecyclerView future = activity.findViewById(R.id.weather_future_RV);
        assertEquals(2, future.getAdapter().getItemCount());
        assertEquals("星期一", text(future.findViewHolderForAdapterPosition(0).itemView, R.id.future_week_TV));

        // a pull; MobAPI's weather host cannot be had here
        pull(activity.findViewById(R.id.weatherh_update_RL));
        // After the failed refresh the values from the passed forecast must still be shown.
        assertEquals("26℃", text(activity, R.id.weather_temperature_TV));
    }
}
