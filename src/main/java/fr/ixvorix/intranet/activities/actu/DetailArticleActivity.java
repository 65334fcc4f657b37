/*
 * Shows one article passed in the intent, or an app store entry when the "feature" extra is
 * "azstore", and renders its HTML body in a WebView, fetching the body first when the parcel has
 * none. A custom WebViewClient sorts every link: intranet links are loaded again with the auth
 * cookie and user header, video links open BrightcoveActivity, blacklisted links show a dialog,
 * and the rest go to an outside app. onCreate sets the shared fields article, mActuType, mColor
 * and mFeature, and later steps read them. On the article path an orientation listener opens
 * GalleryActivity when the device is turned sideways, and mDismissed keeps it off while the rating
 * dialog is open. The like and save buttons, the view count and the fetched body are written back
 * with saveWithVignettes, and content URIs are notified so that list screens reload.
 */
package fr.ixvorix.intranet.activities.actu;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Tracker;

import fr.ixvorix.intranet.BuildConfig;
import fr.ixvorix.intranet.IntranetActivity;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.BrightcoveActivity;
import fr.ixvorix.intranet.activities.GalleryActivity;
import fr.ixvorix.intranet.activities.PDFActivity;
import fr.ixvorix.intranet.adapters.VignetteAdapter;
import fr.ixvorix.intranet.config.WSConfig;
import fr.ixvorix.intranet.fragments.RatingDialogFragment;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.ArticleType;
import fr.ixvorix.intranet.models.MediaLie;
import fr.ixvorix.intranet.models.Ranking;
import fr.ixvorix.intranet.models.Vignette;
import fr.ixvorix.intranet.models.object.ActuType;
import fr.ixvorix.intranet.models.services.Article.ContenuDetailRequest;
import fr.ixvorix.intranet.models.services.Article.ContenuDetailResponse;
import fr.ixvorix.intranet.models.services.Comments.CommentairesRequest;
import fr.ixvorix.intranet.models.services.Comments.CommentairesResponse;
import fr.ixvorix.intranet.utils.ColorUtils;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.AuthCookie;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.InputStreamVolleyRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Détail article activity extending {@link IntranetActivity}
 **/
public class DetailArticleActivity extends IntranetActivity implements RatingDialogFragment.OnRatingDialogAction {
    /**
     * Intent extra keys. onCreate reads the colour from the EXTRA_ACTUTYPE parcel without a null
     * check, so that extra must be present whenever EXTRA_ARTICLE is.
     */
    public static final String EXTRA_ARTICLE = "DetailArticleActivity.Article";
    public static final String EXTRA_ACTUTYPE = "DetailArticleActivity.ActuType";
    /**
     * Asset path of the typeface set on the category title, and only on the store layout.
     */
    String fontPacifico = "font/Pacifico.ttf";
    private Article article;
    private ActuType mActuType;
    /**
     * Only initViewForActuArticles creates this listener, so it stays null on the "azstore" path.
     * onResume and onDestroy dereference it only outside that feature.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Colour taken from the ActuType. It tints the rounded buttons, is passed to CommentsActivity
     * and fills the store toolbar.
     */
    private int mColor;
    /**
     * Is false only between showing the rating dialog and OnDismiss. onResume enables the
     * orientation listener only while it is true.
     */
    private boolean mDismissed = true;
    private Tracker tracker;
    private TextView comments;
    /**
     * Stays null when the intent has no "feature" extra. Every check compares it as the argument
     * of "azstore".equalsIgnoreCase, so a null value selects the article path.
     */
    private String mFeature;

    @Override
    public void onStop() {
        super.onStop();
        // Device turns must not open the gallery over another screen; onResume enables the
        // listener again.
        if (null != mOrientationListener) {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras check comes first, so an intent with no extras leaves mFeature null instead
        // of reading a missing extra.
        if (getIntent().getExtras() != null && null != getIntent().getStringExtra("feature")) {
            mFeature = getIntent().getStringExtra("feature");
        }
        // The literal is the receiver, so a null mFeature selects the article layout and nothing
        // throws.
        if (!"azstore".equalsIgnoreCase(mFeature)) {
            setContentView(R.layout.activity_detail_article);
        } else {
            setContentView(R.layout.activity_detail_appli);
        }

        // The tracker is kept in a field because populateCorps sends the screen view only once the
        // body is rendered.
        tracker = ((IntranetApplication) getApplication()).getXitiTracker();
        // With NOSENSOR the screen does not rotate with the device, so turning it never recreates
        // the activity. The orientation listener reads the turns instead.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        final WebView detailArticleCorps = (WebView) findViewById(R.id.detailArticleCorps);
        final TextView categoryAppTitle = (TextView) findViewById(R.id.categoryApp);
        comments = (TextView) findViewById(R.id.comments);


        // The first two overrides attach credentials to intranet sub-resources. The third routes
        // clicked links.
        detailArticleCorps.setWebViewClient(new WebViewClient() {
            // This overload runs only from API 21. Older devices call the String overload below.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The length of the intranet base string is a cheap lower bound, so shorter URLs
                // skip the parse in isIntranetUrl.
                int length = "https://intranet-mobile.example".length();
                if (request.getUrl().toString().length() >= length
                        && isIntranetUrl(request.getUrl().toString())) {
                    // The intranet resource is fetched here with HttpURLConnection so that the
                    // cookie and user header go with it. The returned stream is handed to the
                    // WebView as the response. This version adds the user header even when the
                    // user id is empty.
                    URL url;
                    HttpURLConnection urlConnection;
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(WSConfig.HEADER_COOKIE, AuthCookie.getAllCookies());
                    headers.put(WSConfig.HEADER_REST_USER, IntranetApplication.getInstance().getDICID());
                    try {
                        url = new URL(request.getUrl().toString());
                        urlConnection = (HttpURLConnection) url.openConnection();

                        for (String key : headers.keySet()) {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }

                        return new WebResourceResponse(urlConnection.getContentType(), urlConnection.getContentEncoding(), urlConnection.getInputStream());
                    } catch (MalformedURLException e) {
                        // After a MalformedURLException or IOException the method falls through to
                        // the default handling, and the WebView tries the load itself.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                URL mUrl;
                HttpURLConnection urlConnection;
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(WSConfig.HEADER_COOKIE, AuthCookie.getAllCookies());
                if (!IntranetApplication.getInstance().getDICID().equalsIgnoreCase("")) {
                    headers.put(WSConfig.HEADER_REST_USER, IntranetApplication.getInstance().getDICID());
                }
                int length = "https://intranet-mobile.example".length();
                if (url.length() >= length && isIntranetUrl(url)) {
                    try {
                        mUrl = new URL(url);
                        urlConnection = (HttpURLConnection) mUrl.openConnection();

                        for (String key : headers.keySet()) {
                            urlConnection.setRequestProperty(key, headers.get(key));
                        }

                        InputStream inputStream = urlConnection.getInputStream();
                        return new WebResourceResponse(urlConnection.getContentType(), urlConnection.getContentEncoding(), inputStream);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Returning null lets the WebView load any URL that is not on the intranet host.
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                int length = "https://intranet-mobile.example".length();
                boolean interceptForAddingHeader = false;
                // This check is strict (>), while the intercept methods accept a URL exactly as
                // long as the base string.
                if (url.length() > length) {
                    if (isIntranetUrl(url))
                        interceptForAddingHeader = true;
                }

                if (interceptForAddingHeader) {
                    //Add authentication cookie
                    final HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(WSConfig.HEADER_COOKIE, AuthCookie.getAllCookies());
                    // The user header is added only when the user id is non-empty. Flavours other
                    // than "prod" send a fixed test user instead of the real id.
                    if (!IntranetApplication.getInstance().getDICID().equalsIgnoreCase(""))
                        if (BuildConfig.FLAVOR.equalsIgnoreCase("prod"))
                            headers.put(WSConfig.HEADER_REST_USER, IntranetApplication.getInstance().getDICID());
                        else headers.put(WSConfig.HEADER_REST_USER, "TESTUSER");

                    // loadUrl is posted to the view's queue, so the reload with headers runs after
                    // this callback has returned true.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url, headers);
                        }
                    });

                } else if (url.length() >= getString(R.string.brightcove_base_url).length()
                        && url.substring(0, getString(R.string.brightcove_base_url).length()).equalsIgnoreCase(getString(R.string.brightcove_base_url))) {
                    // This branch handles a URL that starts with the video base URL; the
                    // case-insensitive prefix is compared over exactly its length. The video id
                    // comes from the "liveid" query parameter.
                    Uri uri = Uri.parse(url);
                    String videoId = uri.getQueryParameter("liveid");
                    if (!TextUtils.isEmpty(videoId)) {
                        // The listener is disabled before the player opens, so turning the device
                        // during playback does not also open the gallery.
                        if (null != mOrientationListener) {
                            mOrientationListener.disable();
                        }
                        BrightcoveActivity.newInstance(DetailArticleActivity.this, videoId);
                    } else {
                        // A video URL without a "liveid" parameter shows this dialog. Its close
                        // button turns the orientation listener back on.
                        new AlertDialog.Builder(DetailArticleActivity.this)
                                .setTitle("Vidéo non prise en charge")
                                .setMessage("Pour des raisons de sécurité Exemplia, cette vidéo n'est pas accessible depuis un mobile.")
                                .setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (null != mOrientationListener) {
                                            mOrientationListener.enable();
                                        }
                                    }
                                })
                                .show();
                    }
                } else {
                    // A URL is blocked when it contains any configured fragment anywhere, as a
                    // substring match. An empty list blocks nothing.
                    boolean inBlackList = false;
                    for (String url_tmp : getUrlBlackList()) {
                        if (url.contains(url_tmp)) {
                            inBlackList = true;
                            break;
                        }
                    }
                    if (inBlackList) {
                        // The listener stays off while the dialog is shown, and the dialog's close
                        // button enables it again.
                        if (null != mOrientationListener) {
                            mOrientationListener.disable();
                        }
                        AlertDialog dialog = new AlertDialog.Builder(DetailArticleActivity.this)
                                .setTitle("Lien non pris en charge")
                                .setMessage("Pour des raisons de sécurité Exemplia, ce lien n'est pas accessible depuis un mobile.")
                                .setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (null != mOrientationListener) {
                                            mOrientationListener.enable();
                                        }
                                    }
                                })
                                .show();
                    } else {
                        // Links that are neither intranet, video nor blacklisted leave the app
                        // through an ACTION_VIEW intent; a toast tells when no app opens the link.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(DetailArticleActivity.this, "Aucune application ne permet d'ouvrir ce lien.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }

        });

        // Images load automatically and network loads stay allowed, so the relative media paths in
        // the body can resolve against the base href.
        detailArticleCorps.getSettings().setLoadsImagesAutomatically(true);
        detailArticleCorps.getSettings().setBlockNetworkLoads(false);


        // The WebView's default font size is scaled by the app setting, and any other size keeps
        // 1.0. For example, a default of 16 with LARGE gives (int) 27.2 = 27.
        float coeff = 1.0F;
        switch (IntranetApplication.getInstance().getFontSize()) {
            case MEDIUM:
                coeff = 1.5F;
                break;
            case LARGE:
                coeff = 1.7F;
                break;
            case VERYLARGE:
                coeff = 2.0F;
                break;
            default:
                break;
        }
        detailArticleCorps.getSettings().setDefaultFontSize((int) (detailArticleCorps.getSettings().getDefaultFontSize() * coeff));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final AppBarLayout layout = (AppBarLayout) findViewById(R.id.app_bar);

        // Nothing is rendered unless the article parcel is present. The layout then stays empty.
        if (getIntent().getExtras() != null &&
                getIntent().getParcelableExtra(EXTRA_ARTICLE) != null) {
            article = getIntent().getParcelableExtra(EXTRA_ARTICLE);
            mActuType = getIntent().getParcelableExtra(EXTRA_ACTUTYPE);

            mColor = mActuType.getColor();
            // The title appears in the collapsing toolbar only when it is fully collapsed. The
            // integer division runs before the conversion to float. With a scroll range of 300, an
            // offset of -300 gives 30000/300 = 100, so factor 1 and factorTitle 0, and the title
            // is shown. An offset of -299 gives 29900/300 = 99, so factor 0.99, and the title is
            // hidden. The category label fades out exactly when the title shows.
            layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (verticalOffset < 0)
                        verticalOffset = verticalOffset * -1;

                    float factor = verticalOffset * 100 / appBarLayout.getTotalScrollRange();
                    factor = factor / 100;


                    float factorTitle = Math.abs(factor - 1);
                    collapsingToolbarLayout.setTitle(factorTitle == 0 ? article.getTitre() : "");
                    if (categoryAppTitle != null) {
                        categoryAppTitle.setAlpha(factorTitle == 0 ? 0F : 1F);
                    }
                }
            });
            // The article path builds the orientation listener and the like/save/view buttons. The
            // store path shows the rating and the category label in the Pacifico font.
            if (!"azstore".equalsIgnoreCase(mFeature)) {
                initViewForActuArticles();
            } else {
                initViewForStoreAppli();
                categoryAppTitle.setTypeface(Typeface.createFromAsset(getAssets(), fontPacifico));
                categoryAppTitle.setText(mActuType.getTitle().toLowerCase());
            }
            getSupportActionBar().setTitle(article.getTitre());

            // The action buttons stay hidden until populateCorps has rendered a body. A failed
            // fetch never shows them.
            final View progressWheel = findViewById(R.id.progress_wheel);
            final View buttons = findViewById(R.id.buttons);
            if (buttons != null) buttons.setVisibility(View.GONE);
            // A parcel that already carries the body is rendered at once. Otherwise the body is
            // fetched, and the progress wheel replaces the WebView until the reply arrives.
            if (article.getCorps() != null) {
                populateCorps(detailArticleCorps, progressWheel, buttons);

            } else {
                detailArticleCorps.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                ContenuDetailRequest contenuDetailRequest = new ContenuDetailRequest();
                // The only argument the details service receives is the article id, sent as a
                // string.
                contenuDetailRequest.setArg1("" + article.getIdArticle());
                GsonRequest<ContenuDetailResponse> gsonRequest = new GsonRequest<ContenuDetailResponse>(
                        Request.Method.POST,
                        "https://intranet-mobile.example/c01/tc/v01/sync/azlive/contenu/details",
                        ContenuDetailResponse.class,
                        null,
                        contenuDetailRequest,
                        new Response.Listener<ContenuDetailResponse>() {
                            @Override
                            public void onResponse(ContenuDetailResponse response) {
                                LogUtils.d("DetailArticle", response.toString());
                                progressWheel.setVisibility(View.GONE);
                                detailArticleCorps.setVisibility(View.VISIBLE);

                                // The fetched fields are copied into the article, which is marked
                                // read and saved before rendering. populateCorps then saves it a
                                // second time after raising the view count.
                                article.setCorps(response.getAtgResponse().getCorps());
                                article.setLinks(response.getAtgResponse().getLinks());
                                article.setVignettes(response.getAtgResponse().getVignettes());
                                article.setMediaLies(response.getAtgResponse().getMediaLies());
                                article.setAtinternet(response.getAtgResponse().getAtinternet());
                                article.setRead(true);
                                article.setRanking(response.getAtgResponse().getRanking());
                                article.saveWithVignettes();


                                populateCorps(detailArticleCorps, progressWheel, buttons);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the WebView shows a plain "content unavailable" text,
                                // and a snackbar shows the connection error on up to 5 lines.
                                // populateCorps is not called, so no view is counted or tracked.
                                progressWheel.setVisibility(View.GONE);
                                detailArticleCorps.setVisibility(View.VISIBLE);

                                Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), IntranetApplication.getConnectionErrorString(), Snackbar.LENGTH_LONG);
                                TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                snackbarText.setMaxLines(5);
                                snackbar.show();

                                detailArticleCorps.loadData("Contenu momentanément indisponible", "text/html; charset=UTF-8", null);
                            }
                        }, "getArticle");
                // The request is queued with the tag "getArticle". Both listeners run on the main
                // thread, which lets them touch the views.
                RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
            }

            if ("azstore".equalsIgnoreCase(mFeature)) {
                collapsingToolbarLayout.setBackgroundColor(mColor);
            }
        }
    }

    /**
     * Returns true only for an https URL that has no user-info part and whose host matches the
     * intranet host, ignoring case. An http URL on the same host returns false and falls to the
     * later branches.
     */
    private static boolean isIntranetUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && uri.getUserInfo() == null
                && "intranet-mobile.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Runs once a body is available, either straight from the parcel or after the fetch. It counts
     * the view, sends analytics, builds the HTML for the current feature, and lists any attached
     * documents.
     */
    private void populateCorps(WebView detailArticleCorps, View progressWheel, View buttons) {

        // The view count is stored as a string, so "12" becomes "13". A non-numeric count throws
        // NumberFormatException.
        article.setNbViews("" + (Integer.valueOf(article.getNbViews()) + 1));
        article.saveWithVignettes();


        // The base href makes relative src and href values in the body resolve against the media
        // path.
        String webviewData = "<html><head><base href=\"https://intranet-mobile.example/c01/tc/v01/sync/azlive/media/\" target=\"_blank\"></head><body>";
        webviewData += article.getCorps();
        webviewData += "</body></html>";

        progressWheel.setVisibility(View.GONE);
        if (buttons != null) buttons.setVisibility(View.VISIBLE);
        // Custom variable slot 1 holds the article id. The screen view uses the article's page, c1
        // and c2 values, and level2 is parsed as an int, so a non-numeric value throws.
        tracker.CustomVars().add(1, "" + article.getIdArticle(), CustomVar.CustomVarType.App);
        tracker.Screens().add(article.getAtinternet().getPage(), article.getAtinternet().getC1(), article.getAtinternet().getC2())
                .setLevel2(Integer.parseInt(article.getAtinternet().getLevel2())).sendView();


        // On the article path the images go into the pager. On the store path the whole HTML is
        // rebuilt with a header of icon, title and access button.
        if (!"azstore".equalsIgnoreCase(mFeature)) {
            prepareVignette();
        } else {
            String imageURL = "";
            // The first vignette is used as the app icon. With no vignettes the image src ends at
            // the media path.
            if (article.vignettes() != null && article.vignettes().size() > 0) imageURL = article.vignettes().get(0).getUrl();
            // The mask drops the alpha byte so that %06X prints a CSS #RRGGBB value. For example,
            // 0xFF003781 becomes 0x003781, printed as "#003781".
            int bleuIntranet = getResources().getColor(R.color.blue_allianz) & 0x00FFFFFF;
            int colorAction = getResources().getColor(R.color.action_color) & 0x00FFFFFF;
            // The icon floats left and the "Accéder" button floats right, linking to
            // article.getLinks(). The title follows, and the clear:both break pushes the body
            // below all three.
            webviewData = "<html><head><base href=\"https://intranet-mobile.example/c01/tc/v01/sync/azlive/media/\" target=\"_blank\"><style>\n" +
                    "        #title {\n" +
                    "font-weight : bold ; font-size : 20px ;color:" + String.format("#%06X", bleuIntranet) + ";\n" +
                    "        }\n" +
                    "        #button {\n" +
                    "            text-decoration : none ;" +
                    "            font-size: 17px;padding : 5px 15px;\n" +
                    "            background-color:" + String.format("#%06X", colorAction) + ";\n" +
                    "            border : none ;" +
                    "            color:rgb(255,255,225);\n" +
                    "            float:right;\n" +
                    "                margin-left : 10px ;" +
                    "            border-radius:3px;\n" +
                    "            vertical-align:top;\n" +
                    "        }\n" +
                    "        #flotte {\n" +
                    "            float:left;\n" +
                    "            margin-right:10px;\n" +
                    "        }\n" +
                    "*{" +
                    "   font-family:\"Roboto\" ;" +
                    "}" +
                    "        </style>\n" +
                    "</head><body>\n" +
                    "        <image id=\"flotte\" width=\"60px\" src=\"https://intranet-mobile.example/c01/tc/v01/sync/azlive/media/" + imageURL + "\"/>\n" +
                    "        <a id=\"button\" href=\"" + article.getLinks() + "\">Accéder</a/><span id=\"title\">" + article.getTitre() + "</span>\n" +
                    "        <br style=\"clear:both;\" /> <p></p>" +
                    article.getCorps() + "</body></html>";

            // The title card is hidden because the store HTML already shows the title.
            findViewById(R.id.cardViewTitle).setVisibility(View.GONE);
        }
        // This single load renders whichever HTML was built above.
        detailArticleCorps.loadData(webviewData, "text/html; charset=UTF-8", null);
        detailArticleCorps.setVisibility(View.VISIBLE);

        //Display associated media
        if (article.mediaLies() != null && article.mediaLies().size() > 0) {
            findViewById(R.id.mediaBlock).setVisibility(View.VISIBLE);
            LinearLayout mediaListView = (LinearLayout) findViewById(R.id.mediaContent);
            mediaListView.removeAllViews();

            for (final MediaLie mediaLie : article.mediaLies()) {
                View mediaItem = LayoutInflater.from(this).inflate(R.layout.media_item, null);
                // The row shows the document's URL when its title is null or empty.
                final String title = (mediaLie.getTitre() == null || mediaLie.getTitre().equalsIgnoreCase("")) ? mediaLie.getUrl() : mediaLie.getTitre();


                ((TextView) mediaItem.findViewById(R.id.mediaTitle)).setText(title);

                mediaItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is disabled while the document downloads and opens, so a
                        // turn does not open the gallery on top.
                        if (null != mOrientationListener) {
                            mOrientationListener.disable();
                        }
                        final ProgressDialog dialog = ProgressDialog.show(DetailArticleActivity.this, "", "Ouverture du document ...", true);

                        // The document is fetched as raw bytes from the media path plus the item's
                        // URL.
                        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET,
                                "https://intranet-mobile.example/c01/tc/v01/sync/azlive/media/" + mediaLie.getUrl(),
                                new Response.Listener<byte[]>() {
                                    @Override
                                    public void onResponse(byte[] response) {
                                        dialog.dismiss();
                                        // A null body only dismisses the progress dialog, with no
                                        // message.
                                        if (response != null) {
                                            try {
                                                // The bytes are written to a private app file named
                                                // after the media URL, replacing any earlier file of
                                                // that name, and PDFActivity opens it with the row
                                                // title. Any exception leads to the same failure
                                                // toast. openFileOutput throws on a name that
                                                // contains a path separator.
                                                String filename = mediaLie.getUrl();
                                                FileOutputStream outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
                                                try {
                                                    outputStream.write(response);
                                                } finally {
                                                    outputStream.close();
                                                }
                                                PDFActivity.newActivity(DetailArticleActivity.this, filename, title);
                                            } catch (Exception e) {
                                                Toast.makeText(DetailArticleActivity.this, "Le fichier n'a pas pu être téléchargé.", Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dialog.dismiss();
                                Toast.makeText(DetailArticleActivity.this, "Le fichier n'a pas pu être téléchargé.", Toast.LENGTH_SHORT).show();
                            }
                        }, null);
                        RequestManager.getInstance(DetailArticleActivity.this).addToRequestQueue(request);
                    }
                });
                mediaListView.addView(mediaItem);
            }
        }
    }

    /**
     * Builds the article-path orientation listener and the three rounded buttons. The listener is
     * created disabled. prepareVignette enables it when the article has images, and onResume
     * enables it whenever no rating dialog is open.
     */
    private void initViewForActuArticles() {
        final TextView articleTitle = (TextView) findViewById(R.id.cardViewTitle);
        final View imageContainer = findViewById(R.id.imageCountContainer);

        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // These are state codes for the last band acted on, not angles.
            final int ROTATION_0 = 1,
                    ROTATION_90 = 2,
                    ROTATION_180 = 3,
                    ROTATION_270 = 4;
            // The initial 0 is none of the ROTATION_ values, so the very first reading inside a
            // band already acts.
            private int rotation = 0;

            @Override
            public void onOrientationChanged(int orientation) {
                // The orientation is in degrees. Outside 35..325 the state resets to ROTATION_0,
                // except when it is already ROTATION_0. Sideways bands open the gallery once per
                // entry: 90 falls in 55..125, sets ROTATION_270 and opens it, and staying near 90
                // does nothing more. The 145..215 band around 180 only records the state. A return
                // near upright resets the state, which arms the next sideways turn.
                if (((orientation >= 35) && (orientation <= 325)) || (rotation == ROTATION_0)) {
                    if ((orientation > 145) && (orientation < 215) && (rotation != ROTATION_180)) {
                        rotation = ROTATION_180;
                    } else if ((orientation > 55) && (orientation < 125) && (rotation != ROTATION_270)) {
                        rotation = ROTATION_270;
                        Intent intent = new Intent(DetailArticleActivity.this, GalleryActivity.class);
                        intent.putExtra(EXTRA_ARTICLE, article);
                        startActivity(intent);
                        // Disabling the listener stops a second gallery from opening. onResume
                        // enables it again when the user comes back.
                        mOrientationListener.disable();
                    } else if ((orientation > 235) && (orientation < 305) && (rotation != ROTATION_90)) {
                        rotation = ROTATION_90;
                        Intent intent = new Intent(DetailArticleActivity.this, GalleryActivity.class);
                        intent.putExtra(EXTRA_ARTICLE, article);
                        startActivity(intent);
                        mOrientationListener.disable();
                    }
                } else {
                    // close to the upright position: back to the starting state
                    rotation = ROTATION_0;
                }
            }
        };
        // The listener is created disabled. prepareVignette and onResume decide when it may run.
        mOrientationListener.disable();

        // The image counter stays hidden until prepareVignette finds at least one vignette.
        imageContainer.setVisibility(View.GONE);

        articleTitle.setText(article.getTitre());
        final ViewGroup like = (ViewGroup) findViewById(R.id.like);
        final ViewGroup save = (ViewGroup) findViewById(R.id.save);
        ViewGroup view = (ViewGroup) findViewById(R.id.view);

        // A like toggles the fab's selected state and changes the stored count by one, so "4"
        // becomes "5", and unliking brings it back to "4". The article is saved and the list URIs
        // are notified.
        configureRoundedView(like, R.drawable.like, article.getLikes(), true, article.isLiked(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View fab = like.findViewById(R.id.fab);
                fab.setSelected(!fab.isSelected());
                article.setLiked(fab.isSelected());
                if (article.isLiked())
                    article.setLikes("" + (Integer.parseInt(article.getLikes()) + 1));
                else article.setLikes("" + (Integer.parseInt(article.getLikes()) - 1));
                ((TextView) like.findViewById(R.id.text)).setText(article.getLikes());
                article.saveWithVignettes();
                refreshCursor();
            }
        });
        // Passing null as the text makes the save button show only the star icon. A tap toggles
        // isSaved, saves and notifies.
        configureRoundedView(save, R.drawable.ic_star_white_30dp, null, true, article.isSaved(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View fab = save.findViewById(R.id.fab);
                fab.setSelected(!fab.isSelected());
                article.setSaved(fab.isSelected());
                article.saveWithVignettes();
                refreshCursor();
            }
        });
        // The view counter has no click handler. With iconAvailable false and selected true,
        // configureRoundedView gives it a solid colour and disables it.
        configureRoundedView(view, R.drawable.oeil, article.getNbViews(), false, true, null);
    }

    /**
     * Runs on every onResume, so the label shows the current count after returning from
     * CommentsActivity. It asks only for page 1 with up to 10 comments and stores them under the
     * article id.
     */
    private void loadComments() {
        CommentairesRequest request = new CommentairesRequest();
        request.setIdArticle("" + article.getIdArticle());
        request.setLimit("10");
        request.setPage("1");
        GsonRequest<CommentairesResponse> gsonRequest = new GsonRequest<CommentairesResponse>(
                Request.Method.POST,
                "https://intranet-mobile.example/c01/tc/v01/sync/azlive/comments",
                CommentairesResponse.class,
                null,
                request,
                new Response.Listener<CommentairesResponse>() {
                    @Override
                    public void onResponse(final CommentairesResponse response) {
                        if (response.getAtgResponse() != null && response.getAtgResponse().getCommentaires() != null) {
                            response.getAtgResponse().getCommentaires().save(article.getIdArticle());
                        }

                        // A missing reply body, a null list or an empty list all lead to the
                        // "write a comment" action, which opens the rating dialog.
                        if (response.getAtgResponse() == null || response.getAtgResponse().getCommentaires() == null || response.getAtgResponse().getCommentaires().size() <= 0) {
                            comments.setText("ÉCRIRE UN COMMENTAIRE");
                            comments.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    RatingDialogFragment newFragment = new RatingDialogFragment();
                                    if (null != mOrientationListener) {
                                        mOrientationListener.disable();
                                    }
                                    // Clearing mDismissed stops onResume from enabling the
                                    // listener while the dialog is up. OnDismiss sets it back.
                                    mDismissed = false;
                                    newFragment.setFeature(mFeature);
                                    newFragment.show(getSupportFragmentManager(), "dialog");
                                }
                            });
                        } else {
                            // The number in the label is the server's pagination total, not the
                            // size of this first page.
                            comments.setText("VOIR LES COMMENTAIRES ("
                                    + response.getAtgResponse().getPagination().getTotal()
                                    + ")");
                            comments.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DetailArticleActivity.this, CommentsActivity.class);
                                    intent.putExtra(CommentsActivity.EXTRA_ARTICLE, article);
                                    // CommentsActivity receives the pagination from this reply, so
                                    // it can continue after the first page.
                                    intent.putExtra(CommentsActivity.EXTRA_PAGINATION, response.getAtgResponse().getPagination());
                                    intent.putExtra("feature", mFeature);
                                    intent.putExtra(CommentsActivity.EXTRA_COLOR, mColor);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request offers the same "write a comment" action as an empty
                        // list.
                        comments.setText("ÉCRIRE UN COMMENTAIRE");
                        comments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RatingDialogFragment newFragment = new RatingDialogFragment();
                                if (null != mOrientationListener) {
                                    mOrientationListener.disable();
                                }
                                mDismissed = false;
                                newFragment.setFeature(mFeature);
                                newFragment.show(getSupportFragmentManager(), "dialog");
                            }
                        });
                    }
                }, "getCommentaires");
        RequestManager.getInstance(this).addToRequestQueue(gsonRequest);
    }

    /**
     * Styles one rounded button group. The fab is tinted in mColor when selected or pressed, and
     * in a 0.6-lighter shade otherwise. ColorStateList picks the first matching state, which is
     * why the empty catch-all state comes last.
     */
    public void configureRoundedView(View view, int resourceId, String text, boolean iconAvailable, boolean selected, View.OnClickListener onClickListener) {
        FloatingActionButton button2 = (FloatingActionButton) view.findViewById(R.id.fab2), button = (FloatingActionButton) view.findViewById(R.id.fab);
        ImageView picto = (ImageView) view.findViewById(R.id.picto);
        TextView textView = (TextView) view.findViewById(R.id.text);


        int color = mColor;
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        final int[] colors = new int[]{
                color,
                color,
                ColorUtils.lighter(color, 0.6f)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);


        button.setBackgroundTintList(colorStateList);

        button.setRippleColor(color);
        button.setOnClickListener(onClickListener);

        // An empty or null text hides the label and lets the icon size itself with WRAP_CONTENT.
        // Otherwise the icon and the text are both shown.
        if (text == null || text.equalsIgnoreCase("")) {
            textView.setVisibility(View.GONE);
            picto.setImageResource(resourceId);
            ViewGroup.LayoutParams pictoParams = picto.getLayoutParams();
            pictoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pictoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            picto.setLayoutParams(pictoParams);
        } else {
            textView.setVisibility(View.VISIBLE);
            picto.setImageResource(resourceId);
            textView.setText(text);
        }

        // When selected and not marked iconAvailable, the button gets a solid colour and is
        // disabled, which makes it a read-only counter.
        if (selected) {
            button.setSelected(true);
            if (!iconAvailable) {
                button.setBackgroundTintList(ColorStateList.valueOf(color));
                button.setEnabled(false);
            }
        }

        // The second fab is disabled on every group.
        button2.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // The article URI for this article's type is notified before leaving, so a list of that
        // type reloads its cursor.
        getContentResolver().notifyChange(ContentProvider.createUri(Article.class, Long.valueOf(article.getType())), null, false);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // onResume refreshes the comment label, then enables the listener only on the article path
        // and only while no rating dialog is open.
        super.onResume();
        loadComments();
        if (!"azstore".equalsIgnoreCase(mFeature)
                && mDismissed) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The store path never creates the listener, so it is touched only outside that feature.
        if (!"azstore".equalsIgnoreCase(mFeature)) {
            mOrientationListener.disable();
        }
    }

    /**
     * The store path sets the title card text and hides the card, calls saveXiti, and shows the
     * stored average rating when a Ranking row with an average exists. The average string is
     * parsed as a float.
     */
    private void initViewForStoreAppli() {
        final RatingBar rating = (RatingBar) findViewById(R.id.rating);
        TextView appTitle = (TextView) findViewById(R.id.cardViewTitle);
        appTitle.setText(article.getTitre());


        appTitle.setVisibility(View.GONE);


        article.saveXiti();

        Ranking ranking;
        if ((ranking = article.getRankingFromSelect()) != null) {
            if (ranking.getAvg() != null) {
                rating.setRating(Float.parseFloat(ranking.getAvg()));
            }
        }
    }

    /**
     * Sends one change notification per ActuType.Type. Each is an Article URI keyed by its
     * webservice value, except DEFAULT, which is notified on the ArticleType URI instead.
     */
    private void refreshCursor() {
        for (ActuType.Type type : ActuType.Type.values()) {
            Class<? extends Model> clazz = Article.class;
            Uri uri = ContentProvider.createUri(clazz, (long) type.getWebserviceValue());

            switch (type) {
                case DEFAULT:
                    clazz = ArticleType.class;
                    uri = ContentProvider.createUri(clazz, (long) type.getWebserviceValue());
                    break;
            }
            getContentResolver().notifyChange(uri, null, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the list notification also happens
        // on that path.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the rating and comment; the stored Ranking row takes the new average and total.
     */
    @Override
    public void OnSubmit(int rating, String comment) {
        postComment(article, rating, comment, null);
    }

    @Override
    public void OnDismiss() {
        // The dialog has closed, so onResume may enable the listener again, and it is enabled
        // right away.
        mDismissed = true;
        if (null != mOrientationListener) {
            mOrientationListener.enable();
        }
    }

    public List<String> getUrlBlackList() {
        // A null list from the configuration is replaced by an empty one, so the blacklist loop
        // simply finds no match.
        ArrayList<String> list = IntranetApplication.getInstance().getConfigurationList().getUrlBlackList();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Fills the image pager and its counter. The counter and the orientation listener are turned
     * on only when the article has at least one vignette. The adapter is set even when the list is
     * empty or null.
     */
    private void prepareVignette() {
        ViewPager imageView = (ViewPager) findViewById(R.id.imageView);
        final View imageContainer = findViewById(R.id.imageCountContainer);
        final TextView imageCount = (TextView) findViewById(R.id.imageCount);

        final List<Vignette> finalVignettes = article.vignettes();

        if (finalVignettes != null && finalVignettes.size() > 0) {
            imageContainer.setVisibility(View.VISIBLE);
            // The counter starts at the first image. For 5 images it reads "1/5".
            imageCount.setText("1/" + finalVignettes.size());
            mOrientationListener.enable();
        }


        final VignetteAdapter adapter = new VignetteAdapter(this, finalVignettes, true);
        imageView.setAdapter(adapter);
        imageView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is zero-based, so position 2 of 5 shows "3/5".
                imageCount.setText("" + (position + 1) + "/" + finalVignettes.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Ends by notifying every list URI, so list screens pick up the article's changes.
        refreshCursor();
    }
}
