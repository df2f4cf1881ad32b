package pridania.user;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.view.activity.LoginRegisterActivity;

/**
 * Shared by the screen tests: a fresh app state per test, waiting for the stand-in server's answers
 * (they arrive on the main looper), reading the SMS log and logging in through the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static boolean serverUp;
    protected MyApplication app;

    @Before
    public void setUpApp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Singletons keep the previous test's Application; start from this one.
        setStatic(pridania.user.model.AppSetting.class, "instance", null);
        setStatic(MyApplication.class, "userEntity", null);
        waitForServer();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void waitForServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!serverUp && System.currentTimeMillis() < end) {
            try (Socket socket = new Socket()) {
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
        long end = System.currentTimeMillis() + 15000;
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
    protected static String smsCode(String phone) throws Exception {
        File log = new File(System.getProperty("standin.smsLog", "target/sms.log"));
        String code = null;
        if (log.exists()) {
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            for (String line : lines) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 2 && parts[0].equals(phone)) {
                    code = parts[1];
                }
            }
        }
        return code;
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
        waitFor("the SMS code", () -> {
            try {
                return smsCode(phone) != null;
            } catch (Exception e) {
                return false;
            }
        });
        type(activity, R.id.code_ET, smsCode(phone));
        ((android.widget.CheckBox) activity.findViewById(R.id.protocol_CB)).setChecked(true);
        click(activity, R.id.login_BT);
        waitFor("the login", () -> !AppSetting.getInstance().getString(Constant.USER_TOEKN, "").isEmpty());
        controller.pause().stop().destroy();
        return phone;
    }

    protected static Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
