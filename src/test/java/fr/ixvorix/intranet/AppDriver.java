package fr.ixvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.utils.network.AuthCookie;
import fr.ixvorix.intranet.utils.network.RequestManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Drives the app as a user does, against the stand-in server: start, taps, typing, next screen. */
public final class AppDriver {

    /** A user of the stand-in server's data set. */
    public static final String DICID = "A100001";
    public static final String PASSWORD = "Azerty-01";

    /** The screens shown so far, that have not stopped */
    private static final List<ActivityController<?>> SHOWN = new ArrayList<>();

    private AppDriver() {
    }

    /** Forgets what a previous test left in the app's singletons (one process runs every test). */
    public static void reset() {
        try {
            // Nulling these static fields drops the request manager and event bus left by a
            // previous test, since every test runs in the same process.
            for (Object[] f : new Object[][] {{RequestManager.class, "_instance"}, {EventBus.class, "defaultInstance"}}) {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Cookies are held apart from those fields, so they are cleared separately.
        AuthCookie.invalidateAllCookies();
    }

    /** Runs the main thread until the condition holds, while the network threads answer. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The overall limit is 30 s. Each round idles the main looper before reading the
        // condition, so callbacks posted by network threads run first; the 20 ms sleep gives those
        // threads time to answer.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start its next screen, and shows it; the screens that finished stop. */
    public static <T extends Activity> T next(Class<T> expected) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in started for the check and
        // the build below.
        waitFor(expected.getSimpleName(), () -> (started[0] = application.getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Iterates over a copy because finished screens are removed from SHOWN inside the loop.
        // Each one goes through pause, stop and destroy, as the system would.
        for (ActivityController<?> shown : new ArrayList<>(SHOWN)) {
            if (shown.get().isFinishing()) {
                shown.pause().stop().destroy();
                SHOWN.remove(shown);
            }
        }
        return show(Robolectric.buildActivity(expected, started[0]));
    }

    private static <T extends Activity> T show(ActivityController<T> controller) {
        SHOWN.add(controller);
        // setup() runs create, start, post-create, resume and visible, so the screen is ready to
        // take taps.
        return controller.setup().get();
    }

    /** The controller of a shown screen, to pause, stop and resume it as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> shown : SHOWN) {
            if (shown.get() == activity) {
                return (ActivityController<T>) shown;
            }
        }
        throw new AssertionError(activity + " is not shown");
    }

    /** Sends the app's https connections to a proxy that answers none: each waits until it is cut. */
    public static ServerSocket holdConnections() throws IOException {
        // Port 0 picks a free port, and the backlog of 50 lets connections queue unanswered on
        // loopback. The 30 s timeout ends accept in cut if the host never connects.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        proxy.setSoTimeout(30000);
        // Only https connections are redirected, through the JVM's standard proxy properties.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        return proxy;
    }

    /** Cuts the held connection to the host (the others with it), and lets the next ones through. */
    public static void cut(ServerSocket proxy, String host) throws IOException {
        // The properties are cleared first, so connections opened from now on go direct.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // Closing the server socket when this method returns or fails cuts every queued
        // connection, not only the matched one.
        try (ServerSocket held = proxy) {
            while (true) {
                try (Socket connection = held.accept()) {
                    String line = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                    // An HTTPS proxy receives "CONNECT host:port" as the first line. Any other
                    // connection is closed and the loop accepts the next one.
                    if (line != null && line.startsWith("CONNECT " + host + ":")) {
                        return;
                    }
                }
            }
        }
    }

    /** The image loaders alive, one Dispatcher thread each. */
    public static long picassoThreads() {
        // Counts threads by name across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    /** Starts the app from its launcher activity. */
    public static SplashscreenActivity launch() {
        // Singletons are reset and the shown list emptied, so each launch starts like a new
        // process.
        reset();
        SHOWN.clear();
        return show(Robolectric.buildActivity(SplashscreenActivity.class));
    }

    /** Types the user's credentials on the login screen and taps the button. */
    public static void typeCredentials(LoginActivity login, String dicid, String password) {
        ((EditText) login.findViewById(R.id.input_dicid)).setText(dicid);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.button).performClick();
    }

    /** From the launcher to the news home, signed in as the stand-in server's first user. */
    public static HomeActivity signIn() {
        launch();
        LoginActivity login = next(LoginActivity.class);
        typeCredentials(login, DICID, PASSWORD);
        return next(HomeActivity.class);
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File folder) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has width or height 0, which createBitmap rejects,
        // so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        folder.mkdirs();
        File file = new File(folder, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
