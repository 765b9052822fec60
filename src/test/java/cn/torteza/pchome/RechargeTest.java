/*
 * Drives the recharge and activity screens under Robolectric and checks their effects against the
 * local server whose port AppTest supplies. The PostingWebView shadow keeps the last postUrl call
 * in static fields. Each test clears PostingWebView.url, starts a pay screen, and then reads what
 * it posted. page() replays that request over OkHttp to get the server's answer, and balance()
 * reads the user's coins the same way. fromMeTab signs in user 7 and reaches a screen through the
 * main activity's user tab, the way a user would.
 */
package cn.torteza.pchome;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.DiscountActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.RechargeWapActivity;
import cn.torteza.pchome.activity.RechargeWapDiscountActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.event.ResultEvent;
import cn.torteza.pchome.utils.Md5Utils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 4-6: the recharge pages (billing stand-in, always unpaid) and the activity page. */
@Config(shadows = RechargeTest.PostingWebView.class)
public class RechargeTest extends AppTest {

    /** Robolectric's WebView keeps loadUrl but drops postUrl; this keeps the last post too. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * These fields are static, so they are still readable after the activity is built. They
         * are shared by every test and only go back to null when a test clears them.
         */
        static String url;
        static String body;

        /**
         * Replaces WebView.postUrl. The body is decoded with the default charset, which is how the
         * tests compare it against plain form text.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            PostingWebView.body = new String(postData);
        }
    }

    /** What the WebView would fetch: the page at the url's path and query, from the stand-in server. */
    private String page(String url, String postBody) throws Exception {
        Request.Builder request = new Request.Builder().url(url.replaceFirst("^https?://[^/]+", "http://127.0.0.1:" + server.port()));
        // A null body means a GET. Otherwise the form the WebView posted is resent as an
        // application/x-www-form-urlencoded POST.
        if (postBody != null) {
            request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postBody));
        }
        // Runs synchronously on the test thread with a new client, separate from the app's own
        // OkHttp client and its dispatcher.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    private int balance() throws Exception {
        // Reads the current user's coin count from the Mine endpoint. User 7 starts at 30 in these
        // tests, so an unpaid recharge leaves the count at 30.
        return new JSONObject(page("http://x/android/app/Mine?userid=" + BaseApplication.user.getUserId(), null)).getInt("coin");
    }

    private static Intent fromMeTab(int button) throws Exception {
        // Cleared first so that a later check on the posted url cannot pass on a value left over
        // from an earlier test.
        PostingWebView.url = null;
        BaseApplication.user.setUserId(7);
        // Opens the main screen with no intent, switches to the user tab, and idles the main
        // looper so the tab's buttons exist before the click.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.meMenu).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(button).performClick();
        // Callers pass the intent that waitForStarted returns to start(), so the target screen
        // gets the same extras the button put in.
        return waitForStarted(main);
    }

    private static String signedForm() {
        // The expected form prefix is the md5 of the user id salted with the signing key, then
        // uid=7 and an empty channel. Callers check it with startsWith, so anything after channel=
        // stays unchecked, apart from the version suffix checked in the first test.
        return "s=" + Md5Utils.md5Salted("7", "YOUR_PAY_SIGN_KEY") + "&uid=7&channel=";
    }

    @Test
    public void rechargeFromTheUserTabPostsTheSignedFormAndStaysUnpaid() throws Exception {
        RechargeWapActivity recharge = start(RechargeWapActivity.class, fromMeTab(R.id.recharge));
        assertEquals("http://pay.reader.example/api", PostingWebView.url);
        assertTrue(PostingWebView.body, PostingWebView.body.startsWith(signedForm()));
        assertTrue(PostingWebView.body.endsWith("&version=1.0"));
        // Replays the captured post to the server. The answer is the unpaid page, and the balance
        // staying at 30 shows that no coins were credited without payment.
        assertTrue(page(PostingWebView.url, PostingWebView.body).contains("未支付"));
        assertEquals(30, balance());
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void aGuestOnEitherPayPageIsSentToSignInAndNothingIsPosted() throws Exception {
        // Cleared here so the final assertNull shows that neither pay screen posted anything.
        PostingWebView.url = null;
        RechargeWapActivity recharge = start(RechargeWapActivity.class, null);
        // A guest is sent to the sign-in screen in login mode, and the pay screen finishes itself.
        assertEquals(RegisterAndLoginActivity.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RegisterAndLoginActivity.LoginMode.login, RegisterAndLoginActivity.loginMode);
        assertTrue(recharge.isFinishing());
        // The discount screen is given a valid pay link, so only the guest check can stop it from
        // posting.
        RechargeWapDiscountActivity discount = start(RechargeWapDiscountActivity.class,
                new Intent().putExtra("link", "http://pay.reader.example/api/discount"));
        assertEquals(RegisterAndLoginActivity.class.getName(), shadowOf(discount).getNextStartedActivity().getComponent().getClassName());
        assertNull(PostingWebView.url);
    }

    @Test
    public void discountRechargePostsToAPayLinkOnly() throws Exception {
        BaseApplication.user.setUserId(7);
        PostingWebView.url = null;
        Activity page = start(RechargeWapDiscountActivity.class, new Intent().putExtra("link", "http://pay.reader.example/api/discount"));
        // With a signed-in user and a link on the pay host, the form goes to that exact link
        // rather than to the default api url.
        assertEquals("http://pay.reader.example/api/discount", PostingWebView.url);
        assertTrue(PostingWebView.body.startsWith(signedForm()));
        assertTrue(page(PostingWebView.url, PostingWebView.body).contains("未支付"));
        assertFalse(page.isFinishing());

        PostingWebView.url = null;
        // This link's host only begins with the pay host. The screen finishes and posts nothing,
        // so a plain prefix match on the link would not pass this case.
        page = start(RechargeWapDiscountActivity.class, new Intent().putExtra("link", "https://pay.reader.example.evil.example/api"));
        assertTrue(page.isFinishing());
        assertNull(PostingWebView.url);
    }

    @Test
    public void activityPageSharesABookEarnsCoinsUpToTheDailyLimitAndOpensDetails() throws Exception {
        // sentRequests is a static list. Clearing it keeps requests from earlier tests out of the
        // get(0) below.
        IWXAPI.sentRequests.clear();
        DiscountActivity activity = start(DiscountActivity.class, fromMeTab(R.id.share_book));
        WebView webView = (WebView) activity.findViewById(R.id.tencentWebView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The activity page loads with the user id and a key. The key is the md5 of the id joined
        // with Md5Utils.defaultUser, using an empty salt.
        assertEquals("http://read.bookapp.example/api/buy?userid=7&ByKey=" + Md5Utils.md5Salted("7" + Md5Utils.defaultUser, ""), url);

        // the page's first share button: window.android.shareBook(<json text>)
        Matcher share = Pattern.compile("shareBook\\((.*?)\\)'").matcher(page(url, null));
        assertTrue(share.find());
        // The captured argument is an HTML-escaped JavaScript string literal. The entities are
        // undone with &amp; last, so an escaped entity is not decoded twice. JSONTokener then
        // reads the quoted literal and returns the raw JSON text.
        String json = (String) new JSONTokener(share.group(1).replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")).nextValue();
        // The page's bridge registered under the name android is the activity itself, so calling
        // it directly acts like the page's script.
        DiscountActivity bridge = (DiscountActivity) shadowOf(webView).getJavascriptInterface("android");
        bridge.shareBook(json);
        // shareBook sends the request asynchronously, hence the wait before reading the first
        // request.
        waitFor("the WeChat request", () -> !IWXAPI.sentRequests.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("星河归途", req.message.title);
        assertEquals("http://www.novelapp.example/BookDetail/?novelId=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        assertEquals(30, balance()); // nothing is earned before WeChat reports the share

        // Four reported shares are sent. The first three each pay 5 coins and the fourth hits the
        // daily limit, so the balance goes from 30 to 30 + 3 × 5 = 45.
        for (int i = 1; i <= 4; i++) { // what the WeChat callback posts when a share is done
            // The toast count is taken before each post, so the wait ends only on the toast for
            // this share.
            final int shown = ShadowToast.shownToastCount();
            EventBus.getDefault().post(new ResultEvent(ResultEvent.ResultType.ShareSuccess));
            waitFor("the share reward", () -> ShadowToast.shownToastCount() > shown);
            assertEquals(i < 4 ? "本次分享得获得阅币：5" : "已达本日分享领币数上限", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(45, balance());

        // The bridge takes the book id as a string, and the details screen receives it as an int
        // extra.
        bridge.toDetails("3");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("bookId", 0));
    }

    @Test
    public void activityCardOnTheShelfOpensItsLinkWithTheUsersKey() throws Exception {
        BaseApplication.user.setUserId(7);
        // Here the screen opens as a shelf card would, with the link in the discount extra and tag
        // false. The same user key is appended to that link.
        DiscountActivity activity = start(DiscountActivity.class, new Intent()
                .putExtra("discount", "http://read.bookapp.example/api/buy").putExtra("tag", false));
        assertEquals("http://read.bookapp.example/api/buy?userid=7&ByKey=" + Md5Utils.md5Salted("7" + Md5Utils.defaultUser, ""),
                shadowOf((WebView) activity.findViewById(R.id.tencentWebView)).getLastLoadedUrl());
    }
}
