/*
 * Robolectric tests that drive the app's start-up path. They cover the splash screen with its
 * recommended book and countdown, tourist registration and how the application's onCreate restores
 * it, the five bottom tabs and EventBus tab switching, caching of coin activities, the update
 * check and the route taken without a network. Each test starts an activity, lets the main looper
 * run, then checks views, the next started intent or saved preferences. Some tests replace
 * BaseApplication.user with a blank UserEntity and call onCreate again to act as a fresh launch,
 * so what they check depends on what the app persisted earlier in the same test. Tests that need
 * different server data call serve with a change to the JSON before starting any activity.
 */
package cn.torteza.pchome;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.OfflineDownloadActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.activity.SplashActivity;
import cn.torteza.pchome.activity.base.CoinCache;
import cn.torteza.pchome.entity.AppGetCoinEntity;
import cn.torteza.pchome.entity.UserEntity;
import cn.torteza.pchome.event.TabEvent;
import cn.torteza.pchome.fragment.BookShelfFragment;
import cn.torteza.pchome.fragment.HomeFragment;
import cn.torteza.pchome.fragment.HotSortFragment;
import cn.torteza.pchome.fragment.MeFragment;
import cn.torteza.pchome.fragment.NewCategoryFragment;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.utils.CacheUtils;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.SpUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: start, tourist registration, main tabs, coin activities, update check, offline start. */
public class StartTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails with an exception rather than a false assertion.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper first applies any fragment transaction a click or a posted event has
     * queued; without it the lookup could still return the previous tab's fragment.
     */
    private static Fragment tab(MainActivity main) {
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void firstStartShowsRecommendationThenCountsDownIntoTheShelf() throws Exception {
        final SplashActivity splash = start(SplashActivity.class, null);
        // The title is polled because the recommendation arrives asynchronously; author and
        // content are read only after the title matches, so they come from the same reply.
        waitFor("the recommended book", () -> "星河归途".equals(text(splash, R.id.title)));
        assertEquals("林远舟", text(splash, R.id.author));
        assertTrue(text(splash, R.id.content).startsWith("补给舰"));
        waitFor("the cover", () -> ((ImageView) splash.findViewById(R.id.cover)).getDrawable() != null);
        // The countdown label has the form "<seconds> 跳过", and this check looks for the value 3.
        waitFor("the countdown", () -> text(splash, R.id.startRead1).equals("3 跳过"));

        // With no click, the countdown alone must start the next screen, which has to be
        // MainActivity.
        Intent next = waitForStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starting MainActivity from the splash's own intent shows that a first start lands on the
        // bookshelf tab.
        MainActivity main = start(MainActivity.class, next);
        assertTrue(tab(main) instanceof BookShelfFragment);
    }

    @Test
    public void aCoverThatFailsToLoadStillCountsDownIntoMain() throws Exception {
        // Gives the first book an image URL meant not to load, so the move into MainActivity must
        // not wait on the cover.
        serve(d -> d.getAsJsonArray("books").get(0).getAsJsonObject().addProperty("imgurl", "http://img.reader.example/nocover.png"));
        final SplashActivity splash = start(SplashActivity.class, null);
        waitFor("the recommended book", () -> "星河归途".equals(text(splash, R.id.title)));
        assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void skipButtonLeadsIntoMainAndIsRemembered() throws Exception {
        final SplashActivity splash = start(SplashActivity.class, null);
        waitFor("the recommended book", () -> "星河归途".equals(text(splash, R.id.title)));
        // The view with id getSmsVerCode acts as the skip button here. It must both start
        // MainActivity and set the isJump preference that a later start reads.
        splash.findViewById(R.id.getSmsVerCode).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        assertTrue(PreferenceHelper.getInstance().getBoolean("isJump"));
    }

    @Test
    public void touristIdsAreStoredAndRestoredOnTheNextStart() throws Exception {
        start(MainActivity.class, null);
        // A nonzero user id means the tourist registration has answered and its ids have been
        // applied.
        waitFor("tourist registration", () -> BaseApplication.user.getUserId() != 0);
        int userId = BaseApplication.user.getUserId();
        int visitorId = BaseApplication.user.getVisitorid();
        assertNotNull(SpUtils.getString(RuntimeEnvironment.getApplication(), "other"));

        // the next start of the program
        BaseApplication.user = new UserEntity();
        ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The user was just replaced by a blank UserEntity, so the ids can match only if onCreate
        // reloaded them from storage.
        assertEquals(userId, BaseApplication.user.getUserId());
        assertEquals(visitorId, BaseApplication.user.getVisitorid());

        // a returning user who skipped before sees only the second splash image, then the main screen
        PreferenceHelper.getInstance().putBoolean("isJump", true);
        // With isJump set, the recommendation layout is hidden and only the second splash image
        // shows.
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(View.GONE, splash.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_secondSplash).getVisibility());
        // Advances the main looper clock by 1300 ms, so any delayed step of up to that length has
        // run before the next intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(MainActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
    }

    @Test
    public void withoutAnAnswerTheKeptTouristReplyGivesTheIds() throws Exception {
        // an earlier registration's reply without a userid (code 0), kept under the request's url
        Context app = RuntimeEnvironment.getApplication();
        // The cache key is rebuilt the way the request URL is formed. The first parameter is
        // joined with "?" and each later one with "&", in this HashMap's iteration order. Any
        // difference in order or values gives another key, and the kept reply would not be found.
        Map<String, String> params = new HashMap<>();
        params.put("ChannelNo", DeviceUtils.getChannelNo(app));
        params.put("Version", DeviceUtils.getVersion(app));
        params.put("Imei", DeviceUtils.getImei(app));
        String url = "https://readapi.reader.example/android/app/UserTourist";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url += (url.contains("?") ? "&" : "?") + entry.getKey() + "=" + entry.getValue();
        }
        // The kept reply has code 0 and a visitorid of 42 but no userid field.
        CacheUtils.saveCache(app, url, "{\"code\":\"0\",\"message\":\"成功\",\"visitorid\":42}");
        // With the server stopped, the registration can only fall back to the kept reply.
        server.stop();
        start(MainActivity.class, null);
        waitFor("the kept visitor id", () -> BaseApplication.user.getVisitorid() == 42);
        // The user id stays 0 because the kept reply carried only the visitor id.
        assertEquals(0, BaseApplication.user.getUserId());
    }

    @Test
    public void bottomButtonsAndTabEventsSwitchTabsAndBackTwiceExits() throws Exception {
        // A nonzero user id counts as signed in, so the me button opens MeFragment here, unlike
        // the guest in meButtonOfAGuestOpensSignIn.
        BaseApplication.user.setUserId(7);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.homeMenu).performClick();
        assertTrue(tab(main) instanceof HomeFragment);
        main.findViewById(R.id.cateMenu).performClick();
        assertTrue(tab(main) instanceof NewCategoryFragment);
        main.findViewById(R.id.sortMenu).performClick();
        assertTrue(tab(main) instanceof HotSortFragment);
        main.findViewById(R.id.meMenu).performClick();
        assertTrue(tab(main) instanceof MeFragment);
        main.findViewById(R.id.bookshelfMenu).performClick();
        assertTrue(tab(main) instanceof BookShelfFragment);

        // Posting TabEvent on the default bus must switch tabs just as the buttons do, which needs
        // MainActivity to be registered on that bus while it is shown.
        EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
        assertTrue(tab(main) instanceof HomeFragment);
        EventBus.getDefault().post(new TabEvent(TabEvent.Tab.cate));
        assertTrue(tab(main) instanceof NewCategoryFragment);

        // A single back press must not finish the activity. Only a second press, sent straight
        // after it, exits.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void meButtonOfAGuestOpensSignIn() throws Exception {
        // Only a visitor id is set and the user id keeps its default, so the user counts as a
        // guest.
        BaseApplication.user.setVisitorid(3);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.meMenu).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be read only once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
        // loginMode is a static field, so the mode chosen by the click is visible here without the
        // new activity being created.
        assertEquals(RegisterAndLoginActivity.LoginMode.login, RegisterAndLoginActivity.loginMode);
    }

    @Test
    public void coinActivitiesAreCachedAndTheirPreferencesKept() throws Exception {
        BaseApplication.user.setUserId(7);
        start(MainActivity.class, null);
        // The coin list is cached under the key "AppGetCoinEntity" once its request has answered.
        waitFor("the coin list", () -> CoinCache.getCoinMap().containsKey("AppGetCoinEntity"));
        List<AppGetCoinEntity.ActivityListBean> list = CoinCache.getCoinMap().get("AppGetCoinEntity").ActivityList;
        assertFalse(list.isEmpty());
        // Each remaining entry at index i must not have isactivity equal to 1. It must also have
        // written its ptype under "type"+i and the user id as text under "discountUserID"+i, e.g.
        // "type0" and "discountUserID0" = "7" for the first entry.
        for (int i = 0; i < list.size(); i++) {
            assertTrue(list.get(i).isactivity != 1);
            assertEquals(list.get(i).ptype, PreferenceHelper.getInstance().getInt("type" + i));
            assertEquals("7", PreferenceHelper.getInstance().getString("discountUserID" + i));
        }
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Lowers the installed version name to "0.9" through the shadow package manager before
        // MainActivity starts, so the version the server reports counts as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        start(MainActivity.class, null);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The dialog's message view is read through the platform id android.R.id.message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("翻页"));
    }

    @Test
    public void currentVersionShowsNoUpdateDialog() throws Exception {
        start(MainActivity.class, null);
        // waitFor is used as a fixed 1500 ms wall-clock wait, giving the update check time to
        // answer before asserting that no dialog appeared.
        final long until = System.currentTimeMillis() + 1500;
        waitFor("the update check", () -> System.currentTimeMillis() > until);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startWithoutNetworkOpensOfflineBooks() throws Exception {
        // A null active network info makes the device look offline to the app.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(OfflineDownloadActivity.class.getName(), waitForStarted(splash).getComponent().getClassName());
        // The splash must finish itself as well as starting the offline books screen.
        assertTrue(splash.isFinishing());
    }
}
