/*
 * Collects bank withdrawal details and sends a code request and the withdrawal through
 * WalletPresenterIMpl, then reacts to its success or failure callbacks. initVariable reads the
 * balance from the intent and builds the presenter and a 60-second resend countdown. initLayout
 * uses that balance for its hint, so initVariable must run first. Tapping the get-code view starts
 * the countdown and locks that view until the timer finishes. Tapping confirm validates the fields
 * in a fixed order before passing the parsed values to the presenter; success closes the screen,
 * while failure only shows the message.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.presenter.WalletPresenterIMpl;
import pridania.user.utils.Toast;
import pridania.user.view.WalletWithdrawalsView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现_界面
 */
@ContentView(R.layout.activity_wallet_withdrawals)
public class WalletWithdrawalsActivity extends BaseActivity implements WalletWithdrawalsView {
    @ViewInject(R.id.wallet_code_ET)
    private EditText codeET;// 验证码
    @ViewInject(R.id.wallet_name_ET)
    private EditText nameET;//收款人姓名
    @ViewInject(R.id.wallet_bank_account_ET)
    private EditText bankAccountET;//收款银行卡账号
    @ViewInject(R.id.wallet_bank_name_ET)
    private EditText bankNameET;//收款银行名称
    @ViewInject(R.id.wallet_amount_ET)
    private EditText amountET;// 提现金额
    @ViewInject(R.id.withdrawals_hint_TV)
    private TextView hintTV;
    @ViewInject(R.id.withdrawals_getCode_TV)
    private TextView getCodeTV;

    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    /**
     * Read from the "useMoney" extra; it is 0 when the extra is absent.
     */
    private float userMoney;//账户余额

    private WalletPresenterIMpl presenter;

    private CountDownTimer countDownTimer;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        context = this;
        TAG = "提现界面";
    }

    @Override
    protected void initVariable() {

        userMoney = getIntent().getFloatExtra("useMoney", 0);

        presenter = new WalletPresenterIMpl(this);
        // Counts 60 seconds in 1-second steps. onTick shows the whole seconds left, truncated by
        // integer division, so 42900 ms shows "42s".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeTV.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                // When the countdown ends, the get-code view is unlocked and its text cleared so
                // the hint shows again.
                setCodeBTClickable(true);
            }
        };
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("提现");
        tvRight.setVisibility(View.GONE);

        hintTV.setText(getString(R.string.withdrawals_hint,String.valueOf(userMoney)));
    }

    @Override
    public void myOnClick(View view) {
        switch (view.getId()) {
            case R.id.withdrawals_getCode_TV:// 获取验证码
                presenter.getCode();
                // The view is locked as soon as the request is issued, without waiting for its
                // result, so repeated taps cannot ask for more codes during the 60 seconds.
                countDownTimer.start();
                setCodeBTClickable(false);
                break;
            case R.id.wallet_BT:// 确认提现
                if (checkData()) {
                    float amount;
                    try {
                        // Only input that passed checkData reaches here. A non-numeric amount such
                        // as "abc" marks the amount field and sends nothing, while "12.5" becomes
                        // 12.5f.
                        amount = Float.parseFloat(amountET.getText().toString());
                    } catch (NumberFormatException e) {
                        requestFocus(amountET, "输入提现金额");
                        break;
                    }
                    String name = nameET.getText().toString().trim();
                    String bankName  = bankNameET.getText().toString().trim();
                    String bankAccount = bankAccountET.getText().toString().trim();
                    String code = codeET.getText().toString().trim();
                    presenter.withdraw(amount, name,bankName,bankAccount, code);
                }
                break;
            default:
                super.myOnClick(view);
                break;
        }
    }

    /**
     * Clears the text so the getCode hint is visible. Focus moves to the code field only when
     * unlocking, ready for the received code.
     */
    public void setCodeBTClickable(boolean isClickable) {
        getCodeTV.setClickable(isClickable);
        getCodeTV.setEnabled(isClickable);
        getCodeTV.setHint(R.string.getCode);
        getCodeTV.setText("");
        if (isClickable) {
            codeET.requestFocus();
        }
    }

    /**
     * 检测输入框是否有数据
     *
     * @return 验证结果
     */
    private boolean checkData() {
        // Fields are checked as code, name, account, bank name, then amount. The first one that is
        // blank after trimming gets the error and focus, and false is returned.
        boolean isCheck = false;
        if (TextUtils.isEmpty(codeET.getText().toString().trim())) {
            requestFocus(codeET, "验证码");
        } else if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
            requestFocus(nameET, "输入姓名");
        } else if (TextUtils.isEmpty(bankAccountET.getText().toString().trim())) {
            requestFocus(bankAccountET, "输入银行卡号");
        } else if (TextUtils.isEmpty(bankNameET.getText().toString().trim())) {
            requestFocus(bankNameET, "输入银行名称");
        } else if (TextUtils.isEmpty(amountET.getText().toString().trim())) {
            requestFocus(amountET, "输入提现金额");
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    /**
     * 错误信息提示
     *
     * @param editText
     * @param error
     */
    private void requestFocus(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they do not write to the views of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void withdrawSuccess() {
        Toast.showLong(context, "提现成功！");
        finish();
    }

    @Override
    public void withdrawFail(int errorCode, String msg) {
        // An empty message shows nothing, and the screen stays open either way so the form can be
        // sent again.
        if (!TextUtils.isEmpty(msg)) {
            Toast.showLong(context, msg);
        }
    }


}
