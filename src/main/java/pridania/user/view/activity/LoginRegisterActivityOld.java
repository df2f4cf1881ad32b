/*
 * Screen where a user enters a phone number and an SMS code to log in or register, or to bind a
 * phone when started with the isBindPhone extra while logged in. initVariable picks the mode,
 * builds the presenters and the 60-second resend timer, and prefills the number. initLayout adds
 * text watchers that turn the two buttons on and off. myOnClick asks for a code or submits, and
 * the presenter calls back through the LoginRegisterView methods. The isCodeSent flag is shared by
 * the phone watcher, the timer, onResume and those callbacks, so the watcher cannot re-enable the
 * code button while a countdown holds it.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pridania.user.R;
import pridania.user.model.bean.UserEntity;
import pridania.user.presenter.BindphonePresenterImpl;
import pridania.user.presenter.LoginRegisterPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.view.LoginRegisterView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录注册界面
 */
@ContentView(R.layout.activity_login_register_old)
public class LoginRegisterActivityOld extends BaseActivity implements LoginRegisterView {

    @ViewInject(R.id.phone_ET)
    private EditText phoneET;// 电话号码
    @ViewInject(R.id.code_ET)
    private EditText codeET;// 验证码
    @ViewInject(R.id.getCode_BT)
    private Button getCodeBT;// 获取验证码
    @ViewInject(R.id.login_BT)
    private Button loginBT;// 登录/绑定
    @ViewInject(R.id.protocol_TV)
    private TextView protocolTV;// 用户协议
    /**
     * Handles login, code requests and WeChat login. It is created in initVariable and is needed
     * by onResume and myOnClick.
     */
    private LoginRegisterPresenterImpl loginRegisterPresenter;
    private List<UserEntity> userEntities;// 用户实体
    private CountDownTimer countDownTimer;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    @ViewInject(R.id.login_oAuth2_LL)
    private LinearLayout loginOAuth2LL;// 第三方登录

    /**
     * 绑定手机
     */
    private BindphonePresenterImpl bindPhonePresenter;

    private String tel;
    private String code;
    /** 是否绑定手机 */
    private boolean isBindPhone;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        // Sets the tag that every Log call in the watchers and in myOnClick writes under.
        TAG = "登录注册界面";
    }

    @Override
    protected void initVariable() {
        loginRegisterPresenter = new LoginRegisterPresenterImpl(this, this);
        // 创建CountDownTimer对象
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBT.setText((millisUntilFinished / 1000) + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Re-enabling resets isCodeSent first, because the phone watcher only updates the
                // code button while that flag is false. setCodeBTClickable(true) also puts back
                // the normal button text in place of the countdown.
                countDownTimer.cancel();
                isCodeSent = false;
                setCodeBTClickable(true);
            }
        };
        // Defaults to false, so a plain launch gives the login/register mode.
        isBindPhone = getIntent().getBooleanExtra("isBindPhone", false);
        if (loginRegisterPresenter.checkLogin()) {// 已经登录
            userEntities = loginRegisterPresenter.getUserEntities();
            // The number of the last entry the presenter returns (index size − 1) is the one
            // prefilled.
            int lastIndex = userEntities.size() - 1;
            phoneET.setText(userEntities.get(lastIndex).getTel());
            if (isBindPhone) {
                setTitle("绑定手机");
                loginBT.setText("绑定");
                // INVISIBLE hides the third-party login row but keeps its space, while the
                // protocol text is fully removed with GONE.
                loginOAuth2LL.setVisibility(View.INVISIBLE);
                protocolTV.setVisibility(View.GONE);
                if (bindPhonePresenter == null) {
                    bindPhonePresenter = new BindphonePresenterImpl(this, this);
                }
            } else {
                setTitle("登录");
            }
        } else {// 未登录
            setTitle("注册登录");
            // Left empty when no user is logged in.
            userEntities = new ArrayList<>();
        }
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);
        protocolTV.setText(Html.fromHtml("注：登录即同意<font color=\"#0076ff\">《用户协议》</font>"));
        // Both buttons start disabled and the watchers below turn them on once there is enough
        // input.
        loginBT.setClickable(false);
        setCodeBTClickable(false);
        loginBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
        phoneET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "电话号码开始的位置=" + start
                        + "\t被改变的旧内容数=" + count
                        + "\t改变后的内容数量" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "电话号码开始的位置=" + start
                        + "\t改变前的内容数量=" + before
                        + "\t新增数=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isCodeSent) {
                    // Needs at least 11 characters after trimming. An 11-digit number has length
                    // 11 > 10 and enables the button, while 10 digits keep it off.
                    setCodeBTClickable(s.toString().trim().length() > 10);
                }
                Log.e(TAG, "电话最终内容=" + s.toString());
            }
        });
        codeET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "验证码开始的位置=" + start
                        + "\t被改变的旧内容数=" + count
                        + "\t改变后的内容数量=" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "验证码开始的位置=" + start
                        + "\t改变前的内容数量=" + before
                        + "\t新增数=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs at least 6 characters after trimming. Unlike the phone watcher, this does
                // not look at isCodeSent.
                setLoginBTClickable(s.toString().trim().length() > 5);
                // 不记录验证码内容，只记录长度
                Log.e(TAG, "验证码最终内容长度=" + s.length());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginRegisterPresenter.checkLogin() && !isCodeSent) {
            // initLayout starts the button disabled, so the state is recomputed from the current
            // number on every resume, but only when logged in and no code countdown is running.
            setCodeBTClickable(phoneET.getText().toString().trim().length() > 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void myOnClick(View view) {
        switch (view.getId()) {
            case R.id.protocol_TV:// 协议
                startActivity(new Intent(context, WebActivity.class));
                break;
            case R.id.login_BT:// 登录/绑定
                // The same trimmed phone and code values go to whichever presenter matches the
                // mode.
                if (!isBindPhone) {
                    loginRegisterPresenter.login(phoneET.getText().toString().trim(), codeET.getText().toString().trim());
                } else {
                    // bindPhonePresenter is only created in initVariable when logged in with
                    // isBindPhone set.
                    bindPhonePresenter.bindPhone(phoneET.getText().toString().trim(), codeET.getText().toString().trim());
                }
                break;
            case R.id.getCode_BT:
                // Cleared here and set again only when the presenter reports success through
                // sendCodeSuccess.
                isCodeSent = false;
                tel = phoneET.getText().toString().trim();
                Log.w(TAG, "tel=" + tel);
                // Only an empty number is rejected here. Its length was already checked by the
                // watcher that enabled this button.
                if (!StringUtils.isEmpty(tel)) {
                    setCodeBTClickable(false);
                    if (!isBindPhone) {
                        loginRegisterPresenter.getCode(tel);
                    } else {
                        bindPhonePresenter.getCode(tel);
                    }
                    // The countdown starts as soon as the request is made, before the presenter
                    // reports the outcome. sendCodeFail stops it again.
                    countDownTimer.start();
                } else {
                    Toast.showLong(context, "请输入正确的手号码");
                }
                break;
            case R.id.login_weChat_BT:// 微信登录
                loginRegisterPresenter.oAuth2();
                break;
            default:
                super.myOnClick(view);
                break;
        }
    }

    /**
     * 标志验证码是否发送成功
     */
    private boolean isCodeSent;

    @Override
    public void sendCodeSuccess() {
        // While true, edits to the phone number no longer change the code button until the timer
        // finishes or a failure resets the flag.
        isCodeSent = true;
    }

    @Override
    public void sendCodeFail(int code, String errorMsg) {
        // Stops the countdown so that onTick does not write over the reset text, then lets the
        // user request a code again at once.
        countDownTimer.cancel();
        setCodeBTClickable(true);
        isCodeSent = false;
    }

    @Override
    public void loginSuccess() {
        // Closes the screen and returns to whatever started it.
        finish();
    }

    @Override
    public void loginFail(int code, String errorMsg) {
        // Shows the presenter's error message. The buttons keep their current state so the user
        // can try again.
        Toast.showLong(context, errorMsg);
    }

    /**
     * 设置获取验证码按钮是否可点击
     *
     * @param clickable
     */
    public void setCodeBTClickable(boolean clickable) {
        // Changes both clickable and enabled, so the button cannot be pressed and looks disabled
        // as well.
        getCodeBT.setClickable(clickable);
        getCodeBT.setEnabled(clickable);
        getCodeBT.setText(R.string.getCode);
        // Enabling moves focus to the code field, ready for the code that is expected next.
        if (clickable) {
            getCodeBT.setBackgroundResource(R.drawable.button_bg_blue_grey);
            codeET.requestFocus();
        } else {
            // Disabling also greys the login button's background, but does not change whether the
            // login button can be clicked.
            loginBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
            getCodeBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
        }

    }

    /**
     * 设置登录按钮是否可点击
     *
     * @param clickable
     */
    public void setLoginBTClickable(boolean clickable) {
        // Unlike setCodeBTClickable, this changes only the login button, and its text stays as set
        // in initVariable.
        loginBT.setClickable(clickable);
        loginBT.setEnabled(clickable);
        if (clickable) {
            loginBT.setBackgroundResource(R.drawable.button_bg_blue_grey);
        } else {
            loginBT.setBackgroundResource(R.drawable.button_bg_grey_blue);
        }

    }

}
