/*
 * Shows one directory entry, loaded from the local store by the id string passed in EXTRA_COLLAB.
 * A row already marked synchronized is drawn at once. Otherwise a details request goes out two
 * seconds later, and its response replaces the object, keeps the local id and favourite flag, is
 * drawn, and is saved as synchronized. A floating button toggles and saves the favourite flag,
 * unless the COMMENT extra is true, in which case the button is removed. fillView passes each
 * field to fillData, which hides empty rows and makes phone rows open the dialer. Leaving the
 * screen signals a change on the collaborator content URI.
 */
package fr.ixvorix.intranet.activities.annuaire;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.IntranetActivity;
import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailRequest;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailResponse;
import fr.ixvorix.intranet.utils.common.StringUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

public class DetailAnnuaireActivity extends IntranetActivity {

    /**
     * Carries the collaborator id string that onCreate hands to Collaborateur.selectById.
     */
    public static final String EXTRA_COLLAB = "DetailAnnuaireActivity.Collab";

    /**
     * Replaced by the server object after a successful details response. The listeners read this
     * field when they run, so later taps see the new object.
     */
    private Collaborateur collaborateur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_annuaire);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final CollapsingToolbarLayout toolbar_layout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        final View collabContent = findViewById(R.id.collabContent);
        final TextView errorMessage = (TextView) findViewById(R.id.errorMessage);
        final TextView cardViewTitle = (TextView) findViewById(R.id.cardViewTitle);
        final View progressWheel = findViewById(R.id.progress_wheel);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab.setVisibility(View.GONE);

        // When true, the screen hides the favourite button entirely.
        boolean callFromComment = getIntent().getBooleanExtra("COMMENT", false);
        // Without the id extra, onCreate returns before any listener or content is set, leaving
        // the bare layout.
        if (getIntent().getExtras() == null || getIntent().getStringExtra(EXTRA_COLLAB) == null) {
            return;
        }
        // Works because the directory screen saves a row before it opens this one.
        collaborateur = Collaborateur.selectById(getIntent().getStringExtra(EXTRA_COLLAB));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when the bar is expanded to minus totalScrollRange
                // when it is collapsed. The division is done on ints before the division by 100f.
                // With a range of 400 and an offset of -280: 280*100/400 is 70, 70/100f is 0.7,
                // and 1-0.7 gives 0.3, so the button hides. At an offset of 0 the result is 1 and
                // the button shows.
                float percentage = Math.abs(1 - (((verticalOffset < 0) ? verticalOffset * -1 : verticalOffset) * 100 / totalScrollRange) / 100f);
                if (percentage <= 0.7f)
                    fab.hide();
                else
                    fab.show();

                // The collapsing layout gets the name only when the bar is fully collapsed
                // (percentage 0); at every other offset its title is cleared.
                if (percentage == 0f) {
                    toolbar_layout.setTitle(StringUtils.ucFirst(collaborateur.getFirstName()) + " " + StringUtils.toUpperCase(collaborateur.getLastName()));
                } else {
                    toolbar_layout.setTitle("");
                }
            }
        });
        if (callFromComment == false) {
            // The button's selected state mirrors the stored favourite flag.
            fab.setSelected(false);
            if (collaborateur != null && collaborateur.isFavoris())
                fab.setSelected(true);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap inverts the selection and saves the flag at once, so the
                    // directory's favourites query sees it.
                    boolean etat = (view.isSelected()) ? false : true;
                    collaborateur.setFavoris(etat);
                    collaborateur.save();
                    view.setSelected(etat);
                }
            });
        } else {
            // The offset listener calls fab.show() whenever the bar is mostly expanded, which
            // would bring back a button that is only gone. Clearing its anchor and shrinking it to
            // zero keeps it out of sight.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            params.setAnchorId(View.NO_ID);
            params.height = 0;
            params.width = 0;
            fab.setLayoutParams(params);
            fab.setVisibility(View.GONE);
        }


        getSupportActionBar().setTitle(StringUtils.ucFirst(collaborateur.getFirstName()) + " " + StringUtils.toUpperCase(collaborateur.getLastName()));
        cardViewTitle.setText(StringUtils.ucFirst(collaborateur.getFirstName()) + " " + StringUtils.toUpperCase(collaborateur.getLastName()));
        // A row synchronized earlier is drawn straight from the store, and no request is made.
        if (collaborateur.isSynchronized() == true) {
            collabContent.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            fillView(collaborateur);
        } else {
            collabContent.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            // The request is sent 2000 ms later on the main thread, while the progress wheel
            // shows.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GetPersonDetailRequest getPersonDetailRequest = new GetPersonDetailRequest();
                    // The details request is keyed by the dicId value, not by the local id.
                    getPersonDetailRequest.setArg1(collaborateur.getDicId());
                    GsonRequest<GetPersonDetailResponse> personRequest = new GsonRequest<GetPersonDetailResponse>(Request.Method.POST,
                            "https://intranet.example/c01/tc/v01/sync/person/details",
                            GetPersonDetailResponse.class,
                            null,
                            getPersonDetailRequest,
                            new Response.Listener<GetPersonDetailResponse>() {
                                @Override
                                public void onResponse(GetPersonDetailResponse response) {
                                    errorMessage.setVisibility(View.GONE);
                                    progressWheel.setVisibility(View.GONE);
                                    collabContent.setVisibility(View.VISIBLE);
                                    // The server object replaces the local one, so the local id and
                                    // favourite flag are copied onto it. Without them, the save would
                                    // not line up with the row the search screen stored, or would
                                    // drop its favourite.
                                    String idCollaborateur = collaborateur.getIdCollaborateur();
                                    boolean favoris = collaborateur.isFavoris();
                                    collaborateur = response.getAtgResponse();
                                    // Marking the object as synchronized makes the next opening of
                                    // this entry take the immediate branch above.
                                    collaborateur.setSynchronized(true);
                                    collaborateur.setIdCollaborateur(idCollaborateur);
                                    collaborateur.setFavoris(favoris);
                                    fillView(collaborateur);
                                    collaborateur.save();
                                    fab.setVisibility(View.VISIBLE);

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure, the content stays hidden and the button stays
                                    // gone, as set before the request.
                                    progressWheel.setVisibility(View.GONE);
                                    errorMessage.setVisibility(View.VISIBLE);
                                    errorMessage.setText("Contenu momentanément indisponible");

                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), IntranetApplication.getConnectionErrorString(), Snackbar.LENGTH_LONG);
                                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                                    textView.setMaxLines(5);
                                    snackbar.show();
                                }
                            },
                            "collaborateur");

                    RequestManager.getInstance(DetailAnnuaireActivity.this).addToRequestQueue(personRequest);
                }
            }, 2000);
        }
    }

    /**
     * Fills each section of the detail layout by passing one value to fillData; the phone section
     * can also carry a mobile number as its second value.
     */
    private void fillView(Collaborateur collaborateur) {
        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        final View departement = findViewById(R.id.departement);
        fillData(departement, collaborateur.getDepartment(), null, DataType.Department, true);
        final View phone = findViewById(R.id.phone);
        String telephone = null;
        // A mobile number that is empty, or only dots and spaces, becomes null: ". . " turns into
        // "" once the dots and spaces are removed. A null mobile stays null through the last
        // branch.
        if (collaborateur.getMobile() != null && collaborateur.getMobile().equalsIgnoreCase(""))
            telephone = null;
        else if (collaborateur.getMobile() != null && collaborateur.getMobile().replace(".", "").replace(" ", "").equalsIgnoreCase(""))
            telephone = null;
        else {
            telephone = collaborateur.getMobile();
        }
        // The phone section depends on getPhone: if that is empty, fillData hides the whole
        // section, mobile included.
        fillData(phone, collaborateur.getPhone(), telephone, DataType.Phone, true);
        final View email = findViewById(R.id.email);
        // The picture is loaded only for a non-empty URL; otherwise the image view keeps whatever
        // the layout gives it.
        if (collaborateur.getPictureUrl() != null && !collaborateur.getPictureUrl().equalsIgnoreCase("")) {
            Picasso
                    .with(this)
                    .load(collaborateur.getPictureUrl())
                    .placeholder(R.drawable.bilinear_gradient)
                    .into(imageView);
        }
        fillData(email, (collaborateur.getEmails() != null) ? collaborateur.getEmails().getEmail() : null, null, DataType.Email, true);
        final View adresse = findViewById(R.id.adresse);
        fillData(adresse, collaborateur.getAddresse(), null, DataType.Address, true);
        final View info = findViewById(R.id.info);
        // Info is the last section, so it is drawn without a separator.
        fillData(info, collaborateur.getInfo(), null, DataType.Info, false);
    }

    /**
     * Fills a section with two items: a value, its type label and icon, and an optional second
     * value. The whole section is hidden when the main value is null or empty.
     */
    private void fillData(View view, String value, final String secondValue, DataType type, boolean separator) {
        final View firstItem = view.findViewById(R.id.firstItem);
        View secondItem = view.findViewById(R.id.secondItem);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        TextView textViewSub = (TextView) view.findViewById(R.id.textViewSub);
        View viewSeparator = view.findViewById(R.id.separator);

        if (value != null && value.equalsIgnoreCase("") == false) {

            view.setVisibility(View.VISIBLE);
            // The second item starts hidden and shows only with a non-empty second value; fillView
            // passes one only for the phone section.
            secondItem.setVisibility(View.GONE);
            if (secondValue != null && secondValue.equalsIgnoreCase("") == false) {
                secondItem.setVisibility(View.VISIBLE);
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                textView2.setText(secondValue);
            }

            textView.setText(value);
            textViewSub.setText(type.getValue());
            viewSeparator.setVisibility((separator) ? View.VISIBLE : View.GONE);
            switch (type) {
                case Address:
                    imageView.setImageResource(R.drawable.ic_place_black_24dp);
                    break;
                case Phone:
                    imageView.setImageResource(R.drawable.ic_call_black_24dp);
                    // Resolves the theme's selectableItemBackground so that the clickable phone
                    // items show touch feedback.
                    TypedValue outValue = new TypedValue();
                    getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    firstItem.setBackgroundResource(outValue.resourceId);
                    firstItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            intent.setData(Uri.parse("tel:" + value));
                            DetailAnnuaireActivity.this.startActivity(intent);
                        }
                    });
                    if (secondValue != null && secondValue.equalsIgnoreCase("") == false) {
                        TextView textViewSub2 = (TextView) view.findViewById(R.id.textViewSub2);
                        // The second phone item always gets the label "Mobile".
                        textViewSub2.setText("Mobile");
                        secondItem.setBackgroundResource(outValue.resourceId);
                        secondItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + secondValue));
                                DetailAnnuaireActivity.this.startActivity(intent);
                            }
                        });
                    }
                    break;
                case Email:
                    imageView.setImageResource(R.drawable.ic_mail_black_24dp);
                    break;
                case Department:
                    imageView.setImageResource(R.drawable.ic_info_black_24dp);
                    break;
                case Info:
                    imageView.setImageResource(R.drawable.ic_business_black_24dp);
                    break;

            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        // Signals a change on the collaborator content URI with id 0 before finishing. The Up
        // button also comes through here.
        getContentResolver().notifyChange(ContentProvider.createUri(Collaborateur.class, 0L), null, false);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each constant carries the label shown under its value in fillData, and fillData's switch
     * chooses the icon from it.
     */
    enum DataType {
        Department("Département"),
        Phone("Téléphone"),
        Address("Adresse"),
        Email("Email"),
        Info("Informations");

        public String getValue() {
            return label;
        }

        String label;

        DataType(String label) {
            this.label = label;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
