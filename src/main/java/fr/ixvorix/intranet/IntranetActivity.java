package fr.ixvorix.intranet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.Ranking;
import fr.ixvorix.intranet.models.events.DisconnectEvent;
import fr.ixvorix.intranet.models.services.Comments.SaveCommentaireRequest;
import fr.ixvorix.intranet.models.services.Comments.SaveCommentaireResponse;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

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

    /**
     * Envoie la note et le commentaire d'un article (dialogue de notation du détail, de l'accueil
     * et des commentaires), enregistre le classement reçu dans son Ranking, créé s'il manque, puis
     * lance onSaved (s'il y en a un).
     */
    protected void postComment(final Article article, final int rating, final String comment, final Runnable onSaved) {
        // The dialog is indeterminate and cannot be cancelled. Both the success and the error
        // listener dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Enregistrement en cours ...", true);

        SaveCommentaireRequest request = new SaveCommentaireRequest();
        // The id and the rating are sent as strings, e.g. a rating of 4 becomes "4".
        request.setIdArticle("" + article.getIdArticle());
        request.setCommentaire(comment);
        request.setNote("" + rating);
        // The connected user must already be set here; the DICID is read from it.
        request.setDicid(IntranetApplication.getInstance().getConnectedUser().getDicId());

        LogUtils.d("CommentairesRequest", request.toString());

        GsonRequest<SaveCommentaireResponse> gsonRequest = new GsonRequest<SaveCommentaireResponse>(
                Request.Method.POST,
                "https://intranet-mobile.example/c01/tc/v01/sync/azlive/comment",
                SaveCommentaireResponse.class,
                null,
                request,
                new Response.Listener<SaveCommentaireResponse>() {
                    @Override
                    public void onResponse(SaveCommentaireResponse response) {
                        // At most one Ranking per article: the existing row is reused and updated,
                        // and a new one is created only when none exists.
                        Ranking r = new Select().from(Ranking.class).where("idArticle = ?", article.getIdArticle()).executeSingle();
                        if (r == null) {
                            r = new Ranking();
                            r.setIdArticle(article.getIdArticle());
                        }
                        // The average and the total come from the server's response and are not
                        // computed locally.
                        r.setAvg(response.getAtgResponse().getRanking().getAvg());
                        r.setTotal(response.getAtgResponse().getRanking().getTotal());
                        r.save();
                        // The dialog is dismissed only after the Ranking is saved.
                        dialog.dismiss();
                        Toast.makeText(IntranetActivity.this, "Commentaire envoyé !", Toast.LENGTH_SHORT).show();
                        // An empty comment sends no "Commentaire" view, and a rating of 0 sends no
                        // "Notation" view. One submit can send both. An article without tracking
                        // data sends neither.
                        if (comment.length() > 0 && article.getAtinternet() != null) {
                            ((IntranetApplication) getApplication()).getXitiTracker().Screens().add(article.getAtinternet().getPage(), "Commentaire")
                                    .setLevel2(IntranetApplication.getInstance().getConfigurationList().getAtinternet().getAnnuaireLevel2()).sendView();
                        }
                        if (rating > 0 && article.getAtinternet() != null) {
                            ((IntranetApplication) getApplication()).getXitiTracker().Screens().add(article.getAtinternet().getPage(), "Notation")
                                    .setLevel2(IntranetApplication.getInstance().getConfigurationList().getAtinternet().getAnnuaireLevel2()).sendView();
                        }
                        // onSaved runs only on success. The error path shows a toast and nothing
                        // else.
                        if (onSaved != null) {
                            onSaved.run();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(IntranetActivity.this, "Une erreur est survenue !", Toast.LENGTH_SHORT).show();
                    }
                }, "getCommentaires");
        RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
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
        // This unregister matches the register in onStart. Registering an object EventBus already
        // holds throws, so the two calls must stay paired.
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
        // Only this screen is finished. Screens below it in the back stack are stopped, so not
        // subscribed, and stay in place.
        finish();
    }
}
