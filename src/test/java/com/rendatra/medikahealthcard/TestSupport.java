/*
 * Shared helpers for the Robolectric tests. start launches the local server as a separate Java
 * process, unless something already answers on port 8080, and polls until it does; stopServer
 * kills it and polls until the port is closed. await idles the main looper in a loop, so results
 * posted by background requests and tasks reach the screens, and gives up after a deadline. Other
 * helpers type into views, read text, build the activity that a screen started, and send a
 * pull-down gesture.
 */
package com.rendatra.medikahealthcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once, waits for the app's background requests, and works screens. */
final class TestSupport {
    /**
     * Static so it is kept across tests in one JVM; it stays null if start found a server already
     * answering.
     */
    private static Process server;

    private TestSupport() {
    }

    /**
     * Runs the server source file with the current JDK's java launcher, using a path relative to
     * the working directory. Its output goes to the test console, and a shutdown hook kills it
     * when the JVM exits. The port is polled every 200 ms, and start fails if the process dies or
     * 60 seconds pass.
     */
    static void start() throws Exception {
        if (answers()) {
            return;
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/HealthCardServer.java").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the stand-in server did not start");
            }
            Thread.sleep(200);
        }
    }

    /** Takes the server down, as a lost network would; the next start() brings it back. */
    static void stopServer() throws InterruptedException {
        // Waits for the process to exit and then for the port to refuse connections, so the next
        // request in a test is sure to fail.
        server.destroy();
        server.waitFor();
        while (answers()) {
            Thread.sleep(50);
        }
    }

    /**
     * A successful TCP connect to port 8080 counts as the server being up; the socket is closed at
     * once.
     */
    private static boolean answers() {
        try (Socket socket = new Socket("localhost", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass first runs all pending main-looper work, then checks the condition, then
        // sleeps 50 ms, so background threads can finish between passes.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the screen to update");
            }
            Thread.sleep(50);
        }
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Only the last started activity is used; its intent is passed to the new activity so the
        // extras arrive as Android would deliver them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Unchecked: if the caller's declared type differs from the started class, the
        // ClassCastException happens where the result is assigned.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Drags the screen's pull-to-refresh list down from its top, as a finger would. */
    static void pullDown(Activity screen) {
        // Sends down at y 20, move to y 300 and up at y 300, spaced 100 ms apart: a drag of 280
        // pixels down from near the top of the layout.
        View swipe = screen.findViewById(R.id.swipe);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 300, 0));
    }
}
