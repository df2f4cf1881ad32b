/*
 * Creates or edits a sender or receiver address and hands the result back to the calling screen.
 * getIntentData reads the mode flags and any existing record from the intent. Two objects are
 * filled side by side: addAddress, which is sent to the presenter for a new address, and
 * addressInfo, which is edited in place or returned to the caller. The region popup, the AMap
 * location (started in onResume and stopped in onPause, only while adding a sender address),
 * clipboard recognition and the search screen each write region IDs, text and coordinates into
 * both objects. Saving checks the phone number, then calls the presenter's addAddress or
 * updateAddress. The success callbacks put addressInfo with isEdit and isSend into the result and
 * finish, and error code 1000 leads to showOutLogin.
 */
package pridania.user.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.util.List;

import pridania.user.MyApplication;
import pridania.user.R;
import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.OrderAddress;
import pridania.user.model.bean.region.AreaBean;
import pridania.user.model.bean.region.CityBean;
import pridania.user.model.bean.region.ProvinceBean;
import pridania.user.presenter.AddressAddDelPresenterIMpl;
import pridania.user.utils.LocationUtils;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.utils.ValidateUtils;
import pridania.user.utils.database.DatabaseHelper;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.wedget.RegionPopupWindow;
import pridania.user.view.AddAddressView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends BaseActivity
        implements AddAddressView {

    // 添加地址界面的业务逻辑类
    private AddressAddDelPresenterIMpl addAddressPresenter;

    // 选择地区的封装类
    private RegionPopupWindow regionPopupWindow;

    /**
     * Built on the first back press that finds input and reused after that; the title, message and
     * both buttons are set again before each show.
     */
    private AlertDialog.Builder dialog;

    // 高德定位信息
    private AMapLocation aMapLocation;

    // 是否编辑地址
    private boolean isEdit;

    // 是否为发件地址
    private boolean isSend;

    /**
     * Default-address flag that is saved with the record: 1 for default, 0 otherwise. Both the
     * Switch listener and the addressEefault_TV toggle write it, so the last one used decides. It
     * starts at 0.
     */
    private int use;

    // 返回给上级界面的地址信息
    private AddressInfo addressInfo;

    // 添加地址信息时的值
    private OrderAddress addAddress;

    // 收件人姓名
    @ViewInject(R.id.editAddress_name_ET)
    private EditText nameET;

    // 手机号码
    @ViewInject(R.id.editAddress_tel_ET)
    private EditText telET;

    // 状态按钮
    @ViewInject(R.id.addressEefault_TV)
    private TextView addressEefaultTV;
    @ViewInject(R.id.addressEefault_SW)
    private Switch defaultAddress;

    // 粘贴板输入框
    @ViewInject(R.id.editAddress_clipboard_ET)
    private EditText clipboardET;

    // 所在地区
    @ViewInject(R.id.editAddress_addressInfo_TV)
    private EditText addressInfoTV;

    // 详细地址
    @ViewInject(R.id.editAddress_addressDetail_TV)
    private EditText addressDetailTV;

    // 详细地址选择按钮
    @ViewInject(R.id.editAddress_addressDetail_IV)
    private ImageView addressDetailIV;

    // 定位
    @ViewInject(R.id.editAddress_location_IV)
    private ImageView locationIV;

    // 保存按钮
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "添加地址界面";
    }

    @Override
    protected void initVariable() {
        // 获取高德定位信息
        aMapLocation = MyApplication.getLocationAMapInstance().getLocationAMap();
        // addAddress must exist before getIntentData runs below, because the edit branch there
        // copies region fields into it.
        addAddressPresenter = new AddressAddDelPresenterIMpl(this);
        addAddress = new OrderAddress();

        // Registered before getIntentData, so the setChecked call there also sets use. For
        // example, an edited record with getUse() == 1 turns the switch on and the listener sets
        // use = 1. A record with 0 leaves the switch unchanged, the listener does not fire, and
        // use stays 0.
        defaultAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                use = isChecked ? 1 : 0;
            }
        });

        getIntentData();

        telET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
        // With no key listener the region field cannot be typed in. Its text comes only from the
        // region popup, the location fill or clipboard recognition, and a click on it opens the
        // popup.
        addressInfoTV.setKeyListener(null);
        addressInfoTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 将输入法最小化
                if (hasFocus) hideSoftInputFromWindow(v);
            }
        });
        if (isSend) {
            // For sender addresses the detail text also cannot be typed. It is filled by the
            // location fill, recognition or the result from AddAddressSearchActivity, which also
            // supplies lat/lng.
            addressDetailTV.setKeyListener(null);
        }
        addressDetailTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 将输入法最小化
                if (hasFocus && isSend) hideSoftInputFromWindow(v);
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));

        // 设置标题
        setTitle(isSend ? "添加寄件地址" : "添加收件地址");

        // 设置保存
        tvRight.setText("保存");

        // 地址信息不为空且是编辑状态时
        if (addressInfo != null && isEdit) {
            setTitle(isSend ? "编辑寄件地址" : "编辑收件地址");
            nameET.setText(addressInfo.getName());
            telET.setText(addressInfo.getTel());
            addressInfoTV.setText(addressInfo.getAddress_info());
            addressDetailTV.setText(addressInfo.getAddress_detail());

            // An edited record with no type gets one from the mode, so it keeps its send or
            // receive type when saved.
            if (TextUtils.isEmpty(addressInfo.getType())) {
                addressInfo.setType(isSend ? "send" : "receive");
            }
        }

        // A new record's type comes from the mode alone, "send" or "receive".
        addAddress.setType(isSend ? "send" : "receive");

        if (isSend) {
            locationIV.setImageResource(R.drawable.icon_location);
        }

        // 只有寄件才能选择详细地址
        addressDetailIV.setVisibility(isSend ? View.VISIBLE : View.GONE);

        // 检查定位权限
        getLocationPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked, so any returned intent with data replaces
        // addressInfo with its "addressInfo" extra. The search result's coordinates are copied
        // into addAddress so that a new address is saved with them.
        if (data != null) {
            addressInfo = (AddressInfo) data.getSerializableExtra("addressInfo");
            Log.e(TAG, GsonUtils.getInstance().toJson(addressInfo));
            addressDetailTV.setText(addressInfo.getAddress_detail());
            addAddress.setLat(addressInfo.getLat());
            addAddress.setLng(addressInfo.getLng());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location runs only while a new sender address is being added, and onPause stops it under
        // the same condition.
        if (isSend && !isEdit) { // 添加寄件地址时才定位
            MyApplication.getLocationAMapInstance().startLocation();
            // With no fix cached from initVariable, it asks again. It fills the form only when
            // there is a fix and nothing has been filled yet; otherwise it only creates the region
            // popup ahead of time.
            if (aMapLocation == null) {
                aMapLocation = MyApplication.getLocationAMapInstance().getLocationAMap();
                if (addressInfo == null && aMapLocation != null) {
                    setLocationAddressInfo();
                } else {
                    if (regionPopupWindow == null) {
                        regionPopupWindow = new RegionPopupWindow(this);
                    }
                }
            } else {
                // A cached fix fills the form only on a successful result and only while
                // addressInfo is still null, so once the form is filled, later resumes do not
                // overwrite it.
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS && addressInfo == null) {
                    setLocationAddressInfo();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isSend && !isEdit) { // 添加寄件地址时才定位
            MyApplication.getLocationAMapInstance().stopLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // isInputEmpty is true only when all four fields are empty; then back exits at once. In edit
        // mode the prefilled fields always trigger this prompt.
        if (!isInputEmpty()) {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(this);
            }

            dialog.setTitle("退出后您输入的内容将丢失");
            dialog.setMessage("是否继续退出?");

            dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void myOnClick(View view) {
        switch (view.getId()) {
            case R.id.editAddress_addressInfo_TV:
                initRegionPopupWindow(); // 选择所在地区

                changeBackgroundAlpha(this, 0.6F); // 设置窗口背景透明度

                break;
            case R.id.editAddress_location_IV: // 选择定位地址
                setLocationAddressInfo();
                break;
            case R.id.editAddress_addressDetail_TV:
            case R.id.editAddress_addressDetail_IV: // 定位详细信息
                if (isSend) { // 只有寄件地址才可以进行详细地址选择
                    // The product is nonzero only when both province and city IDs are set. For
                    // example, province 11 and city 0 give 0 and show the "choose a region" toast.
                    // Request code 111 is not matched in onActivityResult.
                    if (addAddress.getProvince() * addAddress.getCity() != 0) {
                        startActivityForResult(new Intent(context, AddAddressSearchActivity.class)
                                .putExtra("addressInfo", addressInfo), 111);
                    } else {
                        Toast.showShort(context, "请选择所在区域");
                    }
                }
                break;
            case R.id.addressEefault_TV:
                // Toggles the selection of the text-style default button and derives use from it,
                // independently of the Switch.
                addressEefaultTV.setSelected(!addressEefaultTV.isSelected());
                use = addressEefaultTV.isSelected() ? 1 : 0;
                break;
            case R.id.editAddress_clipboard_BT:

                // The presenter parses the pasted text and answers through
                // recognitionAddressSuccess or recognitionAddressFail.
                addAddressPresenter.recognitionAddress(clipboardET.getText().toString());

                break;
            case R.id.tvRight: // 保存
                // The phone number is the only field this method checks before saving.
                if (!ValidateUtils.isMobileNO(telET.getText().toString().trim())) {
                    Toast.showShort(context, "手机号码错误！");
                    return;
                }

                // In edit mode the region fields come from addAddress. getIntentData seeded them
                // from the original record, so a region the user did not change is kept.
                if (isEdit) {
                    addressInfo.setName(nameET.getText().toString().trim());
                    addressInfo.setTel(telET.getText().toString().trim());
                    addressInfo.setAddress_detail(addressDetailTV.getText().toString().trim());
                    addressInfo.setAddress_info(addAddress.getAddress_info());
                    addressInfo.setProvince(addAddress.getProvince());
                    addressInfo.setCity(addAddress.getCity());
                    addressInfo.setArea(addAddress.getArea());
                    addressInfo.setUse(use);

                    addAddressPresenter.updateAddress(this, addressInfo);
                } else {
                    // Region IDs, region text, type and coordinates are already in addAddress from
                    // the earlier steps; only the typed fields and use are added here.
                    addAddress.setName(nameET.getText().toString().trim());
                    addAddress.setTel(telET.getText().toString().trim());
                    addAddress.setAddress_detail(addressDetailTV.getText().toString().trim());
                    addAddress.setUse(use);

                    addAddressPresenter.addAddress(this, addAddress);
                }
                break;
            default:
                super.myOnClick(view);
                break;
        }
    }

    @Override
    public void addAddressSuccess(AddressInfo addressInfo) { // 地址添加成功，并返回一个以坐标和地址ID的实体类
        Toast.showShort(context, "添加地址成功");

        // 添加成功后返回给上级界面
        this.addressInfo.setName(nameET.getText().toString().trim());
        this.addressInfo.setTel(telET.getText().toString().trim());
        this.addressInfo.setAddress_detail(addressDetailTV.getText().toString().trim());
        this.addressInfo.setUse(use);
        this.addressInfo.setId(addressInfo.getId());
        this.addressInfo.setLng(addressInfo.getLng());
        this.addressInfo.setLat(addressInfo.getLat());

        Intent intent = new Intent();
        intent.putExtra("addressInfo", this.addressInfo);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("isSend", isSend);
        // The result code is the caller's "REQUEST_CODE" intent extra, 0 if absent, rather than
        // RESULT_OK.
        setResult(getIntent().getIntExtra("REQUEST_CODE", 0), intent);
        finish();
    }

    @Override
    public void addAddressFail(String errorMsg, int errorCode) {
        switch (errorCode) {
            // Code 1000 is handled by showOutLogin; every other code shows the server message.
            case 1000:
                showOutLogin();
                break;
            default:
                Toast.showLong(context, errorMsg);
                break;
        }
    }

    @Override
    public void updateAddressSuccess() { // 更新地址成功
        Intent intent = new Intent();
        intent.putExtra("addressInfo", addressInfo);
        intent.putExtra("isEdit", isEdit);
        intent.putExtra("isSend", isSend);
        setResult(getIntent().getIntExtra("REQUEST_CODE", 0), intent);
        finish();
    }

    @Override
    public void updateAddressFail(String errorMsg, int errorCode) {
        // Same error split as addAddressFail: 1000 calls showOutLogin, anything else is shown as a
        // toast.
        if (errorCode == 1000) {
            showOutLogin();
        } else {
            Toast.showLong(context, errorMsg);
        }
    }

    @Override
    public void recognitionAddressSuccess(AddressInfo addressInfo) {
        // 更新地址信息
        if (this.addressInfo == null) this.addressInfo = addressInfo;

        // 在界面和数据中填充信息
        nameET.setText(addressInfo.getName());
        telET.setText(addressInfo.getTel());
        addressInfoTV.setText(addressInfo.getAddress_info());
        addressDetailTV.setText(addressInfo.getAddress_detail());

        // Recognised region IDs go into addAddress (saved) and addressInfo (given back).
        addAddress.setProvince(addressInfo.getProvince());
        addAddress.setCity(addressInfo.getCity());
        addAddress.setArea(addressInfo.getArea());
        addAddress.setAddress_info(addressInfo.getAddress_info());
        this.addressInfo.setProvince(addressInfo.getProvince());
        this.addressInfo.setCity(addressInfo.getCity());
        this.addressInfo.setArea(addressInfo.getArea());

        this.addressInfo.setAddress_detail(addressInfo.getAddress_detail());
        this.addressInfo.setAddress_info(addressInfo.getAddress_info());
    }

    @Override
    public void recognitionAddressFail(String errorMsg, int errorCode) {
        // Empty messages are dropped so a failed recognition can fail silently.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.showLong(context, errorMsg);
        }
    }

    public void getIntentData() {
        // Both flags default to false, so a plain launch adds a receiver address.
        isSend = getIntent().getBooleanExtra("isSend", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressInfo");

        // Only in edit mode with a record are the default flag and the region seeded; the text
        // fields are filled later in initLayout.
        if (isEdit && addressInfo != null) {
            defaultAddress.setChecked(addressInfo.getUse() == 1);
            // 选择按钮
            addressEefaultTV.setSelected(addressInfo.getUse() == 1);
            // 更新地址默认信息
            addAddress.setAddress_info(addressInfo.getAddress_info());
            addAddress.setProvince(addressInfo.getProvince());
            addAddress.setCity(addressInfo.getCity());
            addAddress.setArea(addressInfo.getArea());
        }
    }

    /**
     * 设置窗口背景透明度
     */
    private void changeBackgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // 0.6 dims the window behind the region popup, and the popup's dismiss listener restores
        // 1.0.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.region_Save_BT:
                // getCheckData returns the OrderAddress with the chosen region filled in.
                // addressInfo is created here if no earlier step made it.
                addAddress = regionPopupWindow.getCheckData(addAddress);

                addressInfoTV.setText(addAddress.getAddress_info());
                if (addressInfo == null) addressInfo = new AddressInfo();
                addressInfo.setProvince(addAddress.getProvince());
                addressInfo.setCity(addAddress.getCity());
                addressInfo.setArea(addAddress.getArea());
                addressInfo.setAddress_info(addAddress.getAddress_info());
                // 保存后同样关闭弹窗
            case R.id.region_Cancel_BT:
                regionPopupWindow.dismiss();
                break;
        }
    }

    private void initRegionPopupWindow() {
        // 实例化选择地区弹窗类
        if (regionPopupWindow == null) {
            regionPopupWindow = new RegionPopupWindow(this);
        }

        // 显示弹窗
        regionPopupWindow.showAtLocation(addressInfoTV, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The activity is passed as the item click listener, so the popup's save and cancel
        // buttons reach onClick above.
        regionPopupWindow.setItemListener(this, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeBackgroundAlpha(AddAddressActivity.this, 1F); // 设置窗口背景透明度
            }
        });
    }

    /**
     * 设置高德返回的数据
     */
    private void setLocationAddressInfo() {
        // Creates addressInfo first so that the result for the caller always has an object to
        // fill, even when there is no location fix.
        if (addressInfo == null) addressInfo = new AddressInfo();

        // 获取地址信息数据
        if (aMapLocation == null) {
            aMapLocation = MyApplication.getLocationAMapInstance().getLocationAMap();
        }
        // Without any fix yet there is nothing to fill in.
        if (aMapLocation == null) return;

        // 获取地址信息
        String address = LocationUtils.getAddress(aMapLocation);
        addressInfoTV.setText(StringUtils.isEmpty(address) ? "" : address);

        // The detail text is street, street number and AOI name joined with no separators; only a
        // null or empty street is turned into "".
        StringBuffer sb = new StringBuffer(StringUtils.isEmpty(aMapLocation.getStreet()) ? "" : aMapLocation.getStreet());
        sb.append(aMapLocation.getStreetNum()).append(aMapLocation.getAoiName());
        String addressDetail = sb.toString();
        // 设置文本值
        addressDetailTV.setText(addressDetail);

        // 获取表对象数据
        List<ProvinceBean> provinces = (List<ProvinceBean>) DatabaseHelper.findAll(ProvinceBean.class);
        List<CityBean> cities = (List<CityBean>) DatabaseHelper.findAll(CityBean.class);
        List<AreaBean> areas = (List<AreaBean>) DatabaseHelper.findAll(AreaBean.class);

        // 按定位的省、市、区名称查找对应的ID
        int provinceId = 0, cityId = 0, areaId = 0;
        // The search is nested: the province by name, then a city with that province as father and
        // a matching name, then an area under that city with a matching name. Each level stops at
        // its first match. Once the province matches, the outer loop ends even if no city was
        // found.
        for (ProvinceBean province : provinces) {
            if (province.getProvinceName().equals(aMapLocation.getProvince())) {
                provinceId = province.getProvinceId();
                for (CityBean city : cities) {
                    if (city.getFatherId() == provinceId && city.getCityName().equals(aMapLocation.getCity())) {
                        cityId = city.getCityId();
                        for (AreaBean area : areas) {
                            if (cityId == area.getFatherId() && area.getAreaName().equals(aMapLocation.getDistrict())) {
                                areaId = area.getAreaId();
                                break;
                            } else {
                                continue;
                            }
                        }
                        break;
                    } else {
                        continue;
                    }
                }
                break;
            } else {
                continue;
            }
        }

        // The IDs are stored only if all three were found. For example, a matched province and
        // city with no district match give areaId 0, so the product is 0 and earlier IDs are left
        // as they were, while the text fields below are still set.
        if (provinceId * cityId * areaId != 0) {
            addAddress.setProvince(provinceId);
            addAddress.setCity(cityId);
            addAddress.setArea(areaId);
            // 赋值给上级界面的返回值
            addressInfo.setProvince(provinceId);
            addressInfo.setCity(cityId);
            addressInfo.setArea(areaId);
        }

        addAddress.setAddress_info(address);
        // 赋值给上级界面的返回值
        addressInfo.setAddress_detail(addressDetail);
        addressInfo.setAddress_info(address);
    }

    /**
     * 检测数据是否修改过，如果有则退出前需要提示
     *
     * @return boolean ： true 未修改过
     */
    private boolean isInputEmpty() {
        // Returns true only if all four fields are blank after trimming; any one non-blank field
        // triggers the exit prompt.
        return (TextUtils.isEmpty(nameET.getText().toString().trim()) &&
                TextUtils.isEmpty(telET.getText().toString().trim()) &&
                TextUtils.isEmpty(addressInfoTV.getText().toString().trim()) &&
                TextUtils.isEmpty(addressDetailTV.getText().toString().trim())
        );
    }

    /**
     * 将输入法最小化
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow(View view) {
        //获取InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The keyboard is hidden for both the focused view's window and the decor view. Setting
        // SOFT_INPUT_STATE_HIDDEN also keeps it hidden when the window next gains focus.
        Log.e(TAG, "" + imm.isActive());
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Log.e(TAG, "" + imm.isActive());
    }
}
