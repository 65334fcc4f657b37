/*
 * Runs the login screen: it pre-fills the saved DICID, shows help dialogs and, when the button is
 * pressed, posts the entered credentials to the authentication service. A successful login stores
 * the DICID and chains into loadConfiguration, whose success saves the configuration in
 * IntranetApplication and replaces this screen with HomeActivity. When started with
 * ARG_DISCONNECTED, it also restarts the application authentication through RequestManager, and
 * onAppAuthenticationResponse hides the loader once that completes. The shared loader view is
 * shown when a request starts and is hidden on the error branches.
 */
package fr.ixvorix.intranet;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.models.services.AuthentificationUtilisateur.AuthentificationUtilisateurRequest;
import fr.ixvorix.intranet.models.services.AuthentificationUtilisateur.AuthentificationUtilisateurResponse;
import fr.ixvorix.intranet.models.services.Configuration.ConfigurationRequest;
import fr.ixvorix.intranet.models.services.Configuration.ConfigurationResponse;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;
import fr.ixvorix.intranet.utils.network.auth.AllianzAppAuthenticationInterface;

/**
 * Activité de l'écran de connexion
 */
public class LoginActivity extends IntranetActivity implements AllianzAppAuthenticationInterface {

    /** argument de l'activité qui indique de connecter l'utilisateur */
    public static final String ARG_DISCONNECTED = "Disconnected";

    /** Gestionnaire de requêtes */
    private RequestManager mRequestManager;

    /**
     * Registers this activity with the shared RequestManager before the ARG_DISCONNECTED branch
     * below can start authentication, so it receives the onAppAuthenticationResponse callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestManager = RequestManager.getInstance(this);
        mRequestManager.addAppAuthenticationListener(this);

        // Je set le layout sur l'activité
        setContentView(R.layout.activity_login);

        // Je récupère un ensemble d'éléments de la vue dont j'aurais besoin
        final EditText dicidEditText = (EditText) findViewById(R.id.input_dicid);
        // These views are final so that the click listeners and request callbacks below can
        // capture them.
        final EditText passwordEditText = (EditText) findViewById(R.id.input_password);
        final View loader = findViewById(R.id.loader);
        final View question = findViewById(R.id.question);
        final View lostpassword = findViewById(R.id.lostPassword);
        final View connectionError = findViewById(R.id.connectionError);

        // Je preset le DICID de l'utilisateur connecté (s'il y en un)
        dicidEditText.setText(IntranetApplication.getInstance().getDICID());

        // Shows one of the random connection error messages from IntranetApplication; the empty
        // handler on the close button just lets the dialog dismiss.
        connectionError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage(IntranetApplication.getConnectionErrorString())
                        .setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // Feedback dialog whose positive button opens an email draft and whose negative button
        // only closes.
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage("Parce qu’on a besoin de vous pour faire mieux, aller plus haut et qu’on mettra " +
                                "tout en oeuvre pour vous satisfaire, n’hésitez pas à nous envoyer un petit mot à " +
                                "feedback@mobile-services.example avec vos remarques et vos commentaires :) ")
                        .setPositiveButton("Envoyer un email", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Je construis une intent
                                String to = "feedback@mobile-services.example";
                                String subject = "Application Android Intranet Mobile - Version 2.3.1";

                                // ACTION_SENDTO with a bare mailto: URI limits the handlers to
                                // email apps; the recipient and subject travel as extras.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
                                intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                                // Without this check, startActivity would throw
                                // ActivityNotFoundException on a device with no email app; here
                                // the tap simply does nothing.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }

                            }
                        })
                        .setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        // Lost-password help dialog with a single close button.
        lostpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setMessage("Grâce à nos amis du 123456, il n’y a pas de problèmes, que des solutions !")
                        .setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // Je cache le loader
        loader.setVisibility(View.GONE);

        // Je récupère le bouton de connexion
        Button button = (Button) findViewById(R.id.button);

        // Je fais réagir sur son click
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Je montre le loader
                loader.setVisibility(View.VISIBLE);
                // Fades the loader in and leaves it visible while the login request is in flight.
                loader.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_in));

                // Je crée la requête
                AuthentificationUtilisateurRequest request = new AuthentificationUtilisateurRequest();
                // Both values are read from the fields at the moment of the tap; getEditableText
                // returns each field's current content.
                request.setLogin(dicidEditText.getEditableText().toString());
                request.setPassword(passwordEditText.getEditableText().toString());

                // J'execute la requête
                GsonRequest<AuthentificationUtilisateurResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, "https://mobile-services.example/c01/sl/v01/sync/azlive/auth/session", AuthentificationUtilisateurResponse.class, null, request, new Response.Listener<AuthentificationUtilisateurResponse>() {
                    @Override
                    public void onResponse(AuthentificationUtilisateurResponse response) {

                        LogUtils.d("AuthentificationUtilisateurResponse", "" + response);

                        // Je conserve le DICID dans les préférences utilisateur
                        ((IntranetApplication) getApplication()).saveDICID(dicidEditText.getEditableText().toString());

                        // The DICID is saved from the field at response time, before configuration
                        // loading starts, so the person lookup in SplashscreenActivity on a later
                        // launch uses this identifier.
                        loadConfiguration();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d("AuthentificationUtilisateurError", "" + error.getMessage());

                        // Errors with no network response, for example no connection or a timeout,
                        // and 200 replies that still ended in an error are reported as bad
                        // credentials. Any other HTTP status, such as 500, is reported as a
                        // service error.
                        if ((error.networkResponse != null && error.networkResponse.statusCode == 200) || error.networkResponse == null) {
                            // Fades the loader out, then hides it, before the credentials dialog
                            // appears.
                            loader.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_out));
                            loader.setVisibility(View.GONE);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                            alertDialog.setMessage("Erreur d'identifiant ou de mot de passe");
                            alertDialog.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                            alertDialog.setTitle("Authentification");
                            alertDialog.setMessage("Erreur de service, merci de réessayer ultéieurement");
                            alertDialog.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                            // This branch hides the loader only after building the dialog, and
                            // without the fade-out animation.
                            loader.setVisibility(View.GONE);
                        }
                    }
                }, "login");

                // J'execute ma requête
                RequestManager.getInstance(LoginActivity.this).addToRequestQueue(gsonRequest);

            }

        });


        // Je regarde si je dois passer l'authentification automatiquement
        if (getIntent().getBooleanExtra(ARG_DISCONNECTED, false)) {

            // Je supprime l'extra
            getIntent().removeExtra(ARG_DISCONNECTED);

            // Je montre le loader
            loader.setVisibility(View.VISIBLE);
            // The extra was removed just before, so later reads of this intent no longer see the
            // flag. The loader stays visible until onAppAuthenticationResponse hides it.
            loader.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_in));

            // Je lance l'authentification du service
            mRequestManager.initAppAuthenticationProcess();

            // Je montre un message explicatif à l'utilisateur
            new AlertDialog.Builder(LoginActivity.this)
                    .setMessage("Pour des raisons de sécurité, nous vous invitons à vous authentifier à nouveau")
                    .setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }

    /**
     * Posts a freshly constructed ConfigurationRequest once login has succeeded. On success, it
     * stores the result through IntranetApplication.saveConfiguration, which getActuType and
     * getXitiTracker depend on, then opens HomeActivity and finishes so that Back does not return
     * to the login screen.
     */
    private void loadConfiguration() {
        // Je crée la requête
        ConfigurationRequest request = new ConfigurationRequest();

        // J'execute la requête
        GsonRequest<ConfigurationResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, "https://mobile-services.example/c01/tc/v01/sync/azlive/configuration", ConfigurationResponse.class, null, request, new Response.Listener<ConfigurationResponse>() {
            @Override
            public void onResponse(ConfigurationResponse response) {
                LogUtils.d("ConfigurationResponse", "" + response);

                // Must run before HomeActivity starts, because getConfigurationList returns null
                // until a configuration has been saved.
                IntranetApplication.getInstance().saveConfiguration(response.getAtgResponse());

                // Je lance l'activité d'accueil
                Intent homeActivity = new Intent(LoginActivity.this, HomeActivity.class);
                // Passes "azactus" under the "feature" key; SplashscreenActivity.loadHome starts
                // HomeActivity without this extra.
                homeActivity.putExtra("feature", "azactus");
                ActivityCompat.startActivity(LoginActivity.this, homeActivity, null);

                // Je termine l'activité courante
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // runOnUiThread makes sure the dialog and view changes happen on the main thread,
                // whichever thread delivers the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Attention")
                                .setMessage("AZ Live n'est pas disponible,\nnous vous invitons à réessayer ultérieurement...")
                                .setPositiveButton("Fermer", null)
                                .show();

                        // Je cache le loading
                        View loader = findViewById(R.id.loader);
                        // The loader is faded out only if it is still visible, so the animation is
                        // not run on a view that is already hidden.
                        if (loader.getVisibility() == View.VISIBLE) {
                            loader.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_out));
                            loader.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }, "parametres");




        // J'execute ma requête
        RequestManager.getInstance(LoginActivity.this).addToRequestQueue(gsonRequest);
    }

    /**
     * Hides the loader once application authentication finishes, whatever the status; unlike the
     * splash screen, this screen offers no retry here.
     */
    @Override
    public void onAppAuthenticationResponse(boolean status) {
        // runOnUiThread runs the block at once when already on the main thread and otherwise posts
        // it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Je cache le loading
                View loader = findViewById(R.id.loader);
                if (loader.getVisibility() == View.VISIBLE) {
                    loader.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, android.R.anim.fade_out));
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

}
