/*
 * WebView with a thin horizontal ProgressBar along its top edge. Load progress from
 * WebChromeClient drives the bar, which hides when loading reaches 100. Each page title received
 * is passed to an optional TitleListener.
 */
package pridania.user.utils.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带顶部进度条的WebView，页面标题通过 TitleListener 回调
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private TitleListener titleListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3dp converted to pixels, which is 6px at density 2. WebView lays out its children with
        // AbsoluteLayout params, and the bar is placed at x=0, y=0 across the full width.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // 链接在本控件内打开
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reaching 100 hides the bar; any lower value shows it again, so the next page
                // load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The listener is optional, and titles that arrive before setTitleListener is
                // called are not replayed.
                if (titleListener != null) {
                    titleListener.setWebTitle(title);
                }
            }
        });
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * 网页标题回调
     */
    public interface TitleListener {
        void setWebTitle(String title);
    }
}
