package fr.ixvorix.intranet;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import fr.ixvorix.intranet.models.events.DisconnectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activité de base des écrans de l'appli : sur un DisconnectEvent (un 401 reçu par GsonRequest),
 * l'écran affiché renvoie vers l'écran de login.
 */
public class IntranetActivity extends AppCompatActivity {

    /**
     * Cache le clavier ouvert pour la vue donnée.
     *
     * @param view la vue qui a le focus
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // -------------------------------------------------------------------------------------------------------
    // EventBus
    // -------------------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Abonné seulement tant que l'écran est démarré : seul l'écran au premier plan réagit.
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
        // L'écran de login est déjà celui de la ré-authentification : il ne se relance pas
        // lui-même (sinon un 401 pendant l'authentification le relancerait en boucle).
        if (this instanceof LoginActivity) {
            return;
        }

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // LoginActivity relance alors l'authentification et affiche le message de sécurité.
        loginIntent.putExtra(LoginActivity.ARG_DISCONNECTED, true);

        startActivity(loginIntent);
        finish();
    }
}
