/*
 * Robolectric tests for the region tables, the address book list, and the add/edit address form,
 * including the region picker, location fill, text recognition and detail search. Addresses are
 * created directly on the server with save, then read back through the screens. The list and form
 * are opened with isSend and REQUEST_CODE extras, and results are read from the shadow activity.
 */
package pridania.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.region.AreaBean;
import pridania.user.model.bean.region.CityBean;
import pridania.user.model.bean.region.ProvinceBean;
import pridania.user.presenter.AddressAreaPresenterIMpl;
import pridania.user.utils.Log;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.wedget.wheel.WheelView;
import pridania.user.view.activity.AddAddressActivity;
import pridania.user.view.activity.AddAddressSearchActivity;
import pridania.user.view.activity.AddressListActivity;
import pridania.user.view.activity.StartupActivity;

/** Issue 6: region tables, the address book, adding and editing an address. */
public class AddressTest extends AppTestCase {
    /**
     * Passed to the list and form as the REQUEST_CODE extra; the list returns it as its result
     * code when an address is picked.
     */
    private static final int REQUEST_CODE = 344865;

    @Test
    public void regionTablesAreFilledOnFirstStartAndNotFetchedAgain() throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Waits until the area table is no longer null, which means the region download has been
        // stored.
        waitFor("the region tables", () -> DatabaseHelper.findAll(AreaBean.class) != null);
        // The ids nest by appending two digits: province 19, then its city 1902, then that city's
        // district 190203.
        assertEquals("广东省", find(ProvinceBean.class, 19).getProvinceName());
        assertEquals(19, find(CityBean.class, 1902).getFatherId());
        assertEquals("南山区", find(AreaBean.class, 190203).getAreaName());

        Log.setIsDebug(true); // HttpRequestUtils logs every request it sends
        try {
            ShadowLog.clear();
            // A second call must not hit the network. The sleep and the looper wait give any
            // request time to be sent and logged before the logs are scanned.
            activity.getAddressArea();
            Thread.sleep(500);
            waitFor("the looper", () -> true);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains("/addressArea/all"));
            }
        } finally {
            Log.setIsDebug(false);
        }
    }

    @Test
    public void addressBookShowsEmptyStateRefreshesAndReturnsThePick() throws Exception {
        login();
        Activity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.address_LL).getVisibility());

        // The list is opened with isSend true, so only the "send" address appears and the
        // "receive" one does not, giving a count of 1.
        save("李四", "receive", 0);
        int mine = save("张三", "send", 0);
        pull(list.findViewById(R.id.address_list_SRL));
        waitFor("the refreshed list", () -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.address_LL).getVisibility());

        // Tapping an entry finishes the list, with REQUEST_CODE as the result code and the picked
        // address plus isSend in the result.
        row(list, 0).findViewById(R.id.address_brief_LL).performClick();
        assertTrue(list.isFinishing());
        assertEquals(REQUEST_CODE, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(mine, ((AddressInfo) result.getSerializableExtra("addressInfo")).getId());
        assertTrue(result.getBooleanExtra("isSend", false));
    }

    @Test
    public void manageCopiesDeletesAndEditsEntries() throws Exception {
        login();
        save("王五", "send", 0);
        int second = save("赵六", "send", 0);
        Activity list = openList();
        waitFor("the list", () -> rows(list).getAdapter().getItemCount() == 2);
        // tvRight switches the list into manage mode, which shows the copy, edit and delete
        // controls on each row.
        click(list, R.id.tvRight);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.editAddress_LL).getVisibility());

        // Row 0 is 赵六, the later save, so the newest entry is listed first. The copied text starts
        // with name, phone and region.
        row(list, 0).findViewById(R.id.copyAddress_BT).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("赵六 13800138000 广东省 深圳市 南山区"));

        row(list, 0).findViewById(R.id.editAddress_BT).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(second, ((AddressInfo) edit.getSerializableExtra("addressInfo")).getId());

        // Deleting needs confirmation in the popup. Row 1 is 王五, so 赵六 is what remains.
        row(list, 1).findViewById(R.id.delAddress_BT).performClick();
        PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        prompt.getContentView().findViewById(R.id.commonFinish_BT).performClick();
        waitFor("the deletion", () -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals("赵六", ((TextView) row(list, 0).findViewById(R.id.contactName_TV)).getText().toString());

        // The edit intent captured above is reused to open the form prefilled with 赵六.
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        assertEquals("赵六", text(form, R.id.editAddress_name_ET));
        type(form, R.id.editAddress_name_ET, "赵七");
        click(form, R.id.tvRight);
        waitFor("the update", form::isFinishing);
        assertEquals("赵七", ((AddressInfo) shadowOf(form).getResultIntent().getSerializableExtra("addressInfo")).getName());
    }

    @Test
    public void regionPickerAndDefaultSwitchSaveANewAddress() throws Exception {
        login();
        regions();
        ProvinceBean noCities = new ProvinceBean(); // a province the table holds no cities for
        noCities.setProvinceId(99);
        noCities.setProvinceName("台湾省");
        DatabaseHelper.saveDbManager(noCities);
        AddAddressActivity form = openForm(false);
        click(form, R.id.editAddress_addressInfo_TV);
        ((WheelView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.region_Province_WV)).setCurrentItem(31);
        type(form, R.id.editAddress_name_ET, "孙八");
        type(form, R.id.editAddress_tel_ET, "13800138000");
        type(form, R.id.editAddress_addressDetail_TV, "科技园路1号");
        // District position 2 is 南山区, id 190203.
        pickShenzhen(form, 2);
        assertEquals("广东省,深圳市,南山区", text(form, R.id.editAddress_addressInfo_TV));
        ((Switch) form.findViewById(R.id.addressEefault_SW)).setChecked(true);

        AddressInfo saved = submit(form);
        assertEquals(190203, saved.getArea());
        assertEquals("科技园路1号", saved.getAddress_detail());
        // With the default switch on, use is 1 both in the returned address and in the server's
        // list.
        assertEquals(1, saved.getUse());
        // data queries the server directly, bypassing the screens.
        JsonObject listed = data("/address/list", "type", "receive", "page", 1).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(1, listed.get("use").getAsInt());
    }

    @Test
    public void myLocationFillsRegionMatchedByName() throws Exception {
        login();
        regions();
        // Location permission, a last-known GPS fix and a fixed geocoder answer give the form an
        // address to fill in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setThoroughfare("科苑路");
        address.setSubThoroughfare("15号");
        address.setFeatureName("科兴科学园");
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));

        AddAddressActivity form = openForm(true);
        click(form, R.id.editAddress_location_IV);
        assertEquals("广东省,深圳市,南山区", text(form, R.id.editAddress_addressInfo_TV));
        // The detail is built by joining thoroughfare, sub-thoroughfare and feature name.
        assertEquals("科苑路15号科兴科学园", text(form, R.id.editAddress_addressDetail_TV));
        type(form, R.id.editAddress_name_ET, "周九");
        type(form, R.id.editAddress_tel_ET, "13800138000");
        AddressInfo saved = submit(form);
        // The city and area ids come from matching the geocoded names against the region tables.
        assertEquals(1902, saved.getCity());
        assertEquals(190203, saved.getArea());
    }

    @Test
    public void recognisedTextFillsTheFormAndSaves() throws Exception {
        login();
        AddAddressActivity form = openForm(false);
        // A single line holding name, phone, region and street is split by the recognition into
        // the separate fields.
        type(form, R.id.editAddress_clipboard_ET, "吴十 13912345678 广东省深圳市南山区科技园路1号");
        click(form, R.id.editAddress_clipboard_BT);
        waitFor("the recognition", () -> !text(form, R.id.editAddress_name_ET).isEmpty());
        assertEquals("13912345678", text(form, R.id.editAddress_tel_ET));
        assertEquals("广东省,深圳市,南山区", text(form, R.id.editAddress_addressInfo_TV));
        assertEquals("科技园路1号", text(form, R.id.editAddress_addressDetail_TV));

        AddressInfo saved = submit(form);
        assertEquals(19, saved.getProvince());
        assertEquals(190203, saved.getArea());
    }

    @Test
    public void detailSuggestionReturnsTheDetailWithCoordinates() throws Exception {
        login();
        regions();
        // The saved address has latitude 22.5, which the suggestion is expected to carry back.
        save("郑一", "send", 22.5);
        AddAddressActivity form = openForm(true);
        pickShenzhen(form, 0);
        click(form, R.id.editAddress_addressDetail_IV);
        // The detail icon starts the search screen for a result; that intent is reused to build it
        // and to return its answer.
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;

        AddAddressSearchActivity search = Robolectric.buildActivity(AddAddressSearchActivity.class, started).setup().get();
        type(search, R.id.search_addressDetail_ET, "科技园");
        RecyclerView suggestions = search.findViewById(R.id.searchAddress_RV);
        waitFor("the suggestions", () -> suggestions.getAdapter().getItemCount() > 0);
        row(suggestions, 0).performClick();
        click(search, R.id.tvRight);
        Intent picked = shadowOf(search).getResultIntent();
        AddressInfo info = (AddressInfo) picked.getSerializableExtra("addressInfo");
        assertEquals("科技园路1号", info.getAddress_detail());
        assertEquals(22.5, info.getLat(), 0.001);

        // Passing the search result back to the form fills the detail field.
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, picked);
        assertEquals("科技园路1号", text(form, R.id.editAddress_addressDetail_TV));
    }

    @Test
    public void detailScreenKeepsTheSavedCoordinatesWhenNothingIsPicked() {
        AddressInfo saved = new AddressInfo();
        saved.setAddress_detail("科技园路1号");
        saved.setLat(22.5);
        saved.setLng(113.9);
        Intent intent = new Intent(app, AddAddressSearchActivity.class).putExtra("addressInfo", saved);
        AddAddressSearchActivity search = Robolectric.buildActivity(AddAddressSearchActivity.class, intent).setup().get();
        // Confirming without choosing a suggestion returns the coordinates that were passed in.
        click(search, R.id.tvRight);
        AddressInfo info = (AddressInfo) shadowOf(search).getResultIntent().getSerializableExtra("addressInfo");
        assertEquals(22.5, info.getLat(), 0.001);
        assertEquals(113.9, info.getLng(), 0.001);
    }

    @Test
    public void badPhoneEmptyNameAndUnsavedBackAreRefusedOrAsked() throws Exception {
        login();
        AddAddressActivity form = openForm(false);
        // my location before any fix: nothing to fill in
        click(form, R.id.editAddress_location_IV);
        assertEquals("", text(form, R.id.editAddress_addressInfo_TV));
        type(form, R.id.editAddress_tel_ET, "12345");
        click(form, R.id.tvRight);
        // "12345" is refused locally with a toast before anything is sent.
        assertEquals("手机号码错误！", ShadowToast.getTextOfLatestToast());

        type(form, R.id.editAddress_tel_ET, "13800138000");
        click(form, R.id.tvRight);
        // A valid phone with an empty name is still refused, and the form stays open.
        waitFor("the refusal", () -> "请填写姓名和电话".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        form.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出后您输入的内容将丢失", shadowOf(ask).getTitle().toString());
        assertFalse(form.isFinishing());
        // The negative button discards the input and closes the form.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the exit", form::isFinishing);
    }

    // ------------------------------------------------------------------ helpers

    private AddressListActivity openList() {
        Intent intent = new Intent(app, AddressListActivity.class).putExtra("isSend", true).putExtra("REQUEST_CODE", REQUEST_CODE);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        // Returns only after the first load has stopped the refresh spinner, so tests start from a
        // settled list.
        waitFor("the address list", () -> !((SwipeRefreshLayout) list.findViewById(R.id.address_list_SRL)).isRefreshing());
        return list;
    }

    private AddAddressActivity openForm(boolean isSend) {
        Intent intent = new Intent(app, AddAddressActivity.class).putExtra("isSend", isSend).putExtra("REQUEST_CODE", REQUEST_CODE);
        return Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
    }

    /** Save, wait for the screen to close, and return the address it gives back. */
    private static AddressInfo submit(AddAddressActivity form) {
        click(form, R.id.tvRight);
        waitFor("the saved address", form::isFinishing);
        AddressInfo saved = (AddressInfo) shadowOf(form).getResultIntent().getSerializableExtra("addressInfo");
        // A positive id shows the server stored the address.
        assertTrue(saved.getId() > 0);
        return saved;
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.address_list_RV);
    }

    private static View row(Activity list, int position) {
        return row(rows(list), position);
    }

    /** The region picker: 广东省 (19th), 深圳市 (2nd), the district at that wheel position. */
    private void pickShenzhen(Activity form, int district) {
        click(form, R.id.editAddress_addressInfo_TV);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.region_Province_WV)).setCurrentItem(18);
        ((WheelView) popup.findViewById(R.id.region_City_WV)).setCurrentItem(1);
        ((WheelView) popup.findViewById(R.id.region_District_WV)).setCurrentItem(district);
        // Saving the picker writes the region text to editAddress_addressInfo_TV.
        popup.findViewById(R.id.region_Save_BT).performClick();
    }

    private static void regions() {
        // Fetches the region tables through the presenter and waits until the area table is
        // stored.
        new AddressAreaPresenterIMpl().getAddressArea();
        waitFor("the region tables", () -> DatabaseHelper.findAll(AreaBean.class) != null);
    }

    private static <T> T find(Class<T> type, int id) {
        return type.cast(DatabaseHelper.findById(type, id));
    }

    /** Set-up: an address of the user in 广东省 深圳市 南山区; its id. */
    private static int save(String name, String type, double lat) {
        // Every address uses the same phone and the 19/1902/190203 region; only name, type and
        // latitude vary. use 0 means the address is not the default.
        return data("/address/add", "name", name, "phone", "13800138000", "address", "科技园路1号", "province", 19,
                "city", 1902, "area", 190203, "use", 0, "lat", lat, "type", type).get("id").getAsInt();
    }
}
