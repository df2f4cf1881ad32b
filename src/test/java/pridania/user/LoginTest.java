/*
 * Robolectric tests that drive the login screens through their views and the WeChat event handler.
 * Each test checks the outcome in the AppSetting store, the app's user entity, the database,
 * toasts and started activities. Each screen is built with Robolectric.buildActivity(...).setup(),
 * so create, start and resume have all run before the first click. Tests that need a signed-in
 * user call login() first. An empty token() afterwards is the sign that nothing was stored. A code
 * is always requested through getCode_TV before the value from smsCode(phone) is typed into the
 * code field.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.UserEntity;
import pridania.user.presenter.LoginOAuthPresenterImpl;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.view.activity.CouponActivity;
import pridania.user.view.activity.LoginRegisterActivity;
import pridania.user.view.activity.MainMapActivity;
import pridania.user.view.activity.OrderActivity;
import pridania.user.view.activity.SettingActivity;
import pridania.user.wxapi.WXEntryActivity;

/** Login/registration by SMS code, the login gate, logged-in-elsewhere, logout, phone binding, WeChat. */
public class LoginTest extends AppTestCase {

    /**
     * Only the most recent toast is compared, so the match is lost if some other toast is shown
     * after the expected one.
     */
    private static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Works for any dialog whose layout has a TextView with android.R.id.message; if there is no
     * such view, findViewById gives null and getText throws a NullPointerException.
     */
    private static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void smsCodeLogsInStoresTheUserAndClosesTheScreen() throws Exception {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        TextView getCode = activity.findViewById(R.id.getCode_TV);
        String phone = newPhone();
        type(activity, R.id.phone_ET, phone);
        // The code button is enabled as soon as the phone field holds a number.
        assertTrue(getCode.isEnabled());
        click(activity, R.id.getCode_TV);
        assertFalse("the countdown holds the button", getCode.isEnabled());
        // The countdown label starts at 60s and the button stays disabled while it runs.
        assertEquals("60s", getCode.getText().toString());
        newSmsCode(phone, null);
        // Idling the main looper for 61 seconds runs the 60-second countdown past its end, so the
        // button is enabled again and its label is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("the countdown gives the button back", getCode.isEnabled());
        assertEquals("", getCode.getText().toString());

        type(activity, R.id.code_ET, smsCode(phone));
        // The agreement box starts ticked, so no extra click is needed before logging in.
        assertTrue(((CheckBox) activity.findViewById(R.id.protocol_CB)).isChecked());
        click(activity, R.id.login_BT);
        // A non-empty token is the signal that the login answer arrived; every check below relies
        // on it having been stored.
        waitFor("the login", () -> !token().isEmpty());

        assertTrue(activity.isFinishing());
        assertFalse(AppSetting.getInstance().getString(Constant.USER_ID, "").isEmpty());
        assertEquals(phone, app.getUserEntity().getTel());
        // Rows from other logins may come before this one, so only the last row is checked for
        // this phone and the current token.
        List<UserEntity> stored = (List<UserEntity>) DatabaseHelper.findAll(UserEntity.class);
        assertEquals(phone, stored.get(stored.size() - 1).getTel());
        assertEquals(token(), stored.get(stored.size() - 1).getToken());
    }

    @Test
    public void refusedInputShowsItsMessageAndSendsNothing() throws Exception {
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        TextView getCode = activity.findViewById(R.id.getCode_TV);
        // a phone number isMobileNO rejects
        type(activity, R.id.phone_ET, "22345678901");
        click(activity, R.id.getCode_TV);
        // The phone-format message appears as a toast straight away, with no request made.
        assertEquals("请输入正确的手号码", ShadowToast.getTextOfLatestToast());
        // The button is still enabled, which shows the countdown never started.
        assertTrue("no countdown", getCode.isEnabled());
        // A null smsCode for the rejected number shows that no code was made for it.
        assertNull(smsCode("22345678901"));

        // an empty code leaves the login button off
        String phone = newPhone();
        type(activity, R.id.phone_ET, phone);
        assertFalse(activity.findViewById(R.id.login_BT).isEnabled());

        // the agreement box left unticked
        click(activity, R.id.getCode_TV);
        // A real code is requested and typed, so that the unticked box is the only thing wrong
        // with this attempt.
        type(activity, R.id.code_ET, newSmsCode(phone, null));
        ((CheckBox) activity.findViewById(R.id.protocol_CB)).setChecked(false);
        click(activity, R.id.login_BT);
        // The agreement message is shown and nothing else happens.
        assertEquals("请先阅读同意法律条款", ShadowToast.getTextOfLatestToast());

        // a wrong code: the server's message
        String wrong = smsCode(phone).equals("000000") ? "111111" : "000000";
        // The typed code always differs from the real one: a real 000000 gives 111111, and any
        // other real code, such as 482913, gives 000000.
        type(activity, R.id.code_ET, wrong);
        ((CheckBox) activity.findViewById(R.id.protocol_CB)).setChecked(true);
        click(activity, R.id.login_BT);
        waitForToast("验证码错误");
        // An empty token and a screen that is still open confirm that the refused code stored
        // nothing.
        assertEquals("", token());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returningDuringTheCountdownKeepsTheCodeButtonHeld() throws Exception {
        // login() returns the phone it signed in with, and the code request below reuses that
        // phone.
        String phone = login();
        ActivityController<LoginRegisterActivity> controller = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        LoginRegisterActivity activity = controller.get();
        TextView getCode = activity.findViewById(R.id.getCode_TV);
        // The code from the earlier login is kept and passed as newSmsCode's second argument; the
        // first test passes null there.
        String before = smsCode(phone);
        click(activity, R.id.getCode_TV);
        newSmsCode(phone, before);
        // Reads the activity's private isCodeSent field by reflection, so the pause and resume
        // only happen once the code request has completed.
        waitFor("the code sent", () -> AppTestCase.<Boolean>field(activity, "isCodeSent"));
        // Pausing and resuming must not reset the countdown; a disabled button after onResume
        // shows it is still running.
        controller.pause().resume();
        assertFalse("the countdown still holds the button", getCode.isEnabled());
    }

    @Test
    public void loginGatedHomeButtonOpensLoginUntilLoggedIn() throws Exception {
        MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        // The first nextStarted result is thrown away before clicking, so the assertion below
        // reads only the activity the click started.
        nextStarted(map);
        click(map, R.id.map_orderList_BT);
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(map).getComponent().getClassName());

        // The same map instance is reused after login, which shows the gate is checked on each
        // click rather than when the screen was built.
        login();
        click(map, R.id.map_orderList_BT);
        assertEquals(OrderActivity.class.getName(), nextStarted(map).getComponent().getClassName());
    }

    @Test
    public void codeThousandOpensTheLoggedInElsewhereDialog() throws Exception {
        login();
        // A token the server never issued for this login is what brings up the logged-in-elsewhere
        // dialog when CouponActivity loads.
        AppSetting.getInstance().putString(Constant.USER_TOEKN, "a-token-from-another-device");
        String[] expected = {MainMapActivity.class.getName(), LoginRegisterActivity.class.getName()};
        // Pass 0 presses the negative button and expects the map screen; pass 1 presses the
        // positive button and expects the login screen.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int i = 0; i < 2; i++) {
            Activity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
            waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您的账号已从其他设备登陆", dialogMessage(dialog));
            // Clearing the started activities first makes getNextStartedActivity below return only
            // what the dialog button started.
            shadowOf(app).clearNextStartedActivities();
            dialog.getButton(buttons[i]).performClick();
            // Idling runs any work the button's handler posted to the main thread before the
            // started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Both buttons also finish the coupon screen that showed the dialog.
            assertTrue(coupons.isFinishing());
            // Resetting the shadow makes the second pass wait for its own new dialog instead of
            // seeing the first one.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void logoutBlanksTheUserAndOpensLogin() throws Exception {
        login();
        assertTrue(app.getUserEntity() != null);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_logup_BT);
        assertEquals("", token());
        // The default "x" makes these checks fail if the key were removed, so they prove an empty
        // string was written.
        assertEquals("", AppSetting.getInstance().getString(Constant.USER_ID, "x"));
        assertEquals("", AppSetting.getInstance().getString(Constant.USER_ENTITY, "x"));
        assertNull(app.getUserEntity());
        // After logout the settings screen starts the login screen and finishes itself.
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void bindPhoneSendsACodeAndBindsTheNewPhone() throws Exception {
        String oldPhone = login();
        String userId = AppSetting.getInstance().getString(Constant.USER_ID, "");
        // isBindPhone puts the screen into binding mode: the phone field is prefilled with the
        // current phone and the button label changes.
        Intent intent = new Intent().putExtra("isBindPhone", true);
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        assertEquals(oldPhone, ((TextView) activity.findViewById(R.id.phone_ET)).getText().toString());
        assertEquals("绑定", ((TextView) activity.findViewById(R.id.login_BT)).getText().toString());

        String phone = newPhone();
        type(activity, R.id.phone_ET, phone);
        click(activity, R.id.getCode_TV);
        String code = newSmsCode(phone, null);
        // The same trick as in the refusal test makes sure the typed code is always wrong.
        type(activity, R.id.code_ET, code.equals("000000") ? "111111" : "000000");
        click(activity, R.id.login_BT);
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());

        // Typing the right code on the same screen shows that a failed attempt does not block a
        // later one.
        type(activity, R.id.code_ET, code);
        click(activity, R.id.login_BT);
        // In binding mode success is seen only as the screen finishing; the token is not checked
        // here.
        waitFor("the bind", activity::isFinishing);

        // The server now knows the user by the new phone: logging in with it gives the same user.
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(login, R.id.phone_ET, phone);
        click(login, R.id.getCode_TV);
        type(login, R.id.code_ET, newSmsCode(phone, code));
        // The user already holds a token, so the login counts as done only when the stored token
        // changes.
        String oldToken = token();
        click(login, R.id.login_BT);
        waitFor("the login", () -> !oldToken.equals(token()));
        // An unchanged user id shows that the new phone leads to the account created by the first
        // login.
        assertEquals(userId, AppSetting.getInstance().getString(Constant.USER_ID, ""));
    }

    @Test
    public void weChatSignInRunsAsFarAsWeChatsOwnHost() throws Exception {
        // No WeChat app on the device: the SDK says so, the app shows its message and sends nothing.
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        click(activity, R.id.login_weChat_BT);
        assertEquals("您手机尚未安装微信，请安装后再登录", ShadowToast.getTextOfLatestToast());

        // WeChat's answer reaches WXEntryActivity's event handler.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The handler is read by reflection from the private loginOauth field; it is used both as
        // the IWXAPIEventHandler and for its login method.
        Field field = WXEntryActivity.class.getDeclaredField("loginOauth");
        field.setAccessible(true);
        LoginOAuthPresenterImpl handler = (LoginOAuthPresenterImpl) field.get(entry);
        IWXAPIEventHandler eventHandler = handler;

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        eventHandler.onResp(cancelled);
        // A cancelled response is reported in a dialog's message view, not in a toast.
        assertEquals("用户取消", dialogMessage(ShadowDialog.getLatestDialog()));

        // Authorised: the code goes to WeChat's OAuth host, which can't be reached here.
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "code-from-wechat";
        eventHandler.onResp(ok);
        // The dialog first shows the in-progress message, and the waitFor below then expects the
        // network-failure text to replace it.
        assertEquals("登录中……", dialogMessage(ShadowDialog.getLatestDialog()));
        waitFor("the OAuth failure", () -> "网络连接失败".equals(dialogMessage(ShadowDialog.getLatestDialog())));
        assertEquals("", token());
        // The failed OAuth step leaves no token and keeps the entry screen open.
        assertFalse(entry.isFinishing());

        // The step after WeChat's host: WECHAT_LOGIN with the openid it would give.
        handler.login("openid-" + newPhone());
        // Calling login directly skips the unreachable host, and the entry screen finishing marks
        // a successful WeChat login.
        waitFor("the WeChat login", entry::isFinishing);
        assertNotEquals("", token());
        // A user who signs in by WeChat gets the nickname checked here.
        assertEquals("微信用户", app.getUserEntity().getNickname());
    }
}
