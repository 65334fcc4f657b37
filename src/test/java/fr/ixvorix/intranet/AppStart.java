package fr.ixvorix.intranet;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn -Pstart test): the launcher activity under Robolectric against the stand-in
 * server, printing each screen it shows and saving a PNG of it in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The output folder can be set with -Dscreens.dir. Otherwise it is target/screens,
        // relative to the working directory.
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        show(AppDriver.launch(), screens);
        // next waits for the splash to start the login screen, so this fails if the app's
        // authentication does not complete.
        show(AppDriver.next(LoginActivity.class), screens);
    }

    private static void show(Activity activity, File screens) throws Exception {
        File png = AppDriver.screenshot(activity, screens);
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + png);
    }
}
