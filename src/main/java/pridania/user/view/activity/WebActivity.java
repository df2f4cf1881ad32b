/*
 * Shows either a web page or an HTML string passed through the intent, chosen by the "isLoadData"
 * extra. getdata runs during initVariable to pick the URL, falling back to a built-in address, and
 * to pick a default title for each case. showWeb runs on every onResume, so the content is
 * reloaded each time the activity comes to the front. Page titles reported by ProgressWebView
 * replace the title, except for blank pages.
 */
package pridania.user.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import pridania.user.R;
import pridania.user.utils.Log;
import pridania.user.utils.StringUtils;
import pridania.user.utils.wedget.ProgressWebView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Web界面
 */

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    @ViewInject(R.id.webView) private ProgressWebView webView;

    @ViewInject(R.id.tvRight) private TextView tvRight;
    /********变量********/
    private String url = "http://m.shop.example/userAgreement.html";// 链接地址
    /**
     * Set only from the intent. When true, the "loadData" extra is rendered and url is ignored.
     */
    private boolean isLoadData;// true加载HTML数据,false加载链接

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        TAG = "Web界面";
    }

    @Override
    protected void initVariable() {
        getdata();

        webView.setTitleListener(new ProgressWebView.TitleListener() {
            @Override
            public void setWebTitle(String title) {
                Log.e(TAG,title);
                // Skips the title of an about:blank page so the title set in getdata is kept.
                if (!title.endsWith("about:blank")){
                    setTitle(title);
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        setSystemBarTint(findViewById(R.id.myTitle));
        tvRight.setVisibility(View.GONE);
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
        showWeb();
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


  /*--------------------自定义函数-----------------------*/

    /**
     * 获取启动数据
     */
    private void getdata() {
        String webUrl = getIntent().getStringExtra("url");
        String webTitle = getIntent().getStringExtra("title");
        isLoadData = getIntent().getBooleanExtra("isLoadData", false);
        // A non-empty "url" extra gets its own default title even when isLoadData is also true.
        // showWeb still checks isLoadData first.
        if (!StringUtils.isEmpty(webUrl)) {
            url = webUrl;
            if (TextUtils.isEmpty(webTitle)) {// 设置默认标题
                webTitle = "优惠活动";
            }
        } else {
            if (isLoadData) {
                if (TextUtils.isEmpty(webTitle)) {// 设置默认标题
                    webTitle = "星途活动";
                }
            } else {
                if (TextUtils.isEmpty(webTitle)) {// 设置默认标题
                    webTitle = "法律条款";
                }
            }
        }

        setTitle(webTitle);
    }

    /**
     * 显示WEB界面
     */
    private void showWeb() {
        webView.setVisibility(View.VISIBLE);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();

        if (isLoadData) {
            String webData = getIntent().getStringExtra("loadData");// Web内容需要URL编码
            Log.e(TAG,"loadData="+webData);
            // URLDecoder throws on a % that is not followed by two hex digits, so such signs are
            // escaped first. "50%off" becomes "50%25off" and decodes back to "50%off", while
            // "%3Cp%3E" decodes to "<p>". Decoding also turns "+" into a space.
            try {
                // 替换non-hex 字符
                webData = webData.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                // 解码
                webData = URLDecoder.decode(webData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If the decode step throws, the string is loaded with only the % escaping applied.
            webView.loadDataWithBaseURL("", webData, "text/html", "UTF-8", "");
        } else {
            webView.loadUrl(url);
        }
    }
}
