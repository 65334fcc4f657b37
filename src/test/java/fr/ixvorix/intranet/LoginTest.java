/*
 * Drives the login screen through AppDriver. launch shows the splash after clearing the app's
 * request and event singletons and its cookies. next waits until the login activity is started and
 * shows it, and typeCredentials fills both fields and taps the button. Outcomes are read from the
 * next started intent, the latest dialog's message, and the DICID and preferences stored by the
 * application. The feedback link is checked with a mail activity registered, so its intent
 * resolves.
 */
package fr.ixvorix.intranet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.utils.network.AuthCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Login: the user's sign-in, its error dialogs and the help links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInSavesDicidAndConfigurationThenOpensNewsHome() {
        AppDriver.launch();
        LoginActivity login = AppDriver.next(LoginActivity.class);
        // Nothing has been saved yet, so the identifier field starts empty.
        assertEquals("", dicidField(login));

        AppDriver.typeCredentials(login, AppDriver.DICID, AppDriver.PASSWORD);
        // nextIntent only reads the intent that was started, so the home screen's extras are
        // checked without building that screen.
        Intent home = nextIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("azactus", home.getStringExtra("feature"));

        IntranetApplication app = IntranetApplication.getInstance();
        assertEquals(AppDriver.DICID, app.getDICID());
        // A section title inside the saved string shows that the fetched configuration was stored,
        // not the empty default.
        String saved = app.getSharedPreferences(IntranetApplication.SHARED_NAME, Context.MODE_PRIVATE).getString("Configuration", "");
        assertTrue(saved, saved.contains("LES ACTUS GROUPE"));

        // Le prochain écran de login propose l'identifiant enregistré
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A login built after the sign-in reads the stored DICID and pre-fills the field with it.
        assertEquals(AppDriver.DICID, dicidField(next));
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() {
        AppDriver.launch();
        AppDriver.typeCredentials(AppDriver.next(LoginActivity.class), AppDriver.DICID, "Mauvais-00");
        assertEquals("Erreur d'identifiant ou de mot de passe", waitForDialog());
        // peek leaves the queue untouched. A failed sign-in starts no screen and stores no DICID.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("", IntranetApplication.getInstance().getDICID());
    }

    /** A session the server never issued: auth/session answers 401. */
    @Test
    public void refusedAppSessionShowsTheServiceError() {
        AppDriver.launch();
        LoginActivity login = AppDriver.next(LoginActivity.class);
        // Replacing the app cookie before typing makes the sign-in carry a session the server
        // refuses, which produces the service error rather than the credentials error.
        AuthCookie.updateAppCookie("session-jamais-emise");
        AppDriver.typeCredentials(login, AppDriver.DICID, AppDriver.PASSWORD);
        assertEquals("Erreur de service, merci de réessayer ultéieurement", waitForDialog());
        assertEquals("", IntranetApplication.getInstance().getDICID());
    }

    @Test
    public void helpLinksOpenTheirDialogs() throws Exception {
        AppDriver.launch();
        LoginActivity login = AppDriver.next(LoginActivity.class);

        login.findViewById(R.id.connectionError).performClick();
        // Only checks that some text is shown; the wording is not pinned.
        assertFalse(message(ShadowDialog.getLatestDialog()).isEmpty());

        login.findViewById(R.id.lostPassword).performClick();
        // The lost-password message is checked for one fixed fragment of its text.
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("123456"));

        // Une appli de mail installée reçoit le message de retour
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // This filter matches ACTION_SENDTO on the mailto scheme, so the registered activity can
        // receive the feedback intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(login.getPackageManager()).addIntentFilterForActivity(mail, filter);

        login.findViewById(R.id.question).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(question).contains("feedback@mobile-services.example"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The data holds only the bare mailto scheme, and the recipient travels in EXTRA_EMAIL.
        assertEquals("mailto:", sent.getDataString());
        assertArrayEquals(new String[] {"feedback@mobile-services.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static String dicidField(LoginActivity login) {
        return ((EditText) login.findViewById(R.id.input_dicid)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // Asserting isShowing first means a dismissed dialog fails here instead of returning stale
        // text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the app's answer shown in a dialog. */
    private static String waitForDialog() {
        // No dialog exists until the app answers the network reply; waitFor keeps idling the main
        // looper meanwhile.
        AppDriver.waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        return message(ShadowDialog.getLatestDialog());
    }

    private static Intent nextIntent() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda keeps it in the
        // array for the caller.
        AppDriver.waitFor("next screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
