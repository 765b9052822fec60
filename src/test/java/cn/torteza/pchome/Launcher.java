/*
 * Runs the app end to end under Robolectric against a real HTTP server process. It picks a free
 * port, starts stubserver.StubServer on that port with the JSON data file, and waits until the
 * port accepts connections. It then points the app at the server through the pchome.server system
 * property and starts SplashActivity. It follows the Intent the splash screen starts, and for each
 * of the two screens it prints the texts and saves a screenshot. The finally block destroys the
 * server process even when a step throws.
 */
package cn.torteza.pchome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import cn.torteza.pchome.activity.SplashActivity;

/**
 * Starts the program: the stand-in server as a process, then SplashActivity under Robolectric,
 * followed to the screen it reaches; prints that activity's name and visible texts and saves a
 * screenshot under target/. Run with: mvn -B test -Dtest=Launcher (the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed right away so the
        // server process can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The child reuses this JVM's class path, so the server class must be on the test class
        // path; inheritIO sends the server's output to this console.
        Process server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "stubserver.StubServer", "stubs/server/data.json", String.valueOf(port)).inheritIO().start();
        try {
            waitForPort(port);
            // This is set only after the port answers, so the splash screen's first request finds
            // the server listening.
            System.setProperty("pchome.server", "http://127.0.0.1:" + port);
            SplashActivity splash = AppTest.start(SplashActivity.class, null);
            show(splash, "splash");
            Intent next = AppTest.waitForStarted(splash);
            Activity reached = AppTest.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            final long until = System.currentTimeMillis() + 2000;
            // The condition turns true only once two seconds have passed, which gives the reached
            // screen's requests time to answer before the capture.
            AppTest.waitFor("the screen's first answers", () -> System.currentTimeMillis() > until);
            show(reached, "reached");
        } finally {
            server.destroy();
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // The loop tries up to 200 times, 50 ms apart, about ten seconds in all; if the port never
        // opens it ends without an error and the launch goes on.
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Visible texts: " + AppTest.visibleTexts(root));
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height from a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
