/*
 * Runs the same WebView recharge flow as the standard recharge page, but the page address comes
 * from the intent's link extra. initView reads the link, sends a user whose id is 0 to login, and
 * sets up the WebView with JavaScript and the title. initListener closes the screen unless
 * isPayLink accepts the link. Only after that check does it POST the signed user fields to the
 * link and install the WebViewClient that hands pay URLs to the WeChat or Alipay app.
 */
package cn.torteza.pchome.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.Md5Utils;

public class RechargeWapDiscountActivity extends BaseActivity {

    private WebView webView;
    /**
     * Read from the intent in initView and checked by isPayLink before any request is sent to it.
     */
    private String link;

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        findViewWithClick(R.id.backHome,true);

        // The value is null when the extra is missing, and isPayLink rejects null.
        link = getIntent().getStringExtra("link");

        if(BaseApplication.user.getUserId()==0){
            RegisterAndLoginActivity.loginMode= RegisterAndLoginActivity.LoginMode.login;
            startActivity(new Intent(this,RegisterAndLoginActivity.class));
            finish();
        }

        webView= (WebView) findViewWithClick(R.id.tencentWebView,false);
        WebSettings settings = webView.getSettings()	;
        settings.setJavaScriptEnabled(true);

        TextView titleView= (TextView) findViewById(R.id.titleView);
        titleView.setText("充值");
    }

    @Override
    public void initListener() {
        // The screen closes both for a guest already sent to login and for a link outside the
        // accepted hosts, so the signed user fields are posted only to an accepted http or https
        // address.
        if (isFinishing() || !isPayLink(link)) {
            finish();
            return;
        }
        // This is the same form body as the standard recharge page: a digest of the user id, then
        // uid, channel and version.
        String params="s=" + Md5Utils.md5Salted(BaseApplication.user.getUserId()+"","YOUR_PAY_SIGN_KEY")+"&uid="+BaseApplication.user.getUserId()+"&channel="+DeviceUtils.getChannel(this)+"&version="+DeviceUtils.getVersionName(this);
        webView.postUrl(link,params.getBytes());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment links are handed over to the WeChat / Alipay apps
                if(url.startsWith("weixin://wap/pay?")||url.startsWith("alipays://")){
                    // The system chooses the app registered for the pay URI's scheme. If none
                    // exists, the catch below shows a toast instead of crashing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(RechargeWapDiscountActivity.this, "您没有安装" + (url.contains("weixin://")?"微信":"支付宝") + "APP,调起支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // Returning true keeps the WebView from loading the app scheme itself.
                    return true;
                }

                // The screen is finished, but the URL still goes through the default handling,
                // which returns false.
                if (url.startsWith("readdog://backHome")) {
                    finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Accepts only http or https URLs whose host is the allowed domain itself or a subdomain of
     * it.
     */
    private static boolean isPayLink(String url) {
        if (url == null) {
            return false;
        }
        // Uri.parse does not validate its input. A relative or scheme-less string gives a null
        // scheme or host and is rejected below.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        host = host.toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        // The leading dot in the suffix check matters: pay.reader.example passes, but
        // myreader.example fails because it only ends in the bare domain.
        return host.equals("reader.example") || host.endsWith(".reader.example");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backHome:
                finish();
                break;
        }
    }
}
