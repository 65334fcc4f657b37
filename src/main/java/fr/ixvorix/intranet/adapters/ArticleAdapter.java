/*
 * Pages a cursor of articles into a horizontal pager of cards, with each page taking 80% of the
 * pager width. When the cursor is empty it still reports one page and shows an empty-state layout
 * in its place, picked by the feature string. For real rows, bindView builds an Article from the
 * cursor, falling back to ArticleType when the first read has no title. It then wires the like,
 * save or comment buttons through configureRoundedView. Like and save clicks store the article and
 * notify the content URIs of other feeds so their cursors reload. The "azstore" comment button
 * posts a detail request and opens a rating dialog when it succeeds.
 */
package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.fragments.RatingDialogFragment;
import fr.ixvorix.intranet.models.Article;
import fr.ixvorix.intranet.models.ArticleType;
import fr.ixvorix.intranet.models.Vignette;
import fr.ixvorix.intranet.models.object.ActuType;
import fr.ixvorix.intranet.models.services.Article.ContenuDetailRequest;
import fr.ixvorix.intranet.models.services.Article.ContenuDetailResponse;
import fr.ixvorix.intranet.utils.ColorUtils;
import fr.ixvorix.intranet.utils.CookieImageDownloader;
import fr.ixvorix.intranet.utils.CursorPagerAdapter;
import fr.ixvorix.intranet.utils.common.DateUtils;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

import java.text.ParseException;
import java.util.List;

public class ArticleAdapter extends CursorPagerAdapter {
    /**
     * Feed type of the rows. Its id and type decide which other feeds are notified after a like or
     * save, and its type picks the empty-state caption and picture.
     */
    private final ActuType mActuType;
    /**
     * When true, titles are prefixed with the like count instead of the article date.
     */
    private final boolean mShowLike;
    /**
     * Compared case-insensitively with "azactus" and "azstore" to switch layouts, buttons and
     * title prefixes. Any other value, null included, matches neither and gets the save button,
     * read marking and date prefix.
     */
    private String mFeature;
    private Context mContext;
    private final Picasso picasso;
    private int mColor;
    /**
     * Optional; card taps do nothing while it is null.
     */
    private OnArticleClickListener listener;

    /**
     * May be set after cards are bound, because the card click handler reads this field at click
     * time.
     */
    public void setOnArticleClickListener(OnArticleClickListener listener) {

        this.listener = listener;
    }

    public ArticleAdapter(Context context, Cursor c, boolean autoRequery, ActuType type, boolean showLike, String feature) {
        super(context, c, autoRequery);

        if (type != null) {
            LogUtils.d("ArticleAdapter", "Type : " + type.getTitle());
        }

        this.mContext = context;
        // One image loader, with its threads and cache, shared by every adapter
        picasso = CookieImageDownloader.picasso(mContext);

        mActuType = type;

        // Dereferences type, so a null type passes the log check above and then throws here;
        // mColor holds a color value used directly in spans and tints.
        mColor = type.getColor();
        mShowLike = showLike;

        mFeature = feature;
    }

    @Override
    public int getCount() {
        // An empty cursor still yields one page so the pager can show the empty-state card. A null
        // cursor falls through to the base count.
        if (getCursor() != null && getCursor().getCount() == 0)
            return 1;
        return super.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view directly, matching instantiateItem, which returns the view itself
        // as the page key.
        container.removeView((View) object);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout follows whether the whole cursor is empty, not the row. The single
        // placeholder page gets the empty-state layout, with a separate empty layout for
        // "azstore".
        if (getCursor() != null && getCursor().getCount() == 0) {
            if (!"azstore".equalsIgnoreCase(mFeature))
                return LayoutInflater.from(context).inflate(R.layout.home_empty_layout_item, parent, false);
            else
                return LayoutInflater.from(context).inflate(R.layout.home_empty_app_layout_item, parent, false);
        } else
            return LayoutInflater.from(context).inflate(R.layout.home_layout_item, parent, false);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Page keys are the views themselves, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged
        // instead of keeping existing ones.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 80% of the pager width, leaving part of the neighbouring card visible.
        return 0.8f;
    }

    /**
     * Joins prefix and title with one space and colors only the prefix with mColor. For example,
     * prefix "12 likes" and title "Hello" give "12 likes Hello" with the first 8 characters
     * colored. A null prefix becomes empty, so the span has zero length and the text starts with a
     * space.
     */
    private Spannable getColoredSpan(String prefix, String title) {
        String realPrefix = "";

        if (prefix != null)
            realPrefix = prefix;

        String bindString = realPrefix + " " + title;

        Spannable formattedString = new SpannableString(bindString);

        formattedString.setSpan(new ForegroundColorSpan(mColor), 0, realPrefix.length(), 0);
        return formattedString;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The empty case skips the base class: the placeholder page is inflated, bound and added
        // here, and the view is returned as the page key. getCursor() must be non-null at this
        // point.
        if (getCursor().getCount() == 0) {
            View view = newView(mContext, mCursor, container);
            bindView(view, mContext, mCursor);
            container.addView(view);
            return view;
        } else
            return super.instantiateItem(container, position);
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {
        // For "azstore" the empty layout is left as inflated. Otherwise the stripe takes the type
        // color, and the caption and picture depend on whether the feed type is SELECTION.
        if (getCursor() != null && getCursor().getCount() == 0) {
            if (!"azstore".equalsIgnoreCase(mFeature)) {
                final View liseret = view.findViewById(R.id.liseret);
                TextView caption = ((TextView) view.findViewById(R.id.caption));
                final ImageView illus = ((ImageView) view.findViewById(R.id.illus));

                liseret.setBackgroundColor(mColor);
                caption.setText(mActuType.getType().equals(ActuType.Type.SELECTION) ? R.string.no_selection_caption : R.string.no_unread_caption);
                illus.setImageResource(mActuType.getType().equals(ActuType.Type.SELECTION) ? R.drawable.no_selection_illus : R.drawable.no_unread_illus);
            }
        } else {
            final View liseret = view.findViewById(R.id.liseret);
            final View cardView = view.findViewById(R.id.card_view);
            final TextView titreArticle = ((TextView) view.findViewById(R.id.titreArticle));

            // Article.fromCursor is tried first. When it yields null or an article with no title,
            // the row is read again as an ArticleType. Every click handler below captures
            // finalArticle, so their edits change this same object.
            Article tmpArticle = Article.fromCursor(cursor);

            final Article finalArticle = tmpArticle == null || tmpArticle.getTitre() == null ? ArticleType.articleFromCursor(cursor) : tmpArticle;

            final ViewGroup like = (ViewGroup) view.findViewById(R.id.like);
            final ViewGroup save = (ViewGroup) view.findViewById(R.id.save);
            final ViewGroup views = (ViewGroup) view.findViewById(R.id.view);

            if ("azactus".equalsIgnoreCase(mFeature)) {
                // The like button shows the current like count and starts selected when the
                // article is already liked.
                configureRoundedView(like, R.drawable.like, finalArticle.getLikes(), true, finalArticle.isLiked(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View fab = like.findViewById(R.id.fab);

                        // The new liked state is the inverse of the button's current selection,
                        // and the count moves by one to match; getLikes() must hold an integer
                        // string. Example: likes "4" with the button unselected gives liked true
                        // and likes "5".
                        finalArticle.setLiked(!fab.isSelected());
                        if (finalArticle.isLiked())
                            finalArticle.setLikes("" + (Integer.parseInt(finalArticle.getLikes()) + 1));
                        else
                            finalArticle.setLikes("" + (Integer.parseInt(finalArticle.getLikes()) - 1));
                        ((TextView) like.findViewById(R.id.text)).setText(finalArticle.getLikes());
                        finalArticle.saveWithVignettes();

                        // The button flips only after the save, to the state just stored.
                        fab.setSelected(!fab.isSelected());

                        // Every other feed type of this feature is notified so its cursor reloads
                        // the changed like; the current feed is skipped. DEFAULT feeds use
                        // ArticleType URIs and the rest use Article URIs, keyed by feed id.
                        for (ActuType actuType : IntranetApplication.getInstance().getActuType(mFeature)) {
                            if (mActuType.getId() != actuType.getId()) {
                                Uri uri = ContentProvider.createUri(Article.class, (long) actuType.getId());

                                switch (actuType.getType()) {
                                    case DEFAULT:
                                        uri = ContentProvider.createUri(ArticleType.class, (long) actuType.getId());
                                        break;
                                }

                                mContext.getContentResolver().notifyChange(uri, null, false);
                            }
                        }
                    }
                });
            }

            if (!"azstore".equalsIgnoreCase(mFeature)) {
                // No text is passed, so the star icon shows alone; the button starts selected when
                // the article is already saved.
                configureRoundedView(save, R.drawable.ic_star_white_30dp, null, true, finalArticle.isSaved(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View fab = save.findViewById(R.id.fab);

                        finalArticle.setSaved(!fab.isSelected());
                        finalArticle.saveWithVignettes();

                        // Unlike likes, this loops over the Type enum and keys URIs by each type's
                        // webservice value, not by feed ids. SELECTION is always notified, even
                        // from a SELECTION feed; any other type is skipped when it shares the
                        // current type's webservice value.
                        for (ActuType.Type actuType : ActuType.Type.values()) {
                            if (actuType.equals(ActuType.Type.SELECTION) || mActuType.getType().getWebserviceValue() != actuType.getWebserviceValue()) {
                                Uri uri = ContentProvider.createUri(Article.class, (long) actuType.getWebserviceValue());

                                switch (actuType) {
                                    case DEFAULT:
                                        uri = ContentProvider.createUri(ArticleType.class, (long) actuType.getWebserviceValue());
                                        break;
                                }

                                mContext.getContentResolver().notifyChange(uri, null, false);
                            }
                        }

                        fab.setSelected(!fab.isSelected());
                    }
                });
            } else {
                // An empty text hides the counter and the button starts selected. A click fetches
                // the article detail by its id.
                configureRoundedView(save, R.drawable.ic_insert_comment_white_24dp, "", true, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        ContenuDetailRequest request = new ContenuDetailRequest();
                        request.setArg1("" + finalArticle.getIdArticle());

                        GsonRequest<ContenuDetailResponse> req = new GsonRequest<>(Request.Method.POST,
                                "https://intranet-mobile.example/c01/tc/v01/sync/azlive/contenu/details",
                                ContenuDetailResponse.class, null, request,

                                new Response.Listener<ContenuDetailResponse>() {
                                    @Override
                                    public void onResponse(ContenuDetailResponse response) {
                                        LogUtils.d("DetailArticle", response.toString());

                                        // The response fills in the body, links, vignettes, linked
                                        // media, tracking data and ranking, marks the article read
                                        // and adds one to the view count. getNbViews() must hold
                                        // an integer string. The row is stored before the dialog
                                        // opens.
                                        finalArticle.setCorps(response.getAtgResponse().getCorps());
                                        finalArticle.setNbViews("" + (Integer.valueOf(finalArticle.getNbViews()) + 1));
                                        finalArticle.setLinks(response.getAtgResponse().getLinks());
                                        finalArticle.setVignettes(response.getAtgResponse().getVignettes());
                                        finalArticle.setMediaLies(response.getAtgResponse().getMediaLies());
                                        finalArticle.setAtinternet(response.getAtgResponse().getAtinternet());
                                        finalArticle.setRead(true);
                                        finalArticle.setRanking(response.getAtgResponse().getRanking());
                                        finalArticle.saveWithVignettes();

                                        RatingDialogFragment dialog = new RatingDialogFragment();

                                        dialog.setFeature(mFeature);

                                        // The adapter's context is cast to HomeActivity, so this
                                        // path needs the adapter to be built with that activity;
                                        // the activity holds the article for the dialog.
                                        HomeActivity homeActivity = (HomeActivity) mContext;

                                        homeActivity.setArticle(finalArticle);

                                        dialog.show(homeActivity.getSupportFragmentManager(), "dialog");
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Anchored on this card, which is the bindView parameter
                                        // and not the clicked button. The snackbar text may wrap
                                        // to five lines so a long connection error stays readable.
                                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.card_view), IntranetApplication.getConnectionErrorString(), Snackbar.LENGTH_LONG);
                                        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
                                        snackbar.show();
                                    }
                                }, "getArticle");

                        // Queued on the shared request queue; nothing here waits for it.
                        RequestManager.getInstance(mContext).addToRequestQueue(req);
                    }
                });
            }

            // The view counter is display-only: selected, disabled through enabled=false, and
            // given no click handler.
            if ("azactus".equalsIgnoreCase(mFeature))
                configureRoundedView(views, R.drawable.oeil, finalArticle.getNbViews(), false, true, null);

            liseret.setBackgroundColor(mColor);
            ((TextView) view.findViewById(R.id.accrocheArticle)).setText(finalArticle.getAccroche());

            final ImageView articleImageView = ((ImageView) view.findViewById(R.id.articleImage));

            View readMask = view.findViewById(R.id.readMask);
            View unreadMessage = view.findViewById(R.id.unreadMessage);

            // Read articles get a visible mask and a normal-weight title; unread ones get a bold
            // title and an unread marker. "azstore" cards show none of these, hide the like and
            // view counters, and fit the image inside its bounds.
            if (!"azstore".equalsIgnoreCase(mFeature)) {
                if (finalArticle.isRead()) {
                    readMask.setVisibility(View.VISIBLE);
                    unreadMessage.setVisibility(View.GONE);
                    titreArticle.setTypeface(null, Typeface.NORMAL);
                } else {
                    titreArticle.setTypeface(null, Typeface.BOLD);
                    readMask.setVisibility(View.GONE);
                    unreadMessage.setVisibility(View.VISIBLE);
                }
            } else {
                readMask.setVisibility(View.GONE);
                unreadMessage.setVisibility(View.GONE);
                like.setVisibility(View.GONE);
                views.setVisibility(View.GONE);
                articleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Only the first vignette is shown, and only when its url is non-empty; that url is
            // appended to the media endpoint. Otherwise the image view is left untouched.
            List<Vignette> vignettes = finalArticle.vignettes();

            if (vignettes != null && vignettes.size() > 0 && !vignettes.get(0).getUrl().equalsIgnoreCase("")) {
                String url = "https://intranet-mobile.example/c01/tc/v01/sync/azlive/media/" + vignettes.get(0).getUrl();

                // noFade shows the loaded image without Picasso's fade-in.
                picasso     .load(url)
                        .noFade()
                        .into(articleImageView);


            }

            // The colored prefix is the like count when mShowLike is set, otherwise the date with
            // its month name and no year. If the date fails to parse, the plain title is shown
            // with no prefix. "azstore" always uses the fixed "App - " prefix.
            if (!"azstore".equalsIgnoreCase(mFeature)) {
                if (mShowLike) {
                    titreArticle.setText(getColoredSpan(finalArticle.getLikes() + " likes", finalArticle.getTitre()));
                } else {
                    try {
                        titreArticle.setText(getColoredSpan(DateUtils.getDateWithMonthNameNoYear(finalArticle.getArticleSimpleDate()), finalArticle.getTitre()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        titreArticle.setText(finalArticle.getTitre());
                    }
                }
            } else {
                titreArticle.setText(getColoredSpan("App - ", finalArticle.getTitre()));
            }

            // Detail Article Action

            ((View) cardView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap lands on the card's parent, and the listener gets the article and
                    // feed type with no transition pairs.
                    if (listener != null)
                        listener.onClick(finalArticle, mActuType);
                }
            });
        }
    }

    /**
     * Styles a round button group and sets its listener. With non-empty text the text is shown
     * beside the icon; otherwise the text is hidden and the icon wraps its content. selected marks
     * the fab. Selected with enabled false also pins the tint to mColor and disables the fab. An
     * unselected fab is never disabled here, whatever enabled says.
     */
    public void configureRoundedView(View containerView, int image, String text, boolean enabled, boolean selected, View.OnClickListener listener) {
        FloatingActionButton fab2 = (FloatingActionButton) containerView.findViewById(R.id.fab2);
        FloatingActionButton fab = (FloatingActionButton) containerView.findViewById(R.id.fab);
        ImageView picto = (ImageView) containerView.findViewById(R.id.picto);

        final TextView textView = (TextView) containerView.findViewById(R.id.text);


        int colorOfIcon = mColor;
        int color = mColor;
        // Default tint, derived from mColor by ColorUtils.lighter with a factor of .6.
        int color2 = ColorUtils.lighter(mColor, .6f);

        // ColorStateList uses the first state set that matches, so selected wins over pressed, and
        // the empty set is the fallback.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // color when selected
                        new int[]{android.R.attr.state_pressed}, // color when pressed
                        new int[]{}
                },
                new int[]{
                        colorOfIcon,
                        color, // pressed
                        color2 // default
                }
        );

        fab.setBackgroundTintList(colorStateList);
        fab.setRippleColor(colorOfIcon);

        // A null listener clears any click handler set earlier.
        fab.setOnClickListener(listener);

        if (text != null && !text.equalsIgnoreCase("")) {
            textView.setVisibility(View.VISIBLE);
            picto.setImageResource(image);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
            picto.setImageResource(image);
            ViewGroup.LayoutParams params = picto.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            picto.setLayoutParams(params);
        }

        if (selected) {
            fab.setSelected(true);
            if (!enabled) {
                fab.setBackgroundTintList(ColorStateList.valueOf(colorOfIcon));
                fab.setEnabled(false);
            }
        }

        // fab2 is disabled in every case.
        fab2.setEnabled(false);
    }

    /**
     * Receives the tapped article and its feed type; this adapter passes no transition pairs.
     */
    public interface OnArticleClickListener {
        public void onClick(Article article, ActuType type, Pair<View, String>... transitions);
    }
}
