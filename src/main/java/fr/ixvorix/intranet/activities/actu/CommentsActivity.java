/*
 * Lists an article's stored comments and fetches further pages on request. A CursorLoader reads
 * the article's comments from the local database, newest first. The "more" button asks the
 * comments service for the page after mPage, saves the received comments locally and notifies the
 * Comment URI so the loader reloads. mPage and mPagination are shared by the button, the request
 * callbacks and the submit path, and the button is disabled while a request is in flight.
 * Submitting a rating through the dialog posts it, then reloads page 1.
 */
package fr.ixvorix.intranet.activities.actu;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.ixvorix.intranet.IntranetActivity;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.adapters.CommentaireAdapter;
import fr.ixvorix.intranet.fragments.RatingDialogFragment;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.Comment;
import fr.ixvorix.intranet.models.Pagination;
import fr.ixvorix.intranet.models.services.Comments.CommentairesRequest;
import fr.ixvorix.intranet.models.services.Comments.CommentairesResponse;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

/**
 * Commentaires d'un article. La liste lit les commentaires stockés de l'article (la première page
 * a été enregistrée par {@link DetailArticleActivity}); les pages suivantes sont demandées au
 * service tant que la pagination en annonce, puis enregistrées à leur tour.
 */
public class CommentsActivity extends IntranetActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, RatingDialogFragment.OnRatingDialogAction {

    /**
     * Article and Pagination are read as Parcelables; the article must be present, since onCreate
     * uses it at once.
     */
    public static final String EXTRA_ARTICLE = "CommentsActivity.Article";
    public static final String EXTRA_PAGINATION = "CommentsActivity.Pagination";
    /**
     * The toolbar title colour as a colour value; a missing extra gives 0, which is fully
     * transparent.
     */
    public static final String EXTRA_COLOR = "CommentsActivity.Color";

    /**
     * Même taille de page que celle demandée par DetailArticleActivity pour la page 1.
     */
    private static final String PAGE_LIMIT = "10";
    /**
     * Only one loader runs here, so its callbacks do not check the id.
     */
    private static final int LOADER_ID = 0;

    private Article article;
    private Pagination mPagination;
    /**
     * Dernière page chargée ; DetailArticleActivity a déjà chargé la page 1.
     */
    private int mPage = 1;
    /**
     * Passed as is to the rating dialog.
     */
    private String mFeature;
    private CommentaireAdapter adapter;
    private TextView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        article = getIntent().getParcelableExtra(EXTRA_ARTICLE);
        mPagination = getIntent().getParcelableExtra(EXTRA_PAGINATION);
        mFeature = getIntent().getStringExtra("feature");
        int color = getIntent().getIntExtra(EXTRA_COLOR, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("COMMENTAIRES");
        getSupportActionBar().setSubtitle(article.getTitre());
        toolbar.setTitleTextColor(color);

        RecyclerView list = (RecyclerView) findViewById(R.id.comments_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created without a cursor; the loader supplies one in onLoadFinished.
        adapter = new CommentaireAdapter(Comment.class, null, this);
        list.setAdapter(adapter);

        moreButton = (TextView) findViewById(R.id.comments_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the page after the last one loaded: with mPage at 1, the first click
                // requests page 2.
                loadComments(mPage + 1);
            }
        });
        // The button's initial visibility comes from the pagination received with the intent.
        updateMoreButton();

        findViewById(R.id.comments_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingDialogFragment newFragment = new RatingDialogFragment();
                newFragment.setFeature(mFeature);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        // Starts the local query; its cursor arrives in onLoadFinished and is refreshed whenever
        // the Comment URI is notified.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Le bouton « plus » n'est visible que tant que la pagination annonce des commentaires
     * restants.
     */
    private void updateMoreButton() {
        // Re-enables the button that loadComments disables, so the same page cannot be requested
        // twice while a request is pending.
        moreButton.setEnabled(true);
        // A null pagination, or zero remaining comments, hides the button.
        moreButton.setVisibility(mPagination != null && mPagination.getRemains() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Demande une page de commentaires, l'enregistre comme DetailArticleActivity le fait pour la
     * première, puis prévient la liste. La pagination reçue remplace la précédente.
     */
    private void loadComments(final int page) {
        moreButton.setEnabled(false);
        CommentairesRequest request = new CommentairesRequest();
        request.setIdArticle("" + article.getIdArticle());
        request.setLimit(PAGE_LIMIT);
        // The service takes the page and the article id as strings.
        request.setPage("" + page);
        GsonRequest<CommentairesResponse> gsonRequest = new GsonRequest<CommentairesResponse>(
                Request.Method.POST,
                "https://intranet-mobile.example/c01/tc/v01/sync/azlive/comments",
                CommentairesResponse.class,
                null,
                request,
                new Response.Listener<CommentairesResponse>() {
                    @Override
                    public void onResponse(CommentairesResponse response) {
                        if (response.getAtgResponse() != null && response.getAtgResponse().getCommentaires() != null) {
                            // The comments are saved against this article's id, which is what the
                            // loader's selection filters on.
                            response.getAtgResponse().getCommentaires().save(article.getIdArticle());
                        }
                        // mPage moves only on success, so after an error the next click asks again
                        // for the same page.
                        mPage = page;
                        // A response without a body clears the pagination, which hides the button.
                        mPagination = response.getAtgResponse() != null ? response.getAtgResponse().getPagination() : null;
                        updateMoreButton();
                        // Notifying the Comment URI makes the CursorLoader query again, so the new
                        // rows appear in the list.
                        getContentResolver().notifyChange(ContentProvider.createUri(Comment.class, null), null, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The button comes back with mPage unchanged.
                        updateMoreButton();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), IntranetApplication.getConnectionErrorString(), Snackbar.LENGTH_LONG);
                        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        // Lets a long connection message wrap instead of being cut to the
                        // snackbar's default number of lines.
                        snackbarText.setMaxLines(5);
                        snackbar.show();
                    }
                }, "getCommentaires");
        RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
    }

    /**
     * Commentaires stockés de l'article, du plus récent au plus ancien (dateMaj, comparée comme
     * dans Comment.compareTo).
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection keeps only this article's comments, with the article id passed as a string
        // argument.
        return new CursorLoader(this,
                ContentProvider.createUri(Comment.class, null),
                null,
                "idArticle = ?",
                new String[]{"" + article.getIdArticle()},
                "dateMaj desc"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the adapter holds none that the
        // loader is about to close.
        adapter.swapCursor(null);
    }

    /**
     * Envoie la note et le commentaire (IntranetActivity.postComment), puis recharge la première
     * page pour afficher le nouveau commentaire.
     */
    @Override
    public void OnSubmit(int rating, String comment) {
        // After a successful post, loadComments(1) resets mPage to 1 and replaces the pagination:
        // if page 3 had been loaded, the next "more" click asks for page 2 again.
        postComment(article, rating, comment, new Runnable() {
            @Override
            public void run() {
                loadComments(1);
            }
        });
    }

    /**
     * Nothing is done when the dialog is closed without submitting.
     */
    @Override
    public void OnDismiss() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
