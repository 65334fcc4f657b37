/*
 * Tests the incident declaration flow, opened from the left-menu entry at position 3 of the home
 * screen. The first test walks the whole form: it waits for the location fragment to replace the
 * loading view, picks a building by autocompletion and then by spinner, chooses a floor, moves to
 * the precision fragment, checks that Valider needs a non-blank comment, adds and removes a photo
 * through the permission and camera round trip, goes back and forward, then submits. The second
 * test holds the sign-in connection open while the screen is stopped or destroyed, then releases
 * it. Native graphics mode gives real bitmap pixels and JPEG encoding for takePicture.
 */
package fr.ixvorix.intranet.activities.incidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import fr.ixvorix.intranet.AppDriver;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.customviews.PhotoButton;

/** Déclaration d'un incident : connexion SOAP, localisation, précision, photo, validation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidentTest {

    @Test
    public void declaresAnIncidentWithACommentAndAPhoto() throws Exception {
        // open needs the home activity returned by signIn, so the flow runs in a signed-in
        // session.
        DeclarationIncidentActivity incident = open(AppDriver.signIn());

        // Connexion SOAP répondue par le serveur, puis l'étape de localisation
        AppDriver.waitFor("location step", () -> current(incident) instanceof LocalisationIncidentFragment);
        // Once the location fragment is in the container, the loading view must be hidden and no
        // line may have been logged under the WS error tag.
        assertEquals(View.GONE, incident.findViewById(R.id.loadingiew).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Erreur appel WS : ").isEmpty());

        // Immeuble par l'autocomplétion, étage par la liste
        View next = incident.findViewById(R.id.buttonNext);
        AutoCompleteTextView tour = (AutoCompleteTextView) incident.findViewById(R.id.tourSearchEditText);
        // The typed prefix must match exactly one suggestion, since pick waits for a count of one
        // before clicking item 0.
        pick(tour, "Jupi", "Tour Jupiter");
        // A building alone leaves Next disabled; a floor is also needed.
        assertFalse(next.isEnabled());
        EditText etage = (EditText) incident.findViewById(R.id.listEtagesEdit);
        // The floor is chosen by touching the floor field and then setting the floor spinner to
        // index 9; the test expects this to give floor id "2" and to enable Next.
        etage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((Spinner) incident.findViewById(R.id.spinner_choose_etage)).setSelection(9);
        // Next is enabled later, so the condition is waited on rather than asserted once.
        AppDriver.waitFor("floor", () -> next.isEnabled());
        assertEquals("T02", ((LocalisationIncidentFragment) current(incident)).getIdImmeuble());
        assertEquals("2", ((LocalisationIncidentFragment) current(incident)).getIdEtage());
        // Puis par la liste : le dernier immeuble
        ((Spinner) incident.findViewById(R.id.spinner_choose_tour)).setSelection(4);
        // Selecting index 4 of the building spinner must rewrite the autocomplete text to that
        // building's name and switch the id to T05, so the list and the text field stay in step.
        AppDriver.waitFor("building", () -> "Immeuble Le Belvédère".equals(text(incident, R.id.tourSearchEditText)));
        assertEquals("T05", ((LocalisationIncidentFragment) current(incident)).getIdImmeuble());
        // After Next, the ids spinner_choose_tour and tourSearchEditText belong to the precision
        // fragment and carry the incident type, as the following lines use them.
        next.performClick();
        AppDriver.waitFor("precision step", () -> current(incident) instanceof PrecisionIncidentFragment);

        // Type "Autre" (0003) : il faut un commentaire
        View valider = incident.findViewById(R.id.btn_valider);
        // Valider starts disabled before any type is chosen.
        assertFalse(valider.isEnabled());
        ((Spinner) incident.findViewById(R.id.spinner_choose_tour)).setSelection(2);
        AppDriver.waitFor("type", () -> "Autre".equals(text(incident, R.id.tourSearchEditText)));
        // With type index 2, shown as "Autre", a type alone is not enough.
        assertFalse(valider.isEnabled());
        EditText comment = (EditText) incident.findViewById(R.id.comment);
        // Three spaces must not count as a comment, so blank text keeps Valider disabled.
        comment.setText("   ");
        assertFalse(valider.isEnabled());
        comment.setText("Porte du local bloquée");
        // Any non-blank text enables Valider at once, with no wait.
        assertTrue(valider.isEnabled());

        // Photo : permission d'accès au stockage, prise de vue, puis retrait
        PhotoButton photo = (PhotoButton) incident.findViewById(R.id.photo_add);
        // Permissions are granted on the application shadow before the click, so
        // checkSelfPermission below reports them granted.
        shadowOf(incident.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo.performClick();
        // Robolectric records the request instead of showing a dialog; the callback is replayed by
        // hand with the real grant state of each requested permission.
        ShadowActivity.PermissionsRequest request = shadowOf(incident).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = incident.checkSelfPermission(request.requestedPermissions[i]);
        }
        incident.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        // The camera intent is read from the started-for-result queue; its EXTRA_OUTPUT Uri says
        // where the picture must be written.
        Intent camera = shadowOf(incident).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file is written before the OK result is delivered, so it exists when the activity
        // handles that result.
        takePicture(incident, (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(incident).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(PhotoButton.STATE_PHOTO, photo.getCurrentState());
        assertTrue(photo.getBitmap() != null);
        // A click while in photo state returns the button to add state.
        photo.performClick();
        assertEquals(PhotoButton.STATE_ADD, photo.getCurrentState());
        // L'écran quitté puis repris : la photo retirée ne revient pas
        AppDriver.controller(incident).pause().stop().start().resume();
        assertEquals(PhotoButton.STATE_ADD, photo.getCurrentState());

        // Retour : de nouveau la localisation ; puis Valider ferme l'écran
        incident.onBackPressed();
        // Going back from the precision step must restore the building chosen last (T05), not the
        // one picked first by autocompletion.
        AppDriver.waitFor("back to location", () -> current(incident) instanceof LocalisationIncidentFragment);
        assertEquals("Immeuble Le Belvédère", text(incident, R.id.tourSearchEditText));
        assertEquals("T05", ((LocalisationIncidentFragment) current(incident)).getIdImmeuble());
        incident.findViewById(R.id.buttonNext).performClick();
        AppDriver.waitFor("precision again", () -> current(incident) instanceof PrecisionIncidentFragment);
        // The type "Autre" is kept on return; Valider is then clicked without typing the comment
        // again.
        assertEquals("Autre", text(incident, R.id.tourSearchEditText));
        incident.findViewById(R.id.btn_valider).performClick();
        // isFinishing turns true once finish() has been called.
        assertTrue(incident.isFinishing());
    }

    /** Quitter l'écran pendant la connexion SOAP : arrêté, le formulaire s'ouvre au retour ; détruit, rien ne plante. */
    @Test
    public void leavingDuringTheSignInOpensTheFormOnReturn() throws Exception {
        Activity home = AppDriver.signIn();
        // Between holdConnections and cut, the sign-in request made by the screen stays
        // unanswered, so the screen can be stopped in the middle of it.
        ServerSocket proxy = AppDriver.holdConnections();
        DeclarationIncidentActivity incident = open(home);
        // Stopped before the answer: the loading view must still be hidden while stopped, and the
        // location step must appear after start and resume.
        AppDriver.controller(incident).pause().stop();
        AppDriver.cut(proxy, "url");
        AppDriver.waitFor("sign-in answer", () -> incident.findViewById(R.id.loadingiew).getVisibility() == View.GONE);
        AppDriver.controller(incident).start().resume();
        AppDriver.waitFor("location step", () -> current(incident) instanceof LocalisationIncidentFragment);

        // Écran détruit (rotation) pendant la connexion : la réponse n'y installe rien
        proxy = AppDriver.holdConnections();
        // The same hold is set up again for a second screen opened from the same home.
        DeclarationIncidentActivity destroyed = open(home);
        // Destroyed before the answer; the only check is that the loading view ends up hidden, so
        // the test passes as long as nothing throws.
        AppDriver.controller(destroyed).pause().stop().destroy();
        AppDriver.cut(proxy, "url");
        AppDriver.waitFor("sign-in answer", () -> destroyed.findViewById(R.id.loadingiew).getVisibility() == View.GONE);
    }

    /** Le menu de gauche de l'accueil ouvre la déclaration d'incident. */
    private static DeclarationIncidentActivity open(Activity home) {
        // The menu gets the same exact measure and layout pass, or it would have no view holder at
        // position 3.
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.left_menu);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 1920);
        // Position 3 of the left menu is the entry that leads to DeclarationIncidentActivity.
        menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.row).performClick();
        return AppDriver.next(DeclarationIncidentActivity.class);
    }

    /** Tape le début du nom puis choisit la proposition dans la liste déroulante. */
    private static void pick(AutoCompleteTextView field, String typed, String expected) {
        // Focus is taken before typing so the field is in the same state as when a user types into
        // it.
        field.requestFocus();
        field.setText(typed);
        // Suggestions arrive later, so the count is waited on; exactly one suggestion makes item 0
        // the expected one.
        AppDriver.waitFor("suggestions", () -> field.getAdapter().getCount() == 1);
        // The dropdown is shown, then its popup, read by reflection, clicks item 0 through the
        // same path as a tap, which replaces the text.
        field.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
        assertEquals(expected, field.getText().toString());
    }

    /** L'appareil photo écrit une image à l'adresse donnée par l'appli. */
    private static void takePicture(Activity activity, Uri output) throws Exception {
        // Seed 1 makes the pixels identical on every run; 0xff000000 sets alpha opaque while
        // nextInt(0x1000000) supplies the 24-bit RGB part.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        // Le fichier que nomme l'Uri du FileProvider (dossier Pictures de l'appli)
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // try-with-resources closes the stream, so the JPEG is complete on disk before the result
        // is sent.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Encodes as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Returns whichever fragment sits in fragment_container now; step checks compare its class.
     */
    private static Fragment current(DeclarationIncidentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
