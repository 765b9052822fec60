/*
 * Hosts a JavaScript-enabled WebView for an activity page, opened with the current user's id and
 * signed key appended to the address. Page scripts call back into the activity through the
 * "android" interface to share a book or red envelope to WeChat or to open a book's details
 * screen. Sharing loads a thumbnail on a worker thread and sends the WeChat request on the UI
 * thread. When an EventBus ShareSuccess event arrives after a book share, the activity asks the
 * server for the share coin reward and reports the result in a toast.
 */
package cn.torteza.pchome.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.event.ResultEvent;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.entity.BookDetails;
import cn.torteza.pchome.entity.ShareBookEntity;
import cn.torteza.pchome.entity.ShareEntity;
import cn.torteza.pchome.entity.ShareUserCoinEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.BitmapLoadUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DiscountActivity extends BaseActivity {

	private WebView webView;
	private WebSettings webSettings;
	/**
	 * Holds the last shared payload; getCallBack reads its bookId, so a share must have set it
	 * before a success event is handled.
	 */
	private ShareBookEntity shareBookEntity;
	private String url;
	/**
	 * These flags record which kind of share was started last; only a book share leads to the coin
	 * request.
	 */
	private boolean isShareBook;
	private boolean isRedEnvelope;
	/**
	 * userId and sign are filled only for a logged-in user and stay null otherwise.
	 */
	private String userId;
	private String sign;

	@Override
	public boolean isImmersive() {
		return false;
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_webview);
		LogUtils.error("DiscountActivity1", "123");
		// EventBus holds a reference to each registered subscriber, so this registration is paired
		// with unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		LogUtils.error("DiscountActivity2", "1");
		if (BaseApplication.user.getUserId() != 0){
			userId = BaseApplication.user.getUserId()+"";
			sign = Md5Utils.md5Salted(BaseApplication.user.getUserId()+Md5Utils.defaultUser,"");
		} else {
			// The login screen is opened, but this activity still goes on to build and load its
			// page.
			startActivityWithAnim(new Intent(this, RegisterAndLoginActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
		}
		LogUtils.error("DiscountActivity3", "2");
		url = getIntent().getStringExtra("discount");
		boolean tag = getIntent().getBooleanExtra("tag", false);
		LogUtils.error("DiscountActivity4", url);
		// With "tag" set, the passed address is replaced by the fixed buy endpoint; otherwise the
		// query is appended to the passed address with "?".
		if (tag){
			url = "http://read.bookapp.example/api/buy?userid="+userId+"&ByKey="+sign;
		}else {
			url = url + "?userid="+userId+"&ByKey="+sign;
		}
		LogUtils.error("DiscountActivity5", "userid=" + userId);
		bindView(R.id.backHome, true);
		webView = (WebView) bindView(R.id.tencentWebView, false);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		((TextView)findViewById(R.id.titleView)).setText("活动");

	}

	@Override
	public void initListener() {
		// Uses webSettings and url set in initData, so initData has to have run before this
		// method.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//加载URL
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {//监听是否是返回键，并且是否有网页操作历史
				// Back walks the WebView history first; with no history it returns false and the
				// activity handles the key as usual.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {//监听返回键，设置回退网页API
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		// Exposes this activity's @JavascriptInterface methods to page scripts as window.android,
		// e.g. android.shareBook(json).
		webView.addJavascriptInterface(this, "android");
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.backHome) {
			finish();
		}
	}

	@JavascriptInterface
	public void shareBook(String json){
		isShareBook = true;
		isRedEnvelope = false;
		shareBookEntity = JsonUtils.parseObject(json, ShareBookEntity.class);
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.setTitle(shareBookEntity.title);
		shareEntity.setContent(shareBookEntity.summary);
		shareEntity.setImgUrl(shareBookEntity.imageUrl);
		shareEntity.setLinkUrl(shareBookEntity.content);
		shareToWeChat(false,shareEntity);
	}

	@JavascriptInterface
	public void shareRedEnvelope(String json){
		isShareBook = false;
		isRedEnvelope = true;
		shareBookEntity = JsonUtils.parseObject(json, ShareBookEntity.class);
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.setTitle(shareBookEntity.title);
		shareEntity.setContent(shareBookEntity.summary);
		shareEntity.setImgUrl(shareBookEntity.imageUrl);
		shareEntity.setLinkUrl(shareBookEntity.content);
		shareToWeChat(false,shareEntity);
	}

	@JavascriptInterface
	public void toDetails(String bookid){
		Intent intent = new Intent(this, BookDetailsActivity.class);
		// Integer.parseInt throws NumberFormatException for a non-numeric id; the id is passed on
		// as an int extra.
		intent.putExtra("bookId", Integer.parseInt(bookid));
		startActivity(intent);
	}

	/**
	 * isFriends false selects the timeline scene in sendWeChatMessage; both callers pass false.
	 */
	private void shareToWeChat(boolean isFriends, final ShareEntity entity) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = entity.getLinkUrl();
		final WXMediaMessage message = new WXMediaMessage(webpageObject);
		message.title = entity.getTitle();
		message.description = entity.getContent();
		sendWeChatMessage(message, isFriends, entity);
	}

	private void sendWeChatMessage(final WXMediaMessage message, final boolean isFriends, final ShareEntity entity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The image is fetched on a new thread to keep network work off the UI thread,
				// scaled to a fixed 120x150 thumbnail and the full bitmap recycled; if loading
				// gives null the message is sent with no thumbnail.
				Bitmap bitmap = BitmapLoadUtils.loadBitmap(entity.getImgUrl());
				Bitmap thumbBitmap = null;
				if (bitmap != null) {
					thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 150, true);
					bitmap.recycle();
				}
				final Bitmap thumb = thumbBitmap;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (thumb != null) {
							message.setThumbImage(thumb);
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds serves as a per-request transaction id.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = message;
						req.scene = isFriends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
						// The application-wide API instance is used when present; otherwise one is
						// created and registered here.
						IWXAPI wxApi = BaseApplication.wxApi;
						if (wxApi == null) {
							wxApi = WXAPIFactory.createWXAPI(DiscountActivity.this, "YOUR_WECHAT_APP_ID", false);
							wxApi.registerApp("YOUR_WECHAT_APP_ID");
						}
						wxApi.sendReq(req);
					}
				});
			}
		}).start();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getCallBack(ResultEvent event) {
		// Acts only when the last share was a book; red envelope shares and other result types are
		// ignored.
		if (event.getType() == ResultEvent.ResultType.ShareSuccess && isShareBook){
			final Map<String, String> requsetparams = new HashMap<>();
			requsetparams.put("userid",userId);
			requsetparams.put("ByKey", sign);
			requsetparams.put("novelId", "" + shareBookEntity.bookId);
			NovelApi.getItem(this, "http://readapi.bookapp.example/android/app/ShareUserCoin", requsetparams, new ItemCallback<ShareUserCoinEntity>() {
				@Override
				public void onSuccess(ShareUserCoinEntity entity, JSONObject response) {
					// Code 0 means success: isceiling 0 means the daily reward limit is reached,
					// any other value shows the coins earned; a non-zero code shows the server's
					// message, and failures are ignored silently.
					if(entity.code == 0){
						if (entity.isceiling==0){
							Toast.makeText(DiscountActivity.this,"已达本日分享领币数上限",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(DiscountActivity.this,"本次分享得获得阅币："+entity.coin,Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(DiscountActivity.this,entity.message,Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(JSONObject response) {

				}

				@Override
				public void onStart() {

				}
			},ShareUserCoinEntity.class);
		}
	}

}
