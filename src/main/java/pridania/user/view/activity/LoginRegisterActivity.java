/*
 * Signs in with a phone number and an SMS code. When started with isBindPhone true, it instead
 * binds a phone to the stored account through a second presenter. Text watchers drive two buttons:
 * the get-code control enables once the phone has more than 10 characters and no code is pending,
 * and the login button once the code has more than 5. Requesting a code disables the control and
 * starts a 60-second countdown. isCodeSent stays true from sendCodeSuccess until the countdown
 * ends or sendCodeFail runs, and while it is true phone edits leave the control alone.
 */
package pridania.user.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.UserEntity;
import pridania.user.presenter.BindphonePresenterImpl;
import pridania.user.presenter.LoginRegisterPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.ValidateUtils;
import pridania.user.view.LoginRegisterView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录注册界面，也用于绑定手机
 */
@ContentView(R.layout.activity_login_register)
public class LoginRegisterActivity extends BaseActivity implements LoginRegisterView {

    @ViewInject(R.id.phone_ET)
    private EditText phoneET;
    @ViewInject(R.id.code_ET)
    private EditText codeET;
    @ViewInject(R.id.login_BT)
    private Button loginBT;
    @ViewInject(R.id.protocol_CB)
    private CheckBox protocolCB;
    @ViewInject(R.id.getCode_TV)
    private TextView getCodeTV;
    @ViewInject(R.id.delPhone_BT)
    private Button delPhoneBT;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    private LoginRegisterPresenterImpl loginRegisterPresenter;
    private List<UserEntity> userEntities;
    private String tel;
    /**
     * isReadAgreed mirrors the protocol checkbox, and it only decides the colour of the login
     * button.
     */
    private boolean isCodeSent, isBindPhone, isReadAgreed;
    // 获取验证码的60秒倒计时
    private CountDownTimer countDownTimer;
    /**
     * Created only when a stored login exists and bind mode is on, and used on the bind paths.
     */
    private BindphonePresenterImpl bindPhonePresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "登录注册界面";
    }

    @Override
    protected void initVariable() {
        loginRegisterPresenter = new LoginRegisterPresenterImpl(this, this);
        // The countdown runs 60000 ms with a 1000 ms tick, and each tick shows whole seconds left;
        // for example, 42999 ms shows 42s.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeTV.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Clearing isCodeSent lets phone edits re-enable the code button again.
                // setCodeBTClickable brings back the hint in place of the countdown text.
                countDownTimer.cancel();
                isCodeSent = false;
                setCodeBTClickable(true);
            }
        };
        isBindPhone = getIntent().getBooleanExtra("isBindPhone", false);
        // With a stored login, the phone field is prefilled with the tel of the last entry in the
        // user list.
        if (loginRegisterPresenter.checkLogin()) {
            userEntities = loginRegisterPresenter.getUserEntities();
            phoneET.setText(userEntities.get(userEntities.size() - 1).getTel());
            // Bind mode changes the title and the button label and hides the protocol box, since
            // binding skips the agreement check.
            if (isBindPhone) {
                setTitle("绑定手机");
                loginBT.setText("绑定");
                protocolCB.setVisibility(View.GONE);
                if (bindPhonePresenter == null)
                    bindPhonePresenter = new BindphonePresenterImpl(this, this);
            } else {
                setTitle("注册登录");
                delPhoneBT.setVisibility(View.VISIBLE);
            }
        } else {
            setTitle("注册登录");
            userEntities = new ArrayList<>();
        }

        protocolCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isReadAgreed = isChecked;
                // Re-checks the login button against the current code so its colour follows the
                // checkbox; more than 5 characters means at least 6.
                setLoginBTClickable(codeET.getText().toString().trim().length() > 5);
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);
        protocolCB.setHint(Html.fromHtml(" 我已阅读并同意<font color=\"#FF995C\"></font>"));
        protocolCB.setChecked(true);
        // setCodeBTClickable below makes delPhoneBT visible again, so the delete button is still
        // shown when layout setup ends.
        delPhoneBT.setVisibility(View.GONE);
        // Login starts disabled and grey until a code of 6 or more characters is typed.
        loginBT.setClickable(false);
        setCodeBTClickable(false);
        loginBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i(TAG, "电话号码开始的位置=" + i + "\t被改变的旧内容数=" + i1 + "\t改变后的内容数量" + i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i(TAG, "电话号码开始的位置=" + i + "\t改变前的内容数量=" + i1 + "\t新增数=" + i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // More than 10 characters, such as an 11-digit mobile number, enables the code
                // control.
                if (!isCodeSent)
                    setCodeBTClickable(editable.toString().trim().length() > 10);
                Log.e(TAG, "电话最终内容=" + editable.toString());
            }
        });
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i(TAG, "验证码开始的位置=" + i + "\t被改变的旧内容数=" + i1 + "\t改变后的内容数量=" + i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.i(TAG, "验证码开始的位置=" + i + "\t改变前的内容数量=" + i1 + "\t新增数=" + i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = editable.toString().trim();
                // Each code edit re-runs the login button check, with the same rule of at least 6
                // characters as the checkbox listener.
                setLoginBTClickable(code.length() > 5);
                Log.e(TAG, "验证码最终长度=" + code.length());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone may already be prefilled, so the code button state is worked out from it here
        // instead of waiting for an edit.
        // A running countdown (code sent) is left as it is.
        if (loginRegisterPresenter.checkLogin() && !isCodeSent)
            setCodeBTClickable(phoneET.getText().toString().trim().length() > 10);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer touch this activity's views after it is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.delPhone_BT:
                // Clearing the field fires the phone watcher, which calls setCodeBTClickable and
                // shows delPhoneBT, so the hide must come after setText.
                tel = "";
                phoneET.setText(tel);
                delPhoneBT.setVisibility(View.GONE);
                break;
            case R.id.getCode_TV:
                // isCodeSent stays false until sendCodeSuccess. The button is disabled and the
                // countdown started before any reply arrives.
                isCodeSent = false;
                tel = phoneET.getText().toString().trim();
                // A request is made only for a number that isMobileNO accepts, and in bind mode it
                // goes to the bind presenter.
                if (ValidateUtils.isMobileNO(tel)) {
                    setCodeBTClickable(false);
                    if (!isBindPhone)
                        loginRegisterPresenter.getCode(tel);
                    else
                        bindPhonePresenter.getCode(tel);
                    // The countdown starts as soon as the request is sent, and sendCodeFail
                    // cancels it and re-enables the control.
                    countDownTimer.start();
                } else
                    Toast.showLong(context, "请输入正确的手号码");
                break;
            case R.id.protocol_TV:
                startActivity(new Intent(context, WebActivity.class));
                break;
            case R.id.login_BT:
                if (!isBindPhone) {
                    // A normal login also needs the checkbox ticked, even when the button is
                    // enabled; the bind path has no such check.
                    if (protocolCB.isChecked())
                        loginRegisterPresenter.login(phoneET.getText().toString().trim(), codeET.getText().toString().trim());
                    else
                        Toast.showShort(context, "请先阅读同意法律条款");
                } else
                    bindPhonePresenter.bindPhone(phoneET.getText().toString().trim(), codeET.getText().toString().trim());
                break;
            case R.id.login_weChat_BT:
                loginRegisterPresenter.oAuth2();
                break;
            default:
                // Only IDs not handled above reach the base class click handling.
                super.myOnClick(v);
                break;
        }
    }

    @Override
    public void sendCodeSuccess() {
        // Marks a code as pending so phone edits cannot re-enable the control before the countdown
        // ends.
        isCodeSent = true;
    }

    @Override
    public void sendCodeFail(int code, String errorMsg) {
        // Ends the countdown early and gives the control back, so another code can be requested at
        // once.
        countDownTimer.cancel();
        setCodeBTClickable(true);
        isCodeSent = false;
    }

    @Override
    public void loginSuccess() {
        finish();
    }

    @Override
    public void loginFail(int code, String errorMsg) {
        Toast.showLong(context, errorMsg);
    }

    /**
     * Always resets the control to its hint with empty text, which replaces any countdown text. It
     * always shows delPhoneBT, whether enabling or disabling, and enabling also moves focus to the
     * code field.
     */
    public void setCodeBTClickable(boolean clickable) {
        getCodeTV.setClickable(clickable);
        getCodeTV.setEnabled(clickable);
        getCodeTV.setHint(R.string.getCode);
        getCodeTV.setText("");
        if (clickable)
            codeET.requestFocus();
        delPhoneBT.setVisibility(View.VISIBLE);
    }

    /**
     * The enabled state follows clickable alone, while the coloured background needs both
     * clickable and isReadAgreed and stays grey otherwise.
     */
    public void setLoginBTClickable(boolean clickable) {
        loginBT.setClickable(clickable);
        loginBT.setEnabled(clickable);
        if (clickable && isReadAgreed)
            loginBT.setBackgroundResource(R.drawable.button_bg_colours);
        else
            loginBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
    }

}
