/*
 * Shows a people directory with a single RecyclerView that switches between the results of a
 * remote name search and the favourite collaborators held in the local store. The favourites come
 * from a cursor loader; search results come from a POST request. When the application object
 * already holds a search word, onCreate shows that earlier search again, locks the field and turns
 * the search button into a clear button. search stores each successful word and result list in the
 * application object, and clearSearch empties them. handleUI alone decides which of the results,
 * the message, the favourites or the illustration is visible. It runs after every search response,
 * search error and cursor delivery or reset.
 */
package fr.ixvorix.intranet.activities.annuaire;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.ixvorix.intranet.DrawerActivity;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.adapters.CollaborateurAdapter;
import fr.ixvorix.intranet.adapters.FavorisCollaborateurAdapter;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.object.ActuType;
import fr.ixvorix.intranet.models.services.Annuaire.SearchPersonRequest;
import fr.ixvorix.intranet.models.services.Annuaire.SearchPersonResponse;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

import java.util.List;
import java.util.Random;

/**
 * Receives the favourites cursor as loader callbacks and hears from the favourites adapter when
 * its content changes, which restarts the loader.
 */
public class AnnuaireActivity extends DrawerActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, FavorisCollaborateurAdapter.OnContentUpdateListener {

    /**
     * A null list in this adapter is what tells handleUI that no search is active, so it shows the
     * favourites instead.
     */
    private CollaborateurAdapter collaborateurAdapter;
    private FavorisCollaborateurAdapter favorisAdapter;
    private EditText annuaireSearchEditText;
    private TextView errorMessage;
    private ImageView searchButton;
    /**
     * The latest favourites cursor from the loader; handleUI shows the favourites list only when
     * it holds at least one row.
     */
    private Cursor mCursor;
    private List<ActuType> mList;

    /**
     * Used both as the loader id, through intValue, and as the id in the content URI that the
     * loader queries and clearSearch notifies, so the two stay in step.
     */
    public static final Long CURSOR_ID = (long) 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_annuaire);
        initDrawer();

        setTitle("ANNUAIRE");
        setSubtitle("RETROUVEZ UN COLLÈGUE", ContextCompat.getColor(this, R.color.blue_allianz));

        getSupportLoaderManager().initLoader(CURSOR_ID.intValue(), null, this);
        // The favourites adapter starts without a cursor; onLoadFinished swaps one in when the
        // loader delivers.
        favorisAdapter = new FavorisCollaborateurAdapter(null);

        annuaireSearchEditText = (EditText) findViewById(R.id.annuaireSearchEditText);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        RecyclerView annuaireResults = (RecyclerView) findViewById(R.id.annuaireResults);
        searchButton = (ImageView) findViewById(R.id.searchButton);

        // A non-empty stored word means an earlier search succeeded, so its stored results fill
        // the adapter again and the button becomes a clear button rather than a search button.
        if (IntranetApplication.getInstance().getAnnuaireSearchWord().equalsIgnoreCase("") == false) {
            annuaireSearchEditText.setText(IntranetApplication.getInstance().getAnnuaireSearchWord());
            // The field stays locked while results are on screen; only clearSearch enables it
            // again.
            annuaireSearchEditText.setEnabled(false);
            collaborateurAdapter = new CollaborateurAdapter(IntranetApplication.getInstance().getAnnuaireSearchResult(), this);
            searchButton.setImageResource(R.drawable.ic_close_black_24dp);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSearch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Once the search is cleared, the keyboard is asked for on the now editable
                    // field so a new search can be typed at once.
                    imm.showSoftInput(annuaireSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        } else {
            // Passing a null list here sends handleUI to the favourites branch until a search
            // succeeds.
            collaborateurAdapter = new CollaborateurAdapter(null, this);
            searchButton.setOnClickListener(searchActiveButtonListener);
        }

        // A row is saved to the local store before the detail screen opens. The detail screen
        // reloads the collaborator by id through Collaborateur.selectById, so skipping the save
        // leaves it nothing to find. The search result replaces the stored row, so it takes that
        // row's favourite flag first.
        CollaborateurAdapter.OnItemClickListener clickListener = new CollaborateurAdapter.OnItemClickListener() {
            @Override
            public void OnClick(Collaborateur item) {
                item.keepStoredFavoris();
                item.save();
                Intent intent = new Intent(AnnuaireActivity.this, DetailAnnuaireActivity.class);
                intent.putExtra(DetailAnnuaireActivity.EXTRA_COLLAB, item.getIdCollaborateur());
                startActivity(intent);
            }
        };
        collaborateurAdapter.setRowListener(clickListener);

        annuaireResults.setLayoutManager(new LinearLayoutManager(this));

        // The keyboard's Done, Go and Search actions call search directly, without the empty-text
        // check that the button listener makes, and returning true consumes the action.
        annuaireSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId ||
                        EditorInfo.IME_ACTION_GO == actionId ||
                        EditorInfo.IME_ACTION_SEARCH == actionId
                        ) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The default button behaviour, also restored by clearSearch: with an empty field it shows a
     * hint Snackbar and sends nothing.
     */
    private final View.OnClickListener searchActiveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (annuaireSearchEditText.getText().toString().equalsIgnoreCase("")) {
                Snackbar.make(view, "Veuillez saisir votre recherche", Snackbar.LENGTH_LONG).show();
                return;
            }
            search();
        }
    };

    /**
     * Shows the loader and locks the field, then posts the typed text as arg1. Volley calls back
     * on the main thread, and either outcome ends in handleUI, which also hides the loader again.
     */
    public void search() {
        final View loader = findViewById(R.id.loader);
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

        // These locals look up the same views as the fields of the same name, so the callbacks
        // below act on the views on screen.
        final EditText annuaireSearchEditText = (EditText) findViewById(R.id.annuaireSearchEditText);
        final ImageView searchButton = (ImageView) findViewById(R.id.searchButton);

        ((IntranetApplication) getApplication()).getXitiTracker().Screens().add("Annuaire", "recherche")
                .setLevel2(IntranetApplication.getInstance().getConfigurationList().getAtinternet().getAnnuaireLevel2()).sendView();
        // The field is locked while the request runs. The error path unlocks it; success leaves it
        // locked until clearSearch.
        annuaireSearchEditText.setEnabled(false);
        SearchPersonRequest searchPersonRequest = new SearchPersonRequest();
        searchPersonRequest.setArg1(annuaireSearchEditText.getEditableText().toString());
        GsonRequest<SearchPersonResponse> personRequest = new GsonRequest<SearchPersonResponse>(Request.Method.POST,
                "https://intranet.example/c01/tc/v01/sync/person",
                SearchPersonResponse.class,
                null,
                searchPersonRequest,
                new Response.Listener<SearchPersonResponse>() {
                    @Override
                    public void onResponse(SearchPersonResponse response) {
                        // Storing the word and results lets onCreate rebuild this state when the
                        // screen is created again.
                        IntranetApplication.getInstance().saveAnnuaireSearch(annuaireSearchEditText.getEditableText().toString(), response.getAtgResponse());
                        searchButton.setImageResource(R.drawable.ic_close_black_24dp);
                        searchButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clearSearch();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(annuaireSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        // With a non-null list, handleUI shows the rows, or a random message when
                        // the list is empty.
                        collaborateurAdapter.setList(response.getAtgResponse());
                        handleUI();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dropping the list makes handleUI show the favourites or the
                        // illustration, not stale results.
                        collaborateurAdapter.setList(null);
                        annuaireSearchEditText.setEnabled(true);
                        handleUI();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), IntranetApplication.getConnectionErrorString(), Snackbar.LENGTH_LONG);
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        // Lets a long connection error message wrap over up to five lines in the
                        // Snackbar.
                        textView.setMaxLines(5);
                        snackbar.show();
                        LogUtils.e("AnnuaireActivity", "error " + error.getMessage());
                    }
                },
                "collaborateurs");
        RequestManager.getInstance(this).addToRequestQueue(personRequest);

    }


    /**
     * Undoes a search: unlocks and empties the field, forgets the stored search, restores the
     * search button and empties the result adapter.
     */
    private void clearSearch() {
        annuaireSearchEditText.setEnabled(true);
        annuaireSearchEditText.setText("");
        errorMessage.setVisibility(View.GONE);
        // Saving nulls clears the stored search, so a later onCreate does not restore it.
        IntranetApplication.getInstance().saveAnnuaireSearch(null, null);
        searchButton.setImageResource(R.drawable.ic_search);
        searchButton.setOnClickListener(searchActiveButtonListener);
        // clearSearch does not call handleUI itself; the notifyChange below signals the favourites
        // URI, so that a loader watching it can reload and reach handleUI through onLoadFinished.
        collaborateurAdapter.setList(null);
        getContentResolver().notifyChange(ContentProvider.createUri(Collaborateur.class, CURSOR_ID), null, false);
    }

    @Override
    protected void onResume() {
        // Redraws the search rows on return, since the detail screen can save changes to the same
        // collaborators.
        super.onResume();
        if (collaborateurAdapter != null)
            collaborateurAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads stored collaborators whose favoris column is 1, sorted by lastName ascending; id
        // and args are ignored, so each restart runs the same query.
        return new CursorLoader(this,
                ContentProvider.createUri(Collaborateur.class, CURSOR_ID),
                null,
                "favoris = ?",
                new String[]{"1"},
                "lastName asc"
        );
    }

    /**
     * Picks what is visible. A non-null search list shows its rows, or a random message when it
     * has 0 items. With no search list, a cursor with rows shows the favourites, and otherwise the
     * caption and illustration. The loader view is always faded out and hidden first.
     */
    private void handleUI() {
        final RecyclerView annuaireResults = (RecyclerView) findViewById(R.id.annuaireResults);
        final View caption = findViewById(R.id.caption);
        final View illus = findViewById(R.id.illus);
        final View loader = findViewById(R.id.loader);

        final String[] availableErrorMessages = {
                "On n’a trouvé personne, mais les types des chiffres et des lettres sont dessus, c’est sûrement une lettre qui manque.. Consonne ou voyelle ?",
                "De toute évidence, vous êtes plus avancés que nous dans la connaissance des collaborateurs internes. Cela dit, vous êtes sûrs que ça s’écrit comme ça ? Parce que nous on le trouve pas !",
                "Hum, c’est gênant… On n’a pas réussi à trouver… On met tout en oeuvre pour répondre à votre requête. Cela dit, vous êtes sûrs que ça s’écrit comme ça ?",
                "Bizarre qu’on ait rien trouvé  ! Et si vous réessayiez avec les lettres dans un autre ordre. Genre un anagramme ? "

        };

        // nextInt(4) returns 0 to 3, so every pick is a valid index into the four messages.
        final Random random = new Random();

        loader.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        loader.setVisibility(View.GONE);

        if (collaborateurAdapter != null && collaborateurAdapter.getList() != null) {

            caption.setVisibility(View.GONE);
            illus.setVisibility(View.GONE);

            if (collaborateurAdapter.getItemCount() > 0) {
                errorMessage.setVisibility(View.GONE);
                annuaireResults.setVisibility(View.VISIBLE);
                annuaireResults.setAdapter(collaborateurAdapter);
            } else {
                annuaireResults.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(availableErrorMessages[random.nextInt(availableErrorMessages.length)]);
            }
        } else {
            // The update listener and row listener are set again on every pass, and the favourites
            // adapter is swapped back in on the shared RecyclerView.
            if (mCursor != null && mCursor.getCount() > 0) {
                caption.setVisibility(View.GONE);
                illus.setVisibility(View.GONE);
                annuaireResults.setVisibility(View.VISIBLE);
                favorisAdapter.setContentUpdateListener(this);
                FavorisCollaborateurAdapter.OnItemClickListener clickListener = new FavorisCollaborateurAdapter.OnItemClickListener() {
                    @Override
                    public void OnClick(Collaborateur item) {
                        // Favourite rows already come from the store, so they are saved as they
                        // are, without the favourite-flag step that search rows need.
                        item.save();
                        Intent intent = new Intent(AnnuaireActivity.this, DetailAnnuaireActivity.class);
                        intent.putExtra(DetailAnnuaireActivity.EXTRA_COLLAB, item.getIdCollaborateur());
                        startActivity(intent);
                    }
                };

                favorisAdapter.setRowListener(clickListener);
                annuaireResults.setAdapter(favorisAdapter);
                favorisAdapter.notifyDataSetChanged();
            } else {
                errorMessage.setVisibility(View.GONE);
                caption.setVisibility(View.VISIBLE);
                illus.setVisibility(View.VISIBLE);
                annuaireResults.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Kept so handleUI can count the favourites; the adapter draws from the same cursor.
        mCursor = data;
        favorisAdapter.swapCursor(mCursor);

        handleUI();
    }

    /**
     * The loader closes its cursor, so it is released here and handleUI shows no favourites.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
        favorisAdapter.swapCursor(null);
        handleUI();
    }

    @Override
    public void OnUpdate() {
        // restartLoader drops the previous load and runs the query again, so the new cursor
        // reaches onLoadFinished and handleUI redraws the favourites.
        getSupportLoaderManager().restartLoader(CURSOR_ID.intValue(), null, this);
    }
}
