/*
 * Wallet screen: on each resume, WalletPresenterIMpl loads the wallet and reports back through the
 * MyWalletView methods. Those methods fill the three totals and keep the entity. The withdraw
 * button needs that kept entity to pass the usable amount on, and until a load succeeds it only
 * shows a toast.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.model.bean.WalletEntity;
import pridania.user.presenter.WalletPresenterIMpl;
import pridania.user.utils.Toast;
import pridania.user.view.MyWalletView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的钱包
 */

@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity implements MyWalletView {

    @ViewInject(R.id.wallet_totalIncome_TV)
    private TextView totalIncomeTV;
    @ViewInject(R.id.wallet_totalMoney_TV)
    private TextView totalMoneyTV;
    @ViewInject(R.id.wallet_yesterdayIncome_TV)
    private TextView yesterdayIncomeTV;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;

    private WalletPresenterIMpl walletPresenter;
    /**
     * Last wallet received; it stays null until getWalletSuccess gets a non-null entity, and while
     * null the withdraw button only shows a toast.
     */
    private WalletEntity walletEntity;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        context = this;
        TAG = "我的钱包界面";
    }

    @Override
    protected void initVariable() {
        walletPresenter = new WalletPresenterIMpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only when the screen is created.
        walletPresenter.getWalletInfo();
    }


    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("我的钱包");
        tvRight.setVisibility(View.GONE);
    }

    @Override
    public void myOnClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.wallet_withdrawals_BT:
                if (walletEntity != null) {
                    intent = new Intent(context, WalletWithdrawalsActivity.class);
                    // The usable amount travels to the withdrawal screen as the useMoney extra.
                    intent.putExtra("useMoney", walletEntity.getUse_money());
                } else {
                    Toast.showLong(context, "无可用金额！");
                }
                break;
            case R.id.wallet_datils_BT:
                intent = new Intent(context, WalletDatilsActivity.class);
                break;
            default:
                // Any other view id is passed to BaseActivity's click handling.
                super.myOnClick(view);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void getWalletSuccess(WalletEntity walletEntity) {
        // A null entity leaves the earlier totals and the stored entity in place.
        if (walletEntity != null) {
            totalMoneyTV.setText(String.valueOf(walletEntity.getTotal_money()));
            yesterdayIncomeTV.setText(String.valueOf(walletEntity.getYesterday_income()));
            totalIncomeTV.setText(String.valueOf(walletEntity.getTotal_income()));
            this.walletEntity = walletEntity;
        }
    }

    @Override
    public void getWalletFail(int status, String errorMsg) {
        // Empty messages are skipped instead of showing a blank toast.
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.showShort(context, errorMsg);
        }
    }
}
