/*
 * Drives the two push entry activities with JSON messages and checks the Intent each one starts,
 * then drives MainActivity's update dialog through a decline and an accept. value builds the inner
 * message. mipush nests that message as a quoted string under extra.key of a notification body,
 * and umeng passes it as the payload extra; both require the push activity to finish itself, then
 * return what it started. The update test lowers the installed versionName so the check offers an
 * update. It then drains started activities for ACTION_VIEW intents to find the downloaded APK
 * handed to the installer.
 */
package cn.torteza.pchome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.MipushActivity;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.activity.SignActivity;
import cn.torteza.pchome.activity.UmengMessageActivity;
import cn.torteza.pchome.utils.SpUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 7 and 8: push messages open their screens; the update dialog downloads and installs the APK. */
public class PushTest extends AppTest {

    /**
     * remark carries a screen's simple name; nid and cid are expected back as the bookId and
     * chapterId extras, 2 and 2003.
     */
    private static String value(String remark) {
        return "{\"nid\":2,\"cid\":2003,\"title\":\"青石巷的猫\",\"remark\":\"" + remark + "\"}";
    }

    private static Intent mipush(String remark) {
        // JSONObject.quote escapes the inner JSON, so it nests as a string value rather than as an
        // object.
        String body = "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"extra\":{\"key\":"
                + org.json.JSONObject.quote(value(remark)) + "}}";
        Activity push = start(MipushActivity.class, new Intent().putExtra("body", body));
        assertTrue(push.isFinishing());
        // getNextStartedActivity returns null when nothing was started, which the HomeFragment
        // case below relies on.
        return shadowOf(push).getNextStartedActivity();
    }

    private static Intent umeng(String remark) {
        Activity push = start(UmengMessageActivity.class, new Intent().putExtra("payload", value(remark)));
        assertTrue(push.isFinishing());
        return shadowOf(push).getNextStartedActivity();
    }

    @Test
    public void pushMessagesOpenTheScreenTheirRemarkNames() {
        Class<?>[] screens = {MainActivity.class, SignActivity.class, BookDetailsActivity.class, ReadNovelActivity.class};
        for (Class<?> screen : screens) {
            Intent mi = mipush(screen.getSimpleName());
            assertEquals(screen.getName(), mi.getComponent().getClassName());
            assertEquals(2, mi.getIntExtra("bookId", 0));
            assertEquals(2003, mi.getIntExtra("chapterId", 0));
            assertTrue(mi.getBooleanExtra("isPush", false));
            // The Umeng path is checked only for the target class inside the loop; its extras are
            // checked separately below.
            assertEquals(screen.getName(), umeng(screen.getSimpleName()).getComponent().getClassName());
        }
        Intent read = umeng("ReadNovelActivity");
        assertEquals(2, read.getIntExtra("bookId", 0));
        assertEquals(2003, read.getIntExtra("chapterId", 0));
        assertTrue(read.getBooleanExtra("isPush", false));
        assertEquals(2, umeng("BookDetailsActivity").getIntExtra("bookId", 0));

        // A remark naming a fragment rather than an activity: the Mipush path falls back to
        // MainActivity, while the Umeng path starts nothing.
        assertEquals(MainActivity.class.getName(), mipush("HomeFragment").getComponent().getClassName());
        assertNull(umeng("HomeFragment"));
        // With no Intent at all, the Umeng activity must still finish and start nothing.
        Activity empty = start(UmengMessageActivity.class, null);
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    private static List<Intent> installs(Activity main) {
        List<Intent> views = new ArrayList<>();
        // Each call drains the started-activity queue, so the intents it returns are consumed and
        // a later call sees only newer ones; intents that are not ACTION_VIEW are dropped.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                views.add(next);
            }
        }
        return views;
    }

    private static AlertDialog updateDialog(AlertDialog previous) throws Exception {
        // Comparing with previous waits for a newly shown dialog rather than the one already
        // dismissed; on the first call previous is null, so any showing dialog counts.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDialogDownloadsTheApkOnceAndHandsItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionName is lowered before MainActivity starts, so its update check
        // finds an update to offer and shows the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpUtils.put(app, Manifest.permission.WRITE_EXTERNAL_STORAGE, true); // granted on an earlier run
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        AlertDialog dialog = updateDialog(null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the queued click handling before the dialog's state is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Declining must leave no download handed to the installer.
        assertTrue(installs(main).isEmpty());

        // The dismissed dialog is passed in, so only a second, new dialog satisfies the wait.
        controller.pause().resume(); // the next check offers the update again
        dialog = updateDialog(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final List<Intent> views = new ArrayList<>();
        // Intents are collected across polls because installs drains them. The wait also needs the
        // OkHttp dispatcher to have no running calls, so no second download is still in flight
        // when the count is checked.
        waitFor("the installer", () -> {
            views.addAll(installs(main));
            return !views.isEmpty() && BaseApplication.okHttpClient.dispatcher().runningCallsCount() == 0;
        });
        // One more idle lets any late second VIEW intent arrive before the exactly-one check.
        shadowOf(getMainLooper()).idle();
        views.addAll(installs(main));
        assertEquals(1, views.size());
        assertEquals("application/vnd.android.package-archive", views.get(0).getType());
        // The Uri's path is a file in the app's external files dir.
        File apk = new File(views.get(0).getData().getPath());
        assertEquals(app.getExternalFilesDir(null), apk.getParentFile());
        // ISO-8859-1 maps each byte to one char, so the first two chars are the file's first two
        // bytes; an APK is a zip archive, and zip files begin with "PK".
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").substring(0, 2));
    }
}
