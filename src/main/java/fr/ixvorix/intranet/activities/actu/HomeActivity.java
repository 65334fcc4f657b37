package fr.ixvorix.intranet.activities.actu;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.ixvorix.intranet.DrawerActivity;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.adapters.ArticleAdapter;
import fr.ixvorix.intranet.adapters.RightMenuAdapter;
import fr.ixvorix.intranet.config.UrlConfig;
import fr.ixvorix.intranet.customviews.VerticalViewPager;
import fr.ixvorix.intranet.customviews.VerticalViewPagerSwipeRefreshLayout;
import fr.ixvorix.intranet.customviews.ViewPagerAdjust;
import fr.ixvorix.intranet.fragments.RatingDialogFragment;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.ArticleType;
import fr.ixvorix.intranet.models.Articles;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.Type;
import fr.ixvorix.intranet.models.object.ActuType;
import fr.ixvorix.intranet.models.services.Article.ContenusRequest;
import fr.ixvorix.intranet.models.services.Article.ContenusResponse;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailRequest;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailResponse;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

import java.util.List;

/**
 * Accueil d'une feature ("azactus" pour les actualités, "azstore" pour le store d'applis) : un
 * type de contenu par page verticale, chaque page montrant les cartes de ses articles lues en
 * base. Le loader de chaque page porte l'id de sa position dans la liste des types.
 */
public class HomeActivity extends DrawerActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        RatingDialogFragment.OnRatingDialogAction {

    private String mFeature;
    /**
     * The order of this list defines page positions, loader ids and indices in mAdapters and
     * mPages. It must not change while the screen exists.
     */
    private List<ActuType> mActuTypes;
    /** Adapter des cartes de chaque page, à la position du type */
    private ArticleAdapter[] mAdapters;
    /** Vue de chaque page, à la position du type */
    private View[] mPages;
    private RightMenuAdapter mRightMenuAdapter;
    private VerticalViewPager mVerticalViewPager;
    private VerticalViewPagerSwipeRefreshLayout mSwipeRefreshLayout;
    /** Nombre de requêtes "contenus" en cours, le rafraîchissement s'arrête à 0 */
    private int mPendingRequests = 0;
    /** Appli du store dont le commentaire est en cours (donné par ArticleAdapter) */
    private Article mArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lancée sans feature par le splash : ce sont alors les actualités
        mFeature = getIntent().getStringExtra("feature");
        if (mFeature == null) {
            // Any null feature falls back to the news feed.
            mFeature = "azactus";
        }

        setContentView(R.layout.activity_home);
        // initDrawer needs the views from setContentView, so it must come after it.
        initDrawer();

        // Only "azstore", in any case, gets the STORE titles. Every other value gets the news
        // titles.
        if ("azstore".equalsIgnoreCase(mFeature)) {
            setTitle("STORE");
            setSubtitle("LES APPLIS DU GROUPE", ContextCompat.getColor(this, R.color.blue_allianz));
        } else {
            setTitle("ACTUS");
            setSubtitle("L'ACTUALITÉ DU GROUPE", ContextCompat.getColor(this, R.color.blue_allianz));
        }

        // An empty list gives no pages, no loaders and no requests. The refresh indicator is then
        // turned off at once.
        mActuTypes = IntranetApplication.getInstance().getActuType(mFeature);
        mVerticalViewPager = (VerticalViewPager) findViewById(R.id.vertical_pager);
        mSwipeRefreshLayout = (VerticalViewPagerSwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        // Une page par type : l'en-tête du type au-dessus de ses cartes
        ArticleAdapter.OnArticleClickListener articleClickListener = new ArticleAdapter.OnArticleClickListener() {
            @Override
            public void onClick(Article article, ActuType type, Pair<View, String>... transitions) {
                Intent intent = new Intent(HomeActivity.this, DetailArticleActivity.class);
                intent.putExtra(DetailArticleActivity.EXTRA_ARTICLE, article);
                intent.putExtra(DetailArticleActivity.EXTRA_ACTUTYPE, type);
                intent.putExtra("feature", mFeature);
                startActivity(intent);
            }
        };
        // The arrays are sized once, with one slot per type, indexed by the type's position.
        mAdapters = new ArticleAdapter[mActuTypes.size()];
        mPages = new View[mActuTypes.size()];
        for (int position = 0; position < mActuTypes.size(); position++) {
            ActuType type = mActuTypes.get(position);

            // La page des plus populaires affiche le nombre de likes au lieu de la date
            mAdapters[position] = new ArticleAdapter(this, null, false, type, position == ActuType.POPULAIRES, mFeature);
            mAdapters[position].setOnArticleClickListener(articleClickListener);

            // The pager is passed only for layout params. The page is attached later by
            // instantiateItem.
            View page = LayoutInflater.from(this).inflate(R.layout.home_page_item, mVerticalViewPager, false);
            page.findViewById(R.id.liseret).setBackgroundColor(type.getColor());
            ((TextView) page.findViewById(R.id.second_title)).setText(type.getSecondString());
            TextView mainTitle = (TextView) page.findViewById(R.id.main_title);
            mainTitle.setText(type.getMainString());
            mainTitle.setTextColor(type.getColor());
            TextView thirdTitle = (TextView) page.findViewById(R.id.third_title);
            TextView number = (TextView) page.findViewById(R.id.number);
            // A null or empty third string hides both the label and the counter.
            if (type.getThirdString() == null || type.getThirdString().equalsIgnoreCase("")) {
                thirdTitle.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
            } else {
                thirdTitle.setText(type.getThirdString());
                number.setText(type.getNumber());
                number.setTextColor(type.getColor());
            }
            ((ViewPagerAdjust) page.findViewById(R.id.articles)).setAdapter(mAdapters[position]);
            mPages[position] = page;
        }

        // Every page is built in advance. The pager attaches and detaches the same views, which
        // stay in mPages for reuse.
        mVerticalViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The object returned is the view itself, which is why isViewFromObject compares
                // by identity.
                container.addView(mPages[position]);
                return mPages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // Tirer vers le bas recharge les contenus, sans tenir compte du délai entre deux mises à jour
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh passes true, so the update delay is ignored.
                loadContents(true);
            }
        });

        // Le menu de droite : les mêmes types, un clic amène à la page du type
        mRightMenuAdapter = new RightMenuAdapter(mActuTypes);
        // The right menu shares mActuTypes. Unread counts set on these objects in onLoadFinished
        // appear there after notifyDataSetChanged.
        mRightMenuAdapter.setOnItemClickListener(new RightMenuAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The right drawer closes before the pager jumps to the chosen type's page.
                mDrawerLayout.closeDrawer(GravityCompat.END);
                mVerticalViewPager.setCurrentItem(position);
            }
        });
        RecyclerView rightMenu = (RecyclerView) findViewById(R.id.right_menu);
        rightMenu.setLayoutManager(new LinearLayoutManager(this));
        rightMenu.setAdapter(mRightMenuAdapter);
        findViewById(R.id.right_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // Each loader id equals its type's position. onCreateLoader, onLoadFinished and
        // onLoaderReset rely on that.
        for (int position = 0; position < mActuTypes.size(); position++) {
            getSupportLoaderManager().initLoader(position, null, this);
        }

        // Not forced: only types whose update delay has passed are requested.
        loadContents(false);

        // Après un login, seul le DICID est connu : l'utilisateur connecté est chargé comme au splash
        if (IntranetApplication.getInstance().getConnectedUser() == null) {
            loadConnectedUser();
        }
    }

    /**
     * Charge l'utilisateur connecté (son DICID enregistré), comme SplashscreenActivity.getUserDatas.
     */
    private void loadConnectedUser() {
        GetPersonDetailRequest request = new GetPersonDetailRequest();
        request.setArg1(IntranetApplication.getInstance().getDICID());

        GsonRequest<GetPersonDetailResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, "https://mobile-services.example/c01/tc/v01/sync/azlive/person/details", GetPersonDetailResponse.class, null, request, new Response.Listener<GetPersonDetailResponse>() {
            @Override
            public void onResponse(GetPersonDetailResponse response) {
                Collaborateur connectedUser = response.getAtgResponse();
                connectedUser.setSynchronized(true);
                IntranetApplication.getInstance().setConnectedUser(connectedUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the connected user stays null; the failure is only logged.
                LogUtils.e("HomeActivity", "error " + error.getMessage());
            }
        }, "collaborateur");

        RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
    }

    /**
     * Donne l'appli du store que le dialogue de notation va commenter.
     */
    public void setArticle(Article article) {
        mArticle = article;
    }

    /**
     * URI des cartes d'un type, celle que notifient ArticleAdapter et DetailArticleActivity : les
     * liens ArticleType pour les types du service, la table des articles pour la sélection et les
     * non lus.
     */
    private Uri getUri(ActuType actuType) {
        // Service types read through their ArticleType links. Selection and unread read the
        // article table.
        if (actuType.getType() == ActuType.Type.DEFAULT) {
            return ContentProvider.createUri(ArticleType.class, (long) actuType.getId());
        }
        return ContentProvider.createUri(Article.class, (long) actuType.getId());
    }

    /**
     * Récupère les articles de chaque type du service, si le délai depuis la dernière mise à jour
     * du type est passé (ou toujours, avec force), et les enregistre liés à leur type.
     */
    private void loadContents(boolean force) {
        for (final ActuType actuType : mActuTypes) {
            // Only service types are fetched. Selection and unread are built from stored articles.
            if (actuType.getType() != ActuType.Type.DEFAULT) {
                continue;
            }
            if (!force && !IntranetApplication.getInstance().canUpdate(actuType.getId())) {
                continue;
            }

            ContenusRequest request = new ContenusRequest();
            request.setArg1("" + actuType.getId());

            GsonRequest<ContenusResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                    UrlConfig.WS_GET_CONTENUS,
                    ContenusResponse.class,
                    null,
                    request,
                    new Response.Listener<ContenusResponse>() {
                        @Override
                        public void onResponse(ContenusResponse response) {
                            LogUtils.d("HomeActivity", "" + response);

                            Articles articles = response.getAtgResponse();
                            if (articles != null) {
                                // The type id is set before saving, so the loader's "type = ?"
                                // filter finds these articles.
                                articles.setType(new Type("" + actuType.getId()));
                                articles.save(false);
                            }
                            // The update time is recorded only on success. A failed type is
                            // requested again on the next non-forced load.
                            IntranetApplication.getInstance().updateTime(actuType.getId());

                            // Les nouveaux articles changent aussi les listes des autres types
                            // (non lus), chaque loader est prévenu
                            for (ActuType type : mActuTypes) {
                                getContentResolver().notifyChange(getUri(type), null, false);
                            }
                            onRequestDone();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.e("HomeActivity", "error " + error.getMessage());
                            // The counter is decremented before the snackbar so the indicator
                            // stops even on failure.
                            onRequestDone();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), IntranetApplication.getConnectionErrorString(), Snackbar.LENGTH_LONG);
                            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                            textView.setMaxLines(5);
                            snackbar.show();
                        }
                    }, "contenus");

            // The counter is increased once per queued request, and each request decreases it once
            // in either listener.
            mPendingRequests++;
            RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
        }

        // If every type was skipped, e.g. all within their delay, the indicator is turned off
        // right away.
        mSwipeRefreshLayout.setRefreshing(mPendingRequests > 0);
    }

    private void onRequestDone() {
        mPendingRequests--;
        // The floor at 0 keeps extra callbacks from making the counter negative.
        if (mPendingRequests <= 0) {
            mPendingRequests = 0;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Les articles liés au type pour les types du service, les articles sauvegardés pour la
     * sélection, ceux pas encore lus pour les non lus.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ActuType actuType = mActuTypes.get(id);
        switch (actuType.getType()) {
            case SELECTION:
                // The boolean columns are stored as 1 and 0, hence the "1" and "0" arguments.
                return new CursorLoader(this, getUri(actuType), null, "isSaved = ?", new String[]{"1"}, null);
            case UNREAD:
                return new CursorLoader(this, getUri(actuType), null, "isRead = ?", new String[]{"0"}, null);
            default:
                return new CursorLoader(this, getUri(actuType), null, "type = ?", new String[]{"" + actuType.getId()}, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int position = loader.getId();
        mAdapters[position].swapCursor(data);

        ActuType actuType = mActuTypes.get(position);
        if (actuType.getType() == ActuType.Type.UNREAD) {
            // The unread count is the number of rows in this type's cursor. It is stored on the
            // shared ActuType and then shown on the page.
            actuType.setNumber("" + data.getCount());
            ((TextView) mPages[position].findViewById(R.id.number)).setText(actuType.getNumber());
        }
        // Le menu de droite recompte les non lus
        mRightMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapters[loader.getId()].swapCursor(null);
    }

    /**
     * Enregistre la note et le commentaire de l'appli, puis reporte la nouvelle moyenne et le total
     * dans son Ranking.
     */
    @Override
    public void OnSubmit(int rating, String comment) {
        // This relies on setArticle having been called for the card whose dialog is open; a null
        // mArticle would fail in postComment.
        postComment(mArticle, rating, comment, null);
    }

    @Override
    public void OnDismiss() {
    }
}
