/*
 * Collects a contact method and feedback text, checks that both are non-blank after trimming, and
 * hands them to the presenter. The presenter reports back through feedbackSuccess or feedbackFail,
 * and both close the screen. The failure path waits 1.5 seconds before closing so its long toast
 * can be seen. The hotline row calls callService from the base activity.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pridania.user.R;
import pridania.user.presenter.FeedbackPresenterImpl;
import pridania.user.utils.StringUtils;
import pridania.user.utils.Toast;
import pridania.user.view.FeedbackView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedvack)
public class FeedbackActivity extends BaseActivity implements FeedbackView {

    @ViewInject(R.id.feedvack_contactWay_ET)
    private EditText contactWayET;
    @ViewInject(R.id.feedvack_context_ET)
    private EditText contextET;
    @ViewInject(R.id.tvRight)
    private TextView tvRight;
    private FeedbackPresenterImpl feedbackPresenter;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "意见反馈界面";
    }

    @Override
    protected void initVariable() {
        feedbackPresenter = new FeedbackPresenterImpl(this);
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);
        setTitle("用户反馈");
    }

    @Override
    public void myOnClick(View v) {
        super.myOnClick(v);
        switch (v.getId()) {
            case R.id.feedvack_BT:
                String contactWay = contactWayET.getText().toString().trim();
                String content = contextET.getText().toString().trim();
                // Feedback is sent only when checkData passes, and the presenter gets the trimmed
                // values.
                if (checkData(contactWay, content))
                    feedbackPresenter.feedback(contactWay, content);
                break;
            case R.id.callFeedvackTel_LL:
                callService();
                break;
        }
    }

    /**
     * Checks the fields in order and marks only the first empty one with an error and focus. It
     * returns true only when both fields have text.
     */
    private boolean checkData(String contactWay, String content) {
        boolean isValid = false;
        if (StringUtils.isEmpty(contactWay)) {
            contactWayET.setError("请输入常用联系方式！");
            contactWayET.requestFocus();
        } else if (StringUtils.isEmpty(content)) {
            contextET.setError("请输入你的意见！");
            contextET.requestFocus();
        } else
            isValid = true;
        return isValid;
    }

    @Override
    public void feedbackSuccess() {
        Toast.showShort(context, "成功反馈");
        finish();
    }

    @Override
    public void feedbackFail(String message) {
        Toast.showLong(context, message);
        // Handler() binds to the current thread's looper, here the UI thread, so finish runs on it
        // 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}
