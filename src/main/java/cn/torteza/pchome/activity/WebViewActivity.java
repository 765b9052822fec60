/*
 * Shows a web page whose address and title come from the launching intent's webUrl and webTitle
 * extras. initView builds the WebView and the loading dialog. initListener depends on both: it
 * shows the dialog, starts the load and installs a client. That client keeps links inside the
 * view, strips the page's first tophead element once loading ends, and hides the dialog. The
 * activity lifecycle is forwarded to the WebView.
 */
package cn.torteza.pchome.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.widget.LoadingDialog;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private LoadingDialog loadingDialog;

    @Override
    public void initData() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {

        loadingDialog = new LoadingDialog(this);
        webView = (WebView) findViewWithClick(R.id.tencentWebView, false);
        // JavaScript must be on for the script injected in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        findViewWithClick(R.id.backHome, true);

        String webTitle = getIntent().getStringExtra("webTitle");
        ((TextView) findViewById(R.id.titleView)).setText(webTitle);


    }

    @Override
    public void initListener() {

        // Requires initView to have run first, since loadingDialog and webView are created there.
        loadingDialog.show();

        String website = getIntent().getStringExtra("webUrl");
        webView.loadUrl(website);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /** 在当前的 webView中加载这个Url */
                view.loadUrl(url);
                // Loading the url in this same view and returning true keeps navigation inside the
                // WebView instead of handing links to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Removes the first element with class tophead. This runs after every finished
                // page, so each page loaded in this view loses that header.
                String js = "javascript:" +
                        "var header=document.getElementsByClassName('tophead')[0];" +
                        "header.parentNode.removeChild(header);";
                webView.loadUrl(js);

                // The dialog shown in initListener closes once a page finishes loading.
                loadingDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                /** 证书校验失败时挂起连接 */
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backHome:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown. onPause and onResume below
        // forward the lifecycle likewise, so the page pauses and resumes with the activity.
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
