/*
 * Robolectric tests for the personal centre, wallet, withdrawal, messages, feedback, settings,
 * about, permissions and web screens. Each test builds an activity with Robolectric, drives its
 * views, and checks the views, toasts, dialogs or started intents. It uses helpers inherited from
 * AppTestCase, such as login, waitFor, click, type, text, row, pull and nextStarted. Server-backed
 * steps are awaited with waitFor rather than checked at once.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.service.DownloadService;
import pridania.user.utils.Log;
import pridania.user.utils.wedget.ProgressWebView;
import pridania.user.view.activity.AboutUsActivity;
import pridania.user.view.activity.AddressListActivity;
import pridania.user.view.activity.CouponActivity;
import pridania.user.view.activity.FeedbackActivity;
import pridania.user.view.activity.MessageCenterActivity;
import pridania.user.view.activity.MyWalletActivity;
import pridania.user.view.activity.OrderActivity;
import pridania.user.view.activity.PermissionsActivity;
import pridania.user.view.activity.PersonalCenterActivity;
import pridania.user.view.activity.SettingActivity;
import pridania.user.view.activity.WalletDatilsActivity;
import pridania.user.view.activity.WalletWithdrawalsActivity;
import pridania.user.view.activity.WebActivity;

/** Personal centre, wallet, withdrawal, messages, feedback, settings and the screens it reaches. */
public class AccountTest extends AppTestCase {

    @Test
    public void personalCentreShowsTheStoredUserAndRefreshesItFromTheServer() throws Exception {
        // login returns the phone number the test user was registered with; later checks compare
        // against it.
        String phone = login();
        // The stored copy is out of date: the server still knows the user as "用户" + last four digits.
        String stored = AppSetting.getInstance().getString(Constant.USER_ENTITY, "");
        // The regex swaps only the first nickname value in the stored JSON, leaving every other
        // field of the saved user as the server knows it.
        AppSetting.getInstance().putString(Constant.USER_ENTITY, stored.replaceFirst("\"nickname\":\"[^\"]*\"", "\"nickname\":\"旧昵称\""));
        // Clearing the static cache makes the activity read the edited stored copy instead of a
        // user already held in memory.
        setStatic(MyApplication.class, "userEntity", null);

        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("旧昵称", text(activity, R.id.tvNickname));
        // The role line shows the user's phone number.
        assertEquals(phone, text(activity, R.id.tvRole));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avatar_IV).getVisibility());

        click(activity, R.id.personnelInfo_RL);
        // substring(7) of an 11-digit phone number keeps the last four digits. For example,
        // "13800001234".substring(7) is "1234", so the refreshed nickname is "用户1234".
        waitFor("the refreshed user", () -> text(activity, R.id.tvNickname).equals("用户" + phone.substring(7)));
    }

    @Test
    public void personalCentreMenuRowsOpenTheirScreens() {
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The order must match the first six menu rows and the myMenuNames array, because row i is
        // checked against names[i] and screens[i].
        Class<?>[] screens = {OrderActivity.class, AddressListActivity.class, MyWalletActivity.class,
                CouponActivity.class, FeedbackActivity.class, SettingActivity.class};
        String[] names = activity.getResources().getStringArray(R.array.myMenuNames);
        for (int i = 0; i < screens.length; i++) {
            View row = row(activity.findViewById(R.id.personal_menu_RV), i);
            assertEquals(names[i], text(row, R.id.menu_name_TV));
            row.findViewById(R.id.menu_RL).performClick();
            // nextStarted takes the started intents in order, so each click is matched with the
            // activity it opened.
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void walletShowsTheBalancesAndOpensWithdrawalAndDetails() throws Exception {
        login();
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The new-user reward of 10 is the only money on the account, so the total shows "10.0".
        waitFor("the wallet", () -> text(activity, R.id.wallet_totalMoney_TV).equals("10.0"));

        click(activity, R.id.wallet_withdrawals_BT);
        Intent withdraw = nextStarted(activity);
        assertEquals(WalletWithdrawalsActivity.class.getName(), withdraw.getComponent().getClassName());
        // The balance is passed to the withdrawal screen as a float extra and compared exactly,
        // with a delta of 0.
        assertEquals(10f, withdraw.getFloatExtra("useMoney", 0), 0);
        click(activity, R.id.wallet_datils_BT);
        assertEquals(WalletDatilsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void walletDetailsListTheLogRows() throws Exception {
        login();
        WalletDatilsActivity activity = Robolectric.buildActivity(WalletDatilsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.wallet_datils_RV);
        // The registration reward is the only log entry, so exactly one row is expected.
        waitFor("the wallet log", () -> list.getAdapter().getItemCount() == 1);
        View row = row(activity.findViewById(R.id.wallet_datils_RV), 0);
        assertEquals("收入", text(row, R.id.itemMoney_type_TV));
        // The remark is shown as the hint of the view, not its text.
        assertEquals("新用户注册奖励", ((TextView) row.findViewById(R.id.itemMoney_remark_TV)).getHint().toString());
        assertEquals("10.0", text(row, R.id.itemMoney_amount_TV));
    }

    private static void fillWithdrawal(Activity activity, String amount, String code) {
        type(activity, R.id.wallet_amount_ET, amount);
        type(activity, R.id.wallet_name_ET, "张三");
        type(activity, R.id.wallet_bank_account_ET, "6222020200001234");
        type(activity, R.id.wallet_bank_name_ET, "工商银行");
        type(activity, R.id.wallet_code_ET, code);
    }

    @Test
    public void withdrawalSendsTheTextedCodeWithTheForm() throws Exception {
        String phone = login();
        // The login code is kept so that newSmsCode can tell the freshly texted withdrawal code
        // apart from it.
        String loginCode = smsCode(phone);
        Intent intent = new Intent(app, WalletWithdrawalsActivity.class).putExtra("useMoney", 10f);
        WalletWithdrawalsActivity activity = Robolectric.buildActivity(WalletWithdrawalsActivity.class, intent).setup().get();
        assertEquals("可提现余额10.0元", text(activity, R.id.withdrawals_hint_TV));

        click(activity, R.id.withdrawals_getCode_TV);
        // After a code is requested, the button shows a countdown such as "60s" and is disabled
        // until the countdown ends.
        assertTrue(text(activity, R.id.withdrawals_getCode_TV).matches("\\d+s"));
        assertFalse(activity.findViewById(R.id.withdrawals_getCode_TV).isEnabled());
        String code = newSmsCode(phone, loginCode);

        fillWithdrawal(activity, "5", code);
        click(activity, R.id.wallet_BT);
        waitFor("the withdrawal", activity::isFinishing);
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        login();
        WalletWithdrawalsActivity activity = Robolectric.buildActivity(WalletWithdrawalsActivity.class).setup().get();
        // An empty code is refused on the form itself: an error is set on the field, and no toast
        // or request follows.
        fillWithdrawal(activity, "5", "");
        click(activity, R.id.wallet_BT);
        assertEquals("验证码", ((EditText) activity.findViewById(R.id.wallet_code_ET)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
        // an amount that is no number
        fillWithdrawal(activity, ".", "123456");
        click(activity, R.id.wallet_BT);
        assertEquals("输入提现金额", ((EditText) activity.findViewById(R.id.wallet_amount_ET)).getError().toString());

        // 100 is more than the balance of 10, so the server refuses it. The wrong code "000000"
        // below is likewise refused by the server with its own toast.
        fillWithdrawal(activity, "100", "123456");
        click(activity, R.id.wallet_BT);
        waitFor("the refusal", () -> "可用余额不足".equals(ShadowToast.getTextOfLatestToast()));
        fillWithdrawal(activity, "5", "000000");
        click(activity, R.id.wallet_BT);
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagesShowTheEmptyStateThenTheOrderEventsOnRefresh() throws Exception {
        login();
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        SwipeRefreshLayout layout = activity.findViewById(R.id.messageCenter_SRL);
        RecyclerView list = activity.findViewById(R.id.messageCenter_RV);
        // No order exists yet, so the list is empty and the empty-state layout is shown.
        pull(layout);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_LL).getVisibility());

        // Placing an order creates the "下单成功" message that the next refresh loads.
        order();
        pull(layout); // an earlier load may still stop the spinner first
        waitFor("the order's message", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.message_LL).getVisibility());
        assertEquals("下单成功", text(row(list, 0), R.id.message_title_TV));
    }

    @Test
    public void feedbackNeedsBothFieldsIsSentAndSupportCanBeCalled() throws Exception {
        login();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(activity, R.id.feedvack_context_ET, "希望增加夜间取件");
        click(activity, R.id.feedvack_BT);
        // Content alone is not enough: the empty contact field gets an error and nothing is sent.
        assertNotNull(((EditText) activity.findViewById(R.id.feedvack_contactWay_ET)).getError());
        assertNull(ShadowToast.getLatestToast());

        click(activity, R.id.callFeedvackTel_LL);
        // The support row asks for confirmation with a dialog before dialling.
        assertEquals("拨打电话：0000-00000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(activity, R.id.feedvack_contactWay_ET, "13800000000");
        click(activity, R.id.feedvack_BT);
        waitFor("the feedback", activity::isFinishing);
        assertEquals("成功反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRowsOpenLegalPageAboutAndPermissions() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 2 is the software-update row, which is tested on its own below, so it is skipped
        // here.
        int[] positions = {0, 1, 3};
        Class<?>[] screens = {WebActivity.class, AboutUsActivity.class, PermissionsActivity.class};
        for (int i = 0; i < positions.length; i++) {
            row(activity.findViewById(R.id.setting_menu_RV), positions[i]).findViewById(R.id.menu_RL).performClick();
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void softwareUpdateAsksTheServerAndItsDialogStartsTheDownload() throws Exception {
        // The static listener is cleared so a listener left from an earlier test cannot answer
        // this check.
        setStatic(com.xiaomi.market.sdk.XiaomiUpdateAgent.class, "updateListener", null);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View update = row(activity.findViewById(R.id.setting_menu_RV), 2).findViewById(R.id.menu_RL);
        update.performClick();
        waitFor("no update", () -> "没有检测到新版本".equals(ShadowToast.getTextOfLatestToast()));

        // An older installed version: the server offers its current one.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 1;
        update.performClick();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先更新到版本", shadowOf(dialog).getTitle().toString());
        // Services already started are cleared, so the next one read is the one started by the
        // dialog button.
        shadowOf(app).clearStartedServices();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the click start the download service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1/download/Pridania_user.apk", service.getStringExtra("version_url"));
    }

    @Test
    public void aboutShowsCopyrightVersionAndFiveQuickTapsTurnDebugOn() {
        // The global debug flag is saved here and restored in finally, so later tests see it
        // unchanged.
        boolean debug = Log.isDebug();
        Log.setIsDebug(false);
        try {
            AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            assertTrue(text(activity, R.id.aboutUs_Company_TV).contains(year));
            assertEquals("1.0.4-180625", ((TextView) activity.findViewById(R.id.versionName_TV)).getHint().toString());
            // Four quick taps leave debug off; the fifth turns it on, as the asserts on either
            // side of it show.
            for (int i = 0; i < 4; i++) {
                click(activity, R.id.isDebug_IV);
            }
            assertFalse(Log.isDebug());
            click(activity, R.id.isDebug_IV);
            assertTrue(Log.isDebug());
            assertEquals("开始起debug", ShadowToast.getTextOfLatestToast());
        } finally {
            Log.setIsDebug(debug);
        }
    }

    /**
     * Reads whether the status switch in the given permissions row is on.
     */
    private static boolean switchOn(PermissionsActivity activity, int position) {
        return ((Switch) row(activity.findViewById(R.id.permissions_RV), position).findViewById(R.id.permissions_itemStatus_SW)).isChecked();
    }

    @Test
    public void permissionsShowTheirStatusAndARowAsksForItsPermission() {
        // Only the camera is granted, so row 0 (camera) shows on and row 1 (location) shows off.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertTrue(switchOn(activity, 0));
        assertFalse(switchOn(activity, 1));

        row(activity.findViewById(R.id.permissions_RV), 1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permissions screen asks with request code 120, and the same code is used when the
        // answer is delivered below.
        assertEquals(120, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is made first, then the callback is invoked by hand, so the row re-reads a
        // granted status.
        activity.onRequestPermissionsResult(120, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(switchOn(activity, 1));
    }

    @Test
    public void permissionDenialShowsTheDialogAndTheSystemScreensOpen() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // A denied result opens the "帮助" dialog.
        activity.onRequestPermissionsResult(120, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("帮助", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The overlay row is the first child of the float-view container, outside the recycler
        // list.
        ViewGroup overlayRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.permissions_floatView_LL)).getChildAt(0);
        ((Switch) overlayRow.findViewById(R.id.permissions_itemStatus_SW)).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(activity).getAction());
        click(activity, R.id.permissions_more_TV);
        Intent more = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, more.getAction());
        // "More" opens the system details page for this app's own package.
        assertEquals("package:pridania.user", more.getDataString());
    }

    @Test
    public void webPageOpensTheGivenUrlInlineHtmlOrTheAgreement() {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", "http://127.0.0.1/activity.html").putExtra("title", "活动");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ProgressWebView web = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/activity.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("活动", text(activity, R.id.content_title_TV));
        // A title reported by the page replaces the title passed in the intent.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页标题");
        assertEquals("网页标题", text(activity, R.id.content_title_TV));

        // The loadData extra is URL-encoded and is decoded before loading: %3C becomes "<", %25
        // becomes "%" and %2F becomes "/".
        intent = new Intent(app, WebActivity.class).putExtra("isLoadData", true).putExtra("loadData", "%3Cp%3E100%25%3C%2Fp%3E");
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((ProgressWebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("<p>100%</p>", data.data);

        // With no extras at all, the screen falls back to the legal terms page and its agreement
        // URL.
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("法律条款", text(activity, R.id.content_title_TV));
        assertEquals("http://m.shop.example/userAgreement.html",
                shadowOf((ProgressWebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
