/*
 * Shows a two-step incident declaration screen. A loading view stays up while a background task
 * calls a SOAP authentication service, and once the call returns, whatever its result, the
 * location fragment is placed in the container. nextStep and previousStep then swap between the
 * location fragment (step 0) and the precision fragment (step 1) with slide animations.
 * mCurrentStep records the step, and back navigation, permission results and photo results all
 * read it, so the last two reach the precision fragment only while step 1 is showing.
 */
package fr.ixvorix.intranet.activities.incidents;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import fr.ixvorix.intranet.BuildConfig;
import fr.ixvorix.intranet.DrawerActivity;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.utils.GraphicsTools;
import fr.ixvorix.intranet.utils.image.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DeclarationIncidentActivity extends DrawerActivity {

    /**
     * Set only in onPostExecute, so nextStep and previousStep must not be called before
     * authentication has finished.
     */
    private FragmentManager manager;
    private LocalisationIncidentFragment mLocalisationFragment;
    private PrecisionIncidentFragment mPrecisionFragment;

    private RelativeLayout mLoadingView;

    final String AUTH_URL = "https://url/authenticate?WSDL";
    final String AUTH_NAMESPACE = "http://www.toto.fr/";
    final String AUTH_METHODNAME = "authenticate";
    final String AUTH_PARAMETRES[] = {"login", "password"};

    /**
     * 0 means the location fragment is showing and 1 the precision fragment; only nextStep and
     * previousStep change it.
     */
    private int mCurrentStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidents);
        mLoadingView = (RelativeLayout) findViewById(R.id.loadingiew);
        mLoadingView.setVisibility(View.VISIBLE);
        // The loading view shown just above stays visible until onPostExecute hides it.
        new AppelAuthenticateWs().execute();
        this.initDrawer();
        setTitle("DECLARER");
        setSubtitle("UN INCIDENT", ContextCompat.getColor(this, R.color.black_overlay));
    }

    private class AppelAuthenticateWs extends AsyncTask<String, String, Float> {

        protected Float doInBackground(String... params) {
            publishProgress("Authentification en cours...");

            // Authentification via Web-Service
            return authenticateUserWs();
        }

        protected void onPostExecute(Float result) {
            mLoadingView.setVisibility(View.GONE);
            manager = getSupportFragmentManager();
            // Left while authenticating: a destroyed screen gets no fragment, a stopped one gets it
            // without its state being saved.
            if (manager.isDestroyed()) {
                return;
            }
            FragmentTransaction transaction = manager.beginTransaction();
            mLocalisationFragment = LocalisationIncidentFragment.newInstance();
            transaction.replace(R.id.fragment_container, mLocalisationFragment);
            transaction.commitAllowingStateLoss();
        }

        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

    }

    /**
     * Returns the service's response parsed as a float, so a response of "1.0" gives 1.0f. A
     * transport error, a response that is not a SoapPrimitive or a non-numeric text is logged and
     * yields 0, and a failure while adding the login and password is swallowed.
     */
    private float authenticateUserWs() {
        SoapObject request = new SoapObject(AUTH_NAMESPACE, AUTH_METHODNAME);
        try {
            // Propriétés associees a la methode.
            request.addProperty(AUTH_PARAMETRES[0], BuildConfig.INCIDENT_WS_LOGIN);
            request.addProperty(AUTH_PARAMETRES[1], BuildConfig.INCIDENT_WS_PASSWORD);
        } catch (Exception e) {
        }

        // Envelope SOAP standard.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        // Construction de l'objet transport et appel du service Web.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(AUTH_URL);
        float result = 0;
        try {
            // The SOAP action is the namespace followed directly by the method name.
            androidHttpTransport.call(AUTH_NAMESPACE + AUTH_METHODNAME, envelope);

            // Recuperation de la reponse du service Web.
            SoapPrimitive resultat = (SoapPrimitive) envelope.getResponse();
            result = Float.parseFloat(resultat.toString());
        } catch (Exception e) {
            Log.e("Erreur appel WS : ", "" + e.getMessage());
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // From step 1, back returns to the location step instead of leaving the activity.
        if (mCurrentStep == 1) {
            previousStep();
        } else {
            super.onBackPressed();
        }
    }

    public void nextStep() {
        // The step is incremented before the switch, so from step 0 the switch sees 1; any other
        // value only commits an empty animated transaction.
        mCurrentStep++;

        //permet de centralisé l'animation des fragments.
        FragmentTransaction transaction = manager.beginTransaction().
                setCustomAnimations(R.anim.view_transition_in_left, R.anim.view_transition_out_left);


        switch (mCurrentStep) {
            case 1:
                // The precision fragment is built once, from the building and floor ids held by
                // the location fragment at that moment; later calls reuse it and keep those first
                // ids.
                if (mPrecisionFragment == null) {
                    mPrecisionFragment = PrecisionIncidentFragment.
                            newInstance(mLocalisationFragment.getIdImmeuble(), mLocalisationFragment.getIdEtage());
                }
                transaction.replace(R.id.fragment_container, mPrecisionFragment);
                break;
        }

        transaction.commit();
    }

    public void previousStep() {
        // Decremented before the switch, so from step 1 the switch sees 0; any other value commits
        // an empty transaction.
        mCurrentStep--;

        //permet de centralisé l'animation des fragments.
        FragmentTransaction transaction = manager.beginTransaction().
                setCustomAnimations(R.anim.view_transition_in_right, R.anim.view_transition_out_right);

        switch (mCurrentStep) {
            case 0:
                // The existing location fragment is reused, so the building and floor it holds are
                // kept when going back.
                if (mLocalisationFragment == null) {
                    mLocalisationFragment = LocalisationIncidentFragment.newInstance();
                }
                transaction.replace(R.id.fragment_container, mLocalisationFragment);
                break;
        }

        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Other request codes are ignored. Photo capture starts only once the first permission
            // is granted and step 1 is still showing.
            case 118: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mCurrentStep == 1 && mPrecisionFragment != null) {
                        mPrecisionFragment.launchPhotoPicture(this);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo result is forwarded only while the precision fragment is current.
        if (requestCode == GraphicsTools.REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
            if (mCurrentStep == 1 && mPrecisionFragment != null) {
                mPrecisionFragment.setImageToButton();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
