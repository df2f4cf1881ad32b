/*
 * Shows the user's wallet transaction records in a list. initVariable wires a RecyclerView to an
 * adapter backed by moneyInfoList, then posts a single request for page 0 with the stored user id
 * and token. A successful, non-empty response replaces the list contents and refreshes the
 * adapter. A failure is ignored, so the list keeps what it had.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.adapter.MoneyAdapter;
import pridania.user.model.ApiUrl;
import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.MoneyInfo;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.utils.wedget.SpaceItemDecoration;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet_datils)
public class WalletDatilsActivity extends BaseActivity {
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    @ViewInject(R.id.wallet_datils_RV)
    private RecyclerView rv;

    private MoneyAdapter adapter;
    /**
     * Handed to the adapter as the same instance, so updates are made in place before notifying.
     */
    private List<MoneyInfo> moneyInfoList;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        context = this;
        TAG = "钱包明细界面";
    }

    @Override
    protected void initVariable() {
        moneyInfoList = new ArrayList<MoneyInfo>();
        adapter = new MoneyAdapter(moneyInfoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(layoutManager);
        // Adds a decoration with spacing value 1 between the rows.
        rv.addItemDecoration(new SpaceItemDecoration(1));
        rv.setAdapter(adapter);
        RequestParams params = new RequestParams(ApiUrl.WALLET_LOGS);
        params.addBodyParameter("user_id", AppSetting.getInstance().getString(Constant.USER_ID, ""));
        params.addBodyParameter("token", AppSetting.getInstance().getString(Constant.USER_TOEKN, ""));
        // Only page 0 is requested; this screen never loads further pages.
        params.addBodyParameter("page", String.valueOf(0));
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {
                    @Override
                    public void requestSuccess(HttpResponseBean responseBean) {
                        Type type = new TypeToken<ArrayList<MoneyInfo>>() {
                        }.getType();
                        // Parses the response JSON array into MoneyInfo objects through a
                        // TypeToken for the generic list type.
                        List<MoneyInfo> fetchedList = GsonUtils.getInstance().fromJson(responseBean.getJsonArray().toString(), type);
                        // A null or empty result leaves the current list untouched, which is empty
                        // on first load.
                        if (fetchedList != null && fetchedList.size() > 0) {
                            moneyInfoList.clear();
                            moneyInfoList.addAll(fetchedList);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void requestFail(int result, String msg, HttpResponseBean responseBean) {

                    }
                }
        );
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("明细");
        // Hides the right title button on this screen.
        tvRight.setVisibility(View.GONE);
    }
}
