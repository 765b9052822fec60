/*
 * Gives each test a StubServer loaded with stubs/server/data.json, points the pchome.server system
 * property at it, and clears the property and stops the server afterwards. The main looper only
 * runs when idled, so start idles it after setup, and waitFor keeps idling it while network
 * replies arrive on other threads. serve swaps in edited server data during a test, and
 * visibleTexts reads back what a screen shows.
 */
package cn.torteza.pchome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in server for each test, every request pointed at it
 * through the pchome.server setting, and helpers that wait on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the real port is read back with port(), so the address can only be
        // built after the server has started.
        server = StubServer.start("stubs/server/data.json", 0);
        System.setProperty("pchome.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        System.clearProperty("pchome.server");
        server.stop();
    }

    /** Restarts the stand-in server on data.json as edited. */
    protected void serve(Consumer<JsonObject> edit) throws Exception {
        // Each edit starts from the original data.json, not from the edits of any earlier serve
        // call.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The new server may get a different port, so the property is set again after the restart.
        server.stop();
        server = StubServer.start(file.toString(), 0);
        System.setProperty("pchome.server", "http://127.0.0.1:" + server.port());
    }

    /** Runs the main looper until the condition holds (network answers arrive in real time). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 15 s deadline. The condition is checked before the deadline, so one last check still
        // runs once time is up; fail then throws and ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the main-thread tasks posted so far, including callbacks for network
            // replies that have already arrived.
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Sleeping between rounds gives background threads time to deliver their results.
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns that intent (permission requests aside). */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                // Intents without a component, such as implicit ones, are skipped so that only
                // explicit activity starts count.
                while (next[0] != null && next[0].getComponent() == null) {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // anything those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A non-visible view hides its whole subtree, so INVISIBLE and GONE branches are skipped
        // entirely.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, and any TextView subclass, such as Button, counts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first with children in index order, which gives the layout order
            // the helper promises.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
