package fr.ixvorix.intranet;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import fr.ixvorix.intranet.activities.actu.HomeActivity;
import fr.ixvorix.intranet.activities.annuaire.AnnuaireActivity;
import fr.ixvorix.intranet.activities.incidents.DeclarationIncidentActivity;
import fr.ixvorix.intranet.adapters.LeftMenuAdapter;
import fr.ixvorix.intranet.models.object.LeftMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité de base des écrans à menu : la toolbar (titre et sous-titre coloré) et le menu de
 * gauche qui mène aux différentes parties de l'appli.
 */
public class DrawerActivity extends IntranetActivity {

    /** Positions des entrées du menu de gauche */
    private static final int MENU_ACTUS = 0;
    /**
     * These constants are both the list indices used by items.add and the cases of the click
     * switch. They must stay 0 to 3 with no gaps, in the order the entries are added.
     */
    private static final int MENU_STORE = 1;
    private static final int MENU_ANNUAIRE = 2;
    private static final int MENU_INCIDENT = 3;

    /**
     * This is null until initDrawer runs. onBackPressed checks for null, so a subclass that never
     * calls initDrawer still gets normal back behavior.
     */
    protected DrawerLayout mDrawerLayout;

    /**
     * Met en place la toolbar de l'écran, le bouton qui ouvre le menu et le menu de gauche.
     * A appeler après setContentView.
     */
    protected void initDrawer() {
        // The layout must contain toolbar, drawer_layout, left_menu, toolbar_title and
        // toolbar_subtitle, or the casts and calls below throw.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Le titre est affiché par les TextViews de la toolbar (setTitle / setSubtitle)
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Binding the toggle to the toolbar puts the menu button on it. The two strings are the
        // accessibility descriptions for opening and closing.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Registering the toggle as a listener makes its icon follow the drawer while it slides.
        // syncState then sets the icon to the drawer's current state.
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        List<LeftMenuItem> items = new ArrayList<>();
        // add(index, item) needs index <= size. Adding MENU_STORE (1) to an empty list would throw
        // IndexOutOfBoundsException, so the adds must stay in constant order.
        items.add(MENU_ACTUS, new LeftMenuItem().setMainString("ACTUS").setSecondString("L'ACTUALITÉ DU GROUPE"));
        items.add(MENU_STORE, new LeftMenuItem().setMainString("STORE").setSecondString("LES APPLIS DU GROUPE"));
        items.add(MENU_ANNUAIRE, new LeftMenuItem().setMainString("ANNUAIRE").setSecondString("RETROUVEZ UN COLLÈGUE"));
        items.add(MENU_INCIDENT, new LeftMenuItem().setMainString("INCIDENT").setSecondString("DÉCLARER UN INCIDENT"));

        LeftMenuAdapter adapter = new LeftMenuAdapter(items);
        adapter.setListener(new LeftMenuAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The drawer is closed before the new screen starts, so it is already closed when
                // the user comes back.
                mDrawerLayout.closeDrawer(GravityCompat.START);

                // A position outside the four constants leaves intent null, so nothing starts.
                Intent intent = null;
                switch (position) {
                    case MENU_ACTUS:
                        intent = new Intent(DrawerActivity.this, HomeActivity.class);
                        // ACTUS and STORE open the same HomeActivity. Only the "feature" extra
                        // differs, and it sets the titles and the content types. No flag or finish
                        // is used, so every choice stacks a new screen, even for the current
                        // section.
                        intent.putExtra("feature", "azactus");
                        break;
                    case MENU_STORE:
                        intent = new Intent(DrawerActivity.this, HomeActivity.class);
                        intent.putExtra("feature", "azstore");
                        break;
                    case MENU_ANNUAIRE:
                        intent = new Intent(DrawerActivity.this, AnnuaireActivity.class);
                        break;
                    case MENU_INCIDENT:
                        intent = new Intent(DrawerActivity.this, DeclarationIncidentActivity.class);
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        RecyclerView leftMenu = (RecyclerView) findViewById(R.id.left_menu);
        leftMenu.setLayoutManager(new LinearLayoutManager(this));
        leftMenu.setAdapter(adapter);
    }

    /**
     * Affiche le titre de l'écran dans la toolbar.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * Affiche le sous-titre de l'écran dans la toolbar, dans la couleur donnée.
     *
     * @param subtitle le sous-titre
     * @param color    la couleur (valeur, pas un id de ressource)
     */
    public void setSubtitle(String subtitle, int color) {
        TextView subtitleView = (TextView) findViewById(R.id.toolbar_subtitle);
        subtitleView.setText(subtitle);
        subtitleView.setTextColor(color);
    }

    /**
     * The left drawer is checked first, then the right one that HomeActivity opens. Back leaves
     * the screen only when both are closed.
     */
    @Override
    public void onBackPressed() {
        // Un menu ouvert se ferme d'abord
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }
}
