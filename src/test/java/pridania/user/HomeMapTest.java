/*
 * Builds MainMapActivity with Robolectric, sets up device state for it (a GPS fix with its
 * geocoded address, permissions, the installed versionCode, the list of running services), then
 * checks the map camera, dialogs, popups and the intents it starts. Tests that need the server
 * first log in and create addresses, orders or courier sockets through the AppTestCase helpers.
 * They then run the main looper with waitFor or settle until the answers arrive. The order prompts
 * are triggered by prompt(), which sends home to the back and front again, and found by popup(),
 * which scans the activity's windows for the popup_common title. In
 * openOrderPromptsOpenTheMatchingScreen the order of steps matters: each courier event moves the
 * order on, and the next prompt shows its new state.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import pridania.user.model.SocketService;
import pridania.user.model.service.DownloadService;
import pridania.user.utils.SDCardUtlis;
import pridania.user.view.activity.EstimateActivity;
import pridania.user.view.activity.LoginRegisterActivity;
import pridania.user.view.activity.MainMapActivity;
import pridania.user.view.activity.MessageCenterActivity;
import pridania.user.view.activity.OrderActivity;
import pridania.user.view.activity.PersonalCenterActivity;
import pridania.user.view.activity.QueryLogisticsActivity;
import pridania.user.view.activity.SendExpressActivity;
import pridania.user.view.activity.UncompletedPayActivity;
import pridania.user.view.activity.WaitingCourierActivityNew;

/** The home screen: my location, couriers nearby, order prompts, update check, navigation; the socket service. */
public class HomeMapTest extends AppTestCase {
    /**
     * The fix that placeDevice plants. The camera target and the my-location point are compared to
     * it within 1e-6.
     */
    private static final double LAT = 36.6171, LNG = 101.7782;

    @Test
    public void locationFixNamesTheCityAndCentresTheMap() {
        placeDevice();
        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
        MainMapActivity activity = controller.get();
        // The title comes from the geocoder locality that placeDevice sets, so once it reads 西宁市
        // both the fix and its reverse geocoding have reached the screen.
        waitFor("the title", () -> text(activity, R.id.map_contentTitle_TV).equals("西宁市"));
        assertCentre(activity, LAT, LNG);
        assertEquals(LAT, map(activity).getMyLocation().getLatitude(), 1e-6);

        // closing home leaves the shared location client usable for the other screens
        controller.pause().stop().destroy();
        // Restarts the application's location client after home is destroyed. The district it
        // reports comes from the same planted address (SubLocality 城西区).
        MyApplication.getLocationAMapInstance().startLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("城西区", MyApplication.getLocationAMapInstance().getLocationAMap().getDistrict());
        MyApplication.getLocationAMapInstance().stopLocation();
    }

    @Test
    public void withoutPermissionOrFixItFallsBackToTheDefaultPoint() {
        // No permission is granted and no fix is planted, so the first screen shows the permission
        // dialog and centres on the default point.
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("asks for the location permission", ShadowDialog.getLatestDialog().isShowing());
        assertCentre(activity, 22.536518, 114.117238);

        // With permission but still no last known location, the centre stays at the same default
        // point, so the fallback covers both cases.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMapActivity noFix = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertCentre(noFix, 22.536518, 114.117238);
    }

    @Test
    public void cameraChangeShowsTheCouriersTheServerCounts() throws Exception {
        login();
        // The logged-in user needs a send address before the nearby count is asked for. The
        // courier joins in 西宁市 with an id that varies with nanoTime.
        address("send", "张三", 29, 2901, 0, 1);
        courier(900000 + (int) (System.nanoTime() % 90000), "西宁市");
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        // Only one courier has joined, so the hint must read courier_nearby formatted with 1. The
        // hint is checked, not the text.
        String expected = activity.getString(R.string.courier_nearby, 1);
        TextView couriers = activity.findViewById(R.id.map_courier_TV);
        waitFor("the courier count", () -> couriers.getHint() != null && expected.equals(couriers.getHint().toString()));
    }

    @Test
    public void locationButtonRecentresOnTheFix() {
        placeDevice();
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Moves the camera away to (30, 120) first, so the assertion can only pass if the button
        // moves it back to the fix.
        map(activity).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30, 120)));
        click(activity, R.id.map_location_IV);
        assertCentre(activity, LAT, LNG);
    }

    @Test
    public void openOrderPromptsOpenTheMatchingScreen() throws Exception {
        login();
        ActivityController<MainMapActivity> home = Robolectric.buildActivity(MainMapActivity.class).setup();
        // settle rather than waitFor, because the expected result is that no popup appears, and
        // there is nothing to wait for.
        settle();
        assertNull("1108: no open order, no prompt", popup(home.get()));
        // the login popup shown first in the same screen keeps its own layout
        home.get().showIsLoginPopwindow();

        // A new order with no courier yet. Its prompt offers SendExpressActivity on cancel and
        // WaitingCourierActivityNew on finish.
        int orderId = order();
        // Each assertOpens click uses a prompt, so every check asks for it again through
        // prompt(home).
        View prompt = prompt(home);
        assertEquals("您有未完成订单", text(prompt, R.id.common_title_TV));
        assertOpens(prompt, R.id.commonCancel_BT, SendExpressActivity.class, orderId);
        assertOpens(prompt(home), R.id.commonFinish_BT, WaitingCourierActivityNew.class, orderId);

        // Once a courier has taken the order, finish opens OrderActivity. After jump_waitpayment
        // the title changes and the cancel button is hidden.
        courierDoes(orderId, "jump_ship");
        assertOpens(prompt(home), R.id.commonFinish_BT, OrderActivity.class, orderId);
        courierDoes(orderId, "jump_waitpayment");
        prompt = prompt(home);
        assertEquals("您有未支付订单", text(prompt, R.id.common_title_TV));
        assertEquals(View.GONE, prompt.findViewById(R.id.commonCancel_BT).getVisibility());
        assertOpens(prompt, R.id.commonFinish_BT, UncompletedPayActivity.class, orderId);
    }

    @Test
    public void updateDialogStartsTheDownloadWhichOffersTheInstall() throws Exception {
        // Against the server's update answer, installed version 3 gets a cancelable dialog,
        // version 1 a forced one and version 4 none.
        installedVersion(3);
        MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("发现新版本：下单提速 30%，请更新后使用", shadowOf(dialog).getMessage().toString());
        // The application has already started SocketService, so the list is cleared and the next
        // started service is the download.
        shadowOf(app).clearStartedServices();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());

        // The file named by the app_name extra in the disk files dir. It is deleted first, so the
        // length check at the end proves the download wrote it.
        File apk = new File(SDCardUtlis.getDiskFilesDir(app), download.getStringExtra("app_name"));
        apk.delete();
        // Runs DownloadService by hand with the intent the dialog sent (flags 0, startId 1),
        // because started services do not run here.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
        waitFor("the install screen", () -> shadowOf(service).peekNextStartedActivity() != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void forcedUpdateCannotBeCancelledAndNoUpdateShowsNothing() {
        // Version 1 forces the update: the dialog cannot be cancelled and its negative button is
        // gone.
        installedVersion(1);
        Robolectric.buildActivity(MainMapActivity.class).setup();
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Clears the recorded dialogs so the null check sees only what the second build shows.
        ShadowAlertDialog.reset();
        installedVersion(4);
        Robolectric.buildActivity(MainMapActivity.class).setup();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gatedButtonsAskForLoginAndEachButtonOpensItsScreen() throws Exception {
        // buttons and screens are parallel arrays. Index 4 (map_public_BT) opens
        // SendExpressActivity like index 2, but with isPublic true.
        int[] buttons = {R.id.map_personalCenter_IV, R.id.map_message_IV, R.id.send_express_BT, R.id.map_orderList_BT,
                R.id.map_public_BT, R.id.map_queryLogistics_BT, R.id.map_getPrice_BT};
        Class<?>[] screens = {PersonalCenterActivity.class, MessageCenterActivity.class, SendExpressActivity.class,
                OrderActivity.class, SendExpressActivity.class, QueryLogisticsActivity.class, EstimateActivity.class};
        MainMapActivity guest = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        settle();
        for (int i = 0; i < buttons.length; i++) {
            // As a guest, the first five buttons lead to the login screen. The last two open their
            // screens directly with code 1000.
            assertStarts(guest, buttons[i], i < 5 ? LoginRegisterActivity.class : screens[i], 1000);
        }
        login();
        MainMapActivity user = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        settle();
        for (int i = 0; i < buttons.length; i++) {
            // Once logged in, every button opens its own screen with code 1108, and only the
            // public button sets isPublic.
            Intent next = assertStarts(user, buttons[i], screens[i], 1108);
            assertEquals(i == 4, next.getBooleanExtra("isPublic", false));
        }
    }

    @Test
    public void socketServiceConnectsAndTheMinuteTickRestartsIt() {
        // The application starts SocketService on launch, so it is the first started service
        // recorded.
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        waitFor("the socket connection", () -> app.getSocket().connected());
        // Destroying the service disconnects the application's socket.
        service.destroy();
        waitFor("the socket to close", () -> !app.getSocket().connected());

        // The minute tick looks at the running services. With SocketService listed nothing is
        // started; with an empty list it is started again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SocketService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(manager).setServices(Collections.emptyList());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // stopping when the action resolves to no service goes by the class
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, SocketService.class));
        // The service component was removed just above, so the stop is checked by the class name
        // in the stopped intent.
        app.setSocketService(false);
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** A GPS fix in Xining with its address. */
    private void placeDevice() {
        // Both location permissions are granted, so the location client may read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        // Planted as the last known GPS location, which the screen reads at startup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("青海省");
        address.setLocality("西宁市");
        address.setSubLocality("城西区");
        // The location client's geocoder returns this one address for any point, which gives the
        // city title and the district.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    private void installedVersion(int versionCode) {
        // Changes the versionCode in the shadow package info; the update check compares the
        // server's answer against it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mapview)).getMap();
    }

    private static void assertCentre(Activity activity, double lat, double lng) {
        LatLng target = map(activity).getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lng, target.longitude, 1e-6);
    }

    /** Lets the server's answers arrive where nothing is to show. */
    private static void settle() {
        // A fixed 1.5 s of idling, with no condition to end it early.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown order prompt (popup_common), or null. */
    private static View popup(Activity activity) {
        // The popups are windows added to the activity's window manager. isShown skips ones that
        // are dismissed or hidden.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.common_title_TV) != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** Home comes back to the front and shows the prompt. */
    private static View prompt(ActivityController<MainMapActivity> home) {
        // The prompt check runs when home comes back to the front, so a pause and resume runs it
        // again after each state change.
        home.pause().resume();
        waitFor("the order prompt", () -> popup(home.get()) != null);
        return popup(home.get());
    }

    private void assertOpens(View prompt, int button, Class<?> screen, int orderId) {
        assertTrue(prompt.findViewById(button).performClick());
        // Read from the application's record of started activities rather than the activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getIntExtra("orderId", 0));
    }

    private static Intent assertStarts(Activity activity, int button, Class<?> screen, int code) {
        click(activity, button);
        Intent next = nextStarted(activity);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The login intent carries no code worth checking, so only other screens have their code
        // extra compared.
        if (screen != LoginRegisterActivity.class) {
            assertEquals(code, next.getIntExtra("code", 0));
        }
        return next;
    }
}
