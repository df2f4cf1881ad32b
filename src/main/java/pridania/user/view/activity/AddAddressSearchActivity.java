/*
 * Lets the user refine an address by typing a detail string and picking from server suggestions,
 * then hands the edited AddressInfo back to the caller. The AddressInfo from the "addressInfo"
 * extra is shared state. Each search overwrites its detail, zeroes its coordinates and sends it
 * through AddressModel.searchAddress. Picking a suggestion puts the suggestion's coordinates back.
 * Typing feeds the TextWatcher, which starts searches whose results replace the adapter's list.
 * The confirm button copies the final text into the AddressInfo and returns it as the activity
 * result.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.AddressSearchAdapter;
import pridania.user.model.AddressModel;
import pridania.user.model.bean.AddressInfo;
import pridania.user.model.bean.AddressSearchInfo;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_address_search)
public class AddAddressSearchActivity extends BaseActivity {

    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.search_addressDetail_ET)
    private EditText addressDetailET;
    @ViewInject(R.id.searchAddress_RV)
    private RecyclerView searchAddressRV;
    @ViewInject(R.id.searchAddress_SRL)
    private SwipeRefreshLayout refreshLayout;
    private AddressModel addressModel;
    private AddressInfo addressInfo;
    /**
     * Backs the adapter by reference: it is cleared and refilled in place and never reassigned, so
     * notifyDataSetChanged sees the new items.
     */
    private List<AddressSearchInfo> searchInfos;
    private AddressSearchAdapter adapter;
    private String searchDetail;
    /**
     * Sent as the page to searchAddress; it stays 0 until a pull-to-refresh sets it to 1, and
     * nothing else changes it.
     */
    private int currentPage;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "地址联想界面";
        context = this;
    }

    @Override
    protected void initVariable() {
        addressModel = new AddressModel();
        searchInfos = new ArrayList<>();
        adapter = new AddressSearchAdapter(searchInfos);

        addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressInfo");

        addressDetailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchDetail = s.toString().trim();
                // Searches only once the trimmed text has at least two characters; e.g. "a" is
                // ignored while "ab" sends a request.
                if (searchDetail.length() > 1) {
                    searchAddress();
                }
            }
        });

        searchAddressRV.setHasFixedSize(true);
        searchAddressRV.setLayoutManager(new LinearLayoutManager(this));
        searchAddressRV.setAdapter(adapter);
        adapter.setOnItemClickListener(new AddressSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AddressSearchInfo searchInfo) {
                // setText runs afterTextChanged synchronously, and the search it starts zeroes the
                // coordinates, so the chosen latitude and longitude must be set after setText or
                // they would be lost.
                addressDetailET.setText(searchInfo.getAddress());
                addressInfo.setLat(searchInfo.getLat());
                addressInfo.setLng(searchInfo.getLng());
            }
        });

        refreshLayout.setColorSchemeResources(R.color.yellow, R.color.colorIcon, R.color.colorButton, R.color.colorHintOrange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses the last trimmed text and forces page 1.
                currentPage = 1;
                searchAddress();
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("地址详情");
        tvRight.setText("确认");

        // The listener is already attached, so a prefilled detail of two or more characters starts
        // a search right away; the saved coordinates are kept through it. Requires the
        // "addressInfo" extra to be present.
        double lat = addressInfo.getLat(), lng = addressInfo.getLng();
        addressDetailET.setText(addressInfo.getAddress_detail());
        addressInfo.setLat(lat);
        addressInfo.setLng(lng);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void myOnClick(View view) {
        switch (view.getId()) {
            case R.id.tvRight:
                Intent intent = new Intent();
                // The result holds the text as finally shown, which can differ from the last
                // searched detail. Its coordinates come from the last picked suggestion or the
                // saved values, and they are 0.0 if a search ran after the last pick.
                addressInfo.setAddress_detail(addressDetailET.getText().toString().trim());
                intent.putExtra("addressInfo", addressInfo);
                Log.e(TAG, GsonUtils.getInstance().toJson(addressInfo));
                // The caller's REQUEST_CODE extra, default 0, doubles as the result code.
                setResult(getIntent().getIntExtra("REQUEST_CODE", 0), intent);
                finish();
                break;
            default:
                super.myOnClick(view);
                break;
        }

    }

    private void searchAddress(){
        // Coordinates are cleared before every search so a typed address doesn't keep the position
        // of an earlier one; the request carries the current page and the detail text inside the
        // AddressInfo.
        addressInfo.setLat(0.0);
        addressInfo.setLng(0.0);
        addressInfo.setAddress_detail(searchDetail);
        addressModel.searchAddress(currentPage, addressInfo, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                Type type = new TypeToken<ArrayList<AddressSearchInfo>>(){}.getType();
                JSONArray jsonArray = httpResponseBean.getJsonArray();
                // A missing array is parsed as an empty string; a null or empty list leaves the
                // previous suggestions on screen instead of clearing them.
                List<AddressSearchInfo> infoList = GsonUtils.getInstance().fromJson(jsonArray == null ? "": jsonArray.toString(), type);
                if (infoList != null && infoList.size() > 0){
                    searchInfos.clear();
                    searchInfos.addAll(infoList);
                    adapter.notifyDataSetChanged();
                }
                // Both callbacks stop the spinner, since a pull-to-refresh may have started it.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean responseBean) {
                // Failures without a message give no feedback.
                if (!TextUtils.isEmpty(message)) {
                    Toast.showShort(context, message);
                }

                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
