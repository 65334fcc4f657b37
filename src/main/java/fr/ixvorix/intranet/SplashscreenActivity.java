/*
 * Decides at launch where the user goes. With both the session and app cookies stored, it fetches
 * the user's details for the saved DICID and opens HomeActivity. If either cookie is missing, or
 * if that fetch fails, it starts application authentication through RequestManager and waits for
 * onAppAuthenticationResponse, which opens LoginActivity on success or offers a retry on failure.
 * While started, it also listens on the EventBus for a DisconnectEvent, which sends the user to
 * LoginActivity with ARG_DISCONNECTED set.
 */
package fr.ixvorix.intranet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.events.DisconnectEvent;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailRequest;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailResponse;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;
import fr.ixvorix.intranet.utils.network.auth.AllianzAppAuthenticationInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activité du splashscreen, qui vérifie si l'utilisateur est connecté
 */
public class SplashscreenActivity extends AppCompatActivity implements AllianzAppAuthenticationInterface {

    /** Gestionnaire de requêtes */
    private RequestManager mRequestManager;

    /**
     * Registers as authentication listener before either branch can start authentication, so the
     * response callback reaches this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestManager = RequestManager.getInstance(this);
        mRequestManager.addAppAuthenticationListener(this);

        // Je set le layout sur l'activité
        setContentView(R.layout.activity_splashscreen);

        // Je fais un appel au service qui me retourne l'authentification à l'application
        if (IntranetApplication.getInstance().getSessionCookie() == null ||
                IntranetApplication.getInstance().getSessionCookie().equalsIgnoreCase("") ||
                IntranetApplication.getInstance().getAppCookie() == null ||
                IntranetApplication.getInstance().getAppCookie().equalsIgnoreCase("")) {
            // A null or empty value for either cookie counts as not authenticated; the
            // equalsIgnoreCase("") calls are emptiness tests.
            mRequestManager.initAppAuthenticationProcess();

        } else {
            getUserDatas();
        }
    }

    /**
     * Sends the stored DICID as arg1, or an empty string when none was saved. The returned user is
     * marked synchronized and stored as the connected user before HomeActivity opens.
     */
    private void getUserDatas() {

        GetPersonDetailRequest request = new GetPersonDetailRequest();
        String DicID = IntranetApplication.getInstance().getDICID();
        request.setArg1(DicID);

        GsonRequest<GetPersonDetailResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, "https://mobile-services.example/c01/tc/v01/sync/azlive/person/details", GetPersonDetailResponse.class, null, request, new Response.Listener<GetPersonDetailResponse>() {
            @Override
            public void onResponse(GetPersonDetailResponse response) {

                Collaborateur connectedUser = response.getAtgResponse();
                connectedUser.setSynchronized(true);
                IntranetApplication.getInstance().setConnectedUser(connectedUser);

                loadHome();
            }
        }, new Response.ErrorListener() {
            // Any failure of the person lookup falls back to the authentication flow, whose
            // success leads to the login screen.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Erreur lors de la récupération des informations personnelles, je relance l'authentification
                mRequestManager.initAppAuthenticationProcess();
            }
        }, "collaborateur");

        RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
    }

    @Override
    public void onAppAuthenticationResponse(boolean status) {
        // A successful application authentication still leads to the login screen, where the user
        // signs in; only the cookie branch in onCreate goes straight to HomeActivity.
        if (status) {
            // Je charge l'écran de login
            loadLogin();
        } else {
            // Échec : j'affiche l'erreur de connexion et je propose de relancer l'authentification
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be cancelled, so its only way out is the retry button,
                    // which restarts authentication and brings the new result back to this method.
                    new AlertDialog.Builder(SplashscreenActivity.this)
                            .setMessage(IntranetApplication.getConnectionErrorString())
                            .setCancelable(false)
                            .setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mRequestManager.initAppAuthenticationProcess();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
        }

    }

    /**
     * Charge l'écran principal de l'appli.
     */
    private void loadHome() {
        // Je lance l'activité d'accueil
        startActivity(new Intent(SplashscreenActivity.this, HomeActivity.class));

        // Je termine l'activité courante
        finish();
    }

    /**
     * Charge l'ecran de login dans le cas général
     */
    private void loadLogin() {
        // On commence par supprimer le cookie dans l'application
        IntranetApplication.getInstance().saveSessionCookie("");

        // Je lance l'activité de login
        startActivity(new Intent(SplashscreenActivity.this, LoginActivity.class));

        // Je termine l'activité courante
        finish();
    }

    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // EventBus
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        // Registration happens in onStart and removal in onStop, so DisconnectEvents are received
        // only while the splash screen is visible.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Appelée sur le thread principal à la réception d'un DisconnectEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DisconnectEvent event) {
        // ARG_DISCONNECTED makes LoginActivity restart application authentication and ask the user
        // to sign in again; finish removes the splash screen from the back stack.
        Intent loginIntent = new Intent(SplashscreenActivity.this, LoginActivity.class);
        loginIntent.putExtra(LoginActivity.ARG_DISCONNECTED, true);

        startActivity(loginIntent);
        finish();
    }

}
