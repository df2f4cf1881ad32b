/*
 * Lists four runtime permissions (camera, fine location, phone state and external storage write)
 * as rows, each with an icon, a name and a granted flag, plus a separate overlay row with its own
 * switch. Tapping a row hands that row's permission to PermissionsPresenterImpl, and the answer
 * comes back in onRequestPermissionsResult, which either rebuilds the rows or asks the presenter
 * for its missing-permission dialog. The overlay switch opens the system overlay settings screen
 * instead. onRestart rebuilds the rows and resyncs the switch, so changes made in system settings
 * show up on return.
 */
package pridania.user.view.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.PermissionsAdapter;
import pridania.user.model.bean.PermissionsInfo;
import pridania.user.presenter.PermissionsPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.wedget.SpaceItemDecoration;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 权限管理页面
 */
@ContentView(R.layout.activity_permissions)
@RequiresApi(api = Build.VERSION_CODES.M)
public class PermissionsActivity extends BaseActivity {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.permissions_floatView_LL)
    private LinearLayout floatViewLL;
    @ViewInject(R.id.permissions_RV)
    private RecyclerView recyclerView;
    @ViewInject(R.id.permissions_explain_TV)
    private TextView explainTV;
    /**
     * Backing list handed to the adapter; setPermissionsInfo clears and refills this same
     * instance, so the adapter never needs a new list.
     */
    private List<PermissionsInfo> permissionsInfos;
    private PermissionsAdapter adapter;
    private PermissionsPresenterImpl presenter;
    private int[] resId;
    private Switch statusSW;

    private String[] permissions; // 需要的权限
    private String[] permissionNames; // 权限名称

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "权限管理界面";
    }

    @Override
    protected void initVariable() {
        // Created first because setPermissionsInfo, called a few lines below, asks it for each
        // row's status.
        presenter = new PermissionsPresenterImpl(this);
        // resId, permissions and permissionNames are read by the same index, so the second entry
        // pairs the location icon, ACCESS_FINE_LOCATION and the second name in
        // R.array.permissionName; the string array needs at least four entries.
        resId = new int[]{
                R.mipmap.icon_jurisdiction_camer,
                R.mipmap.icon_jurisdiction_location,
                R.mipmap.icon_jurisdiction_telephone,
                R.mipmap.icon_jurisdiction_storage};
        permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
        permissionNames = getResources().getStringArray(R.array.permissionName);
        permissionsInfos = new ArrayList<>();
        // 设置项目详情
        setPermissionsInfo();
        // 初始化适配器
        adapter = new PermissionsAdapter(permissionsInfos);
        // 列表参数设置
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // 设置recyclerView固定大小
        recyclerView.setHasFixedSize(true);
        // 设置recyclerView的布局
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(1));
        // 设置适配器
        recyclerView.setAdapter(adapter);

        // Each tap passes only the tapped row's permission string to the presenter.
        adapter.setOnItemClickListener(new PermissionsAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, PermissionsInfo permissionsInfo) {
                if (permissionsInfo != null) {
                    presenter.requestPermissions(permissionsInfo.getPermission());
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setTitle("权限设置");
        // 设置右边按钮不可见
        tvRight.setVisibility(View.GONE);
        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24; with
        // @RequiresApi(M), the else branch covers API 23 and adds a hint to use the
        // more-permissions entry.
        if (SDK_INT > Build.VERSION_CODES.M) {
            explainTV.setText(Html.fromHtml("当前Android版本是 <font color=#ff0000>" + SDK_INT + "</font>",
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            explainTV.setText(Html.fromHtml("当前Android版本是 <font color=#ff0000>" + SDK_INT +
                    "</font>请点击<font color=#ff0000>更多权限</font>开启相关权限"));
        }
        addFloatViewLayout();
    }

    /**
     * 添加悬浮窗布局
     */
    private void addFloatViewLayout() {
        // Inflated without a parent, so the item's root layout attributes are not applied; addView
        // at the end gives it the container's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_permissions,null);
        ImageView iconIV = (ImageView) view.findViewById(R.id.permissions_itemIcon_IV);
        TextView nameTV = (TextView) view.findViewById(R.id.permissions_itemName_TV);
        statusSW = (Switch) view.findViewById(R.id.permissions_itemStatus_SW);

        iconIV.setImageResource(R.drawable.icon_jurisdiction_more);
        nameTV.setText("悬浮窗");
        // The starting state is the real overlay permission, not a stored value.
        statusSW.setChecked(Settings.canDrawOverlays(context));
        /**
         * Switch 开关监听
         */
        statusSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Settings open only when the switch disagrees with the real permission. Example:
                // permission off and the user turns the switch on, so true != false and the
                // settings screen opens. When onRestart later writes the real value back, the
                // callback (if any) sees equal values and does nothing.
                if (isChecked != Settings.canDrawOverlays(context)){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }

            }
        });

        // The overlay row goes into floatViewLL, outside the RecyclerView, so rebuilding
        // permissionsInfos never touches it.
        floatViewLL.addView(view);
    }

    /**
     * 设置权限信息
     */
    private void setPermissionsInfo() {
        permissionsInfos.clear();
        // Runs over permissions.length, so exactly four rows are built, in array order.
        for (int i = 0; i < permissions.length; i++) {
            PermissionsInfo permissionsInfo = new PermissionsInfo();
            permissionsInfo.setResId(resId[i]);
            permissionsInfo.setName(permissionNames[i]);
            permissionsInfo.setPermission(permissions[i]);
            // A row counts as on when the presenter's lacksPermission returns false for its
            // permission.
            permissionsInfo.setStatus(!presenter.lacksPermission(permissions[i]));
            permissionsInfos.add(permissionsInfo);
        }

    }

    /**
     * 更新权限设置
     */
    private void updatePermissionsInfo() {
        setPermissionsInfo();
        // Every row object is replaced, so the whole list is redrawn rather than single items.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity returns from being stopped, for example after the
        // system settings screen, where either kind of permission may have changed.
        updatePermissionsInfo();
        // setChecked fires the listener only if the value changes, and then isChecked already
        // equals canDrawOverlays, so no settings screen is reopened.
        statusSW.setChecked(Settings.canDrawOverlays(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void myOnClick(View v) {
        super.myOnClick(v);
        switch (v.getId()) {
            case R.id.permissions_more_TV:
                // 打开应用设置界面
                presenter.startAppSettings();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.e(TAG, "用户权限处理,回调\t" + requestCode + "\t权限数=" + permissions.length + "\t" +
                grantResults.length);
        // grantResults is indexed with permissions.length; the platform passes both arrays with
        // the same length.
        for (int i = 0; i < permissions.length; i++) {
            Log.e(TAG, grantResults[i] + "\t" + !presenter.lacksPermission(permissions[i]) + "\t权限=" +
                    permissions[i]);
            Log.e(TAG, "直接检查\t" + ContextCompat.checkSelfPermission(context, permissions[i]));
        }
        // Only a denied result for the presenter's own request code goes to the dialog; any other
        // code, or all granted, falls through to rebuilding the rows.
        if (requestCode == PermissionsPresenterImpl.PERMISSION_REQUEST_CODE &&
                !presenter.hasAllPermissionsGranted(grantResults) ) {
            // shouldShowRequestPermissionRationale returns false once the user chose not to be
            // asked again, so the toast only fires in that case; just the first permission of the
            // result is checked.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                Toast.showLong(context, "你设置了不再提示！");
            }
            presenter.showMissingPermissionDialog();
        } else {
            // 更新信息
            updatePermissionsInfo();
        }

    }
}
