/*
 * Shows the outcome of a WeChat authorization login driven by LoginOAuthPresenterImpl. The
 * progress notice and any failure message appear in a dialog whose confirm button also closes the
 * screen, while success closes it with no dialog. initVariable builds the presenter and the shared
 * dialog builder, and onNewIntent replaces the intent and rebuilds both.
 */
package pridania.user.wxapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.presenter.LoginOAuthPresenterImpl;
import pridania.user.utils.Log;
import pridania.user.view.LoginOAuthView;
import pridania.user.view.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 微信用户信息 授权结果
 */
@ContentView(R.layout.activity_wxpay_result)
public class WXEntryActivity extends BaseActivity implements LoginOAuthView {
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    /**
     * One builder is reused for every dialog, so each call to showDialog overwrites the title,
     * message and button set by the previous one.
     */
    private AlertDialog.Builder dialogBuilder;

    private LoginOAuthPresenterImpl loginOauth;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initVariable() {
        TAG = "微信授权回掉界面";
        context = this;
        loginOauth = new LoginOAuthPresenterImpl(this, this);
        dialogBuilder = new AlertDialog.Builder(context);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        setTitle("微信授权结果");
        tvRight.setVisibility(View.GONE);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Rerunning initVariable after setIntent gives the new intent a fresh presenter and dialog
        // builder.
        initVariable();
        Log.e(TAG, "onNewIntent");
    }

    private void showDialog(String result) {
        // The title reuses TAG, so the dialog heading is the screen's label.
        dialogBuilder.setTitle(TAG);
        dialogBuilder.setMessage(result);
        // Confirming both dismisses and finishes, so every dialog here, including the progress
        // notice, closes the activity when acknowledged.
        dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void loginOAuth() {
        showDialog("登录中……");
    }


    @Override
    public void loginOAuthSuccess() {
        finish();
    }


    @Override
    public void loginOAuthFail(String msg) {
        showDialog(msg);
    }

}
