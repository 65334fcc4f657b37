package fr.ixvorix.intranet.activities.incidents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.adapters.EtageSpinnerAdapter;
import fr.ixvorix.intranet.adapters.TourSpinnerAdapter;
import fr.ixvorix.intranet.models.Immeuble;
import fr.ixvorix.intranet.utils.FileUtils;
import fr.ixvorix.intranet.utils.LibelleUtils;
import fr.ixvorix.intranet.utils.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalisationIncidentFragment extends Fragment {

    private EtageSpinnerAdapter mEtagesSpinnerAdapter;
    private DeclarationIncidentActivity mActivity;
    private Integer mEtages[];
    private String mIdImmeuble, mIdEtage;
    private Immeuble[] mImmeubles;
    private String[] mImmeublesName;
    private TourSpinnerAdapter mToursSpinnerAdapter;
    private AutoCompleteTextView mToursTextView;
    private Button mButtonNext, mListToursAccess;
    private Spinner mEtageSpinner, mTourSpinner;
    private EditText mListEtagesEdit;

    private ArrayAdapter<String> mToursAdapter;

    /**
     * Selectable floors range from -7 to 25.
     */
    private int ETAGE_MIN = -7;
    private int ETAGE_MAX = 25;

    public static LocalisationIncidentFragment newInstance() {
        return new LocalisationIncidentFragment();
    }

    /**
     * *********************************************************************************************
     * <p/>
     * LIFECYCLE
     * <p/>
     * *********************************************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DeclarationIncidentActivity) getActivity();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * *********************************************************************************************
     * <p/>
     * UI
     * <p/>
     * *********************************************************************************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_incident_location, container, false);
        mToursAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, getImmeublesName());
        mToursTextView = (AutoCompleteTextView) view.findViewById(R.id.tourSearchEditText);
        mTourSpinner = (Spinner) view.findViewById(R.id.spinner_choose_tour);
        mListToursAccess = (Button) view.findViewById(R.id.listToursBtn);
        mEtageSpinner = (Spinner) view.findViewById(R.id.spinner_choose_etage);
        mListEtagesEdit = (EditText) view.findViewById(R.id.listEtagesEdit);
        mButtonNext = (Button) view.findViewById(R.id.buttonNext);
        // initialisation des champs de choix
        mToursTextView.setThreshold(1);
        mToursTextView.setAdapter(mToursAdapter);

        // perte du focus sur la tour : on cache le clavier au cas où il ne serait pas encore caché
        mToursTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mActivity.hideKeyboard(mToursTextView);
                }
            }
        });

        // sélection d'une tour : récupérer l'identifiant pour permettre la soumission
        mToursTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // récupération de l'identifiant en fonction du nom
                mIdImmeuble = getIdImmeubleForName(mToursTextView.getText().toString());
                checkEnableButton();
            }
        });

        // pression d'un touche, si c'est <ENTRÉE>
        mToursTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mActivity.hideKeyboard(mToursTextView);
                    return true;
                }
                return false;
            }
        });

        // remplissage des tours dans la liste
        mToursSpinnerAdapter = new TourSpinnerAdapter(mActivity, getImmeubles());
        mTourSpinner.setAdapter(mToursSpinnerAdapter);
        int sel = 0;
        // When the view is recreated with a building already chosen, the spinner is moved to that
        // building. sel counts the empty placeholder at 0, which the spinner's adapter skips.
        if (!StringUtils.isEmpty(mIdImmeuble)) {
            sel = getIndiceImmeubleForCode(mIdImmeuble);
        }
        mTourSpinner.setSelection(sel > 0 ? sel - 1 : 0);
        mTourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // l'indice cherché à présent
                int indice = position;
                if (position != 0) {
                    indice++;
                }
                // Position 0, where the spinner starts, is ignored.
                if (position > 0) {
                    // après correction, c'est le bon rang
                    Immeuble it = getImmeubles()[indice];
                    mToursTextView.setText(it.getName());
                    mIdImmeuble = it.getCode();
                    mToursTextView.dismissDropDown();
                    checkEnableButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // rien à faire
            }

        });
        // Restores the chosen building's name into the text field so it matches the restored
        // spinner selection.
        if (sel > 0 && !StringUtils.isEmpty(mIdImmeuble)) {
            Immeuble it = getImmeubles()[sel];
            mToursTextView.setText(it.getName());
        }
        mListToursAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only opens the spinner's list. The choice itself is handled by the
                // spinner's selection listener.
                mTourSpinner.performClick();
            }

        });
        // si la liste des tours est invoquée, on cache le clavier
        mListToursAccess.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mActivity.hideKeyboard(mToursTextView);
                return false;
            }
        });

        mEtagesSpinnerAdapter = new EtageSpinnerAdapter(mActivity, getEtages());
        mEtageSpinner.setAdapter(mEtagesSpinnerAdapter);

        // si on demande l'étage, on affiche le menu déroulant
        mListEtagesEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The flag is only set by a real touch. Selections made programmatically during
                // setup therefore never fill in the floor or mIdEtage.
                showSpinnerEtage = true;
                mEtageSpinner.performClick();
                return false;
            }
        });

        // positionnement par décalage
        mEtageSpinner.setSelection(mEtageSpinner.getAdapter().getCount());
        mEtageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // l'indice cherché à présent
                if (showSpinnerEtage && position < getEtages().length) {
                    mListEtagesEdit.setText(LibelleUtils.getEtageLibelle(getEtages()[position]));
                    mIdEtage = String.valueOf(getEtages()[position]);
                    checkEnableButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // rien à faire
            }

        });
        // pas de choix possible, on passe par la liste
        mListEtagesEdit.setInputType(InputType.TYPE_NULL);
        // -ETAGE_MIN is the index of floor 0. With ETAGE_MIN = -7, index 7 holds value 0.
        mEtageSpinner.setSelection(-ETAGE_MIN);

        mButtonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both a building code and a floor are required before advancing. This matches
                // checkEnableButton.
                if (!StringUtils.isEmpty(mIdImmeuble) && !StringUtils.isEmpty(mIdEtage)) {
                    // on réinitialise le sélecteur des tours
                    mTourSpinner.setSelection(0);
                    mActivity.nextStep();
                }
            }

        });

        return view;
    }

    private void checkEnableButton() {
        // Next is enabled only when both a building and a floor are set.
        mButtonNext.setEnabled(!StringUtils.isEmpty(mIdImmeuble) && !StringUtils.isEmpty(mIdEtage));
    }

    /**
     * This stays false until the floor field is touched. It is never reset, so later selections
     * keep updating the floor.
     */
    private boolean showSpinnerEtage = false;

    /**
     * *********************************************************************************************
     * <p/>
     * GET/SET
     * <p/>
     * *********************************************************************************************
     */

    /**
     * On initialise la liste des étages utilisés.
     */
    public Integer[] getEtages() {
        if (mEtages == null) {
            // The array holds MAX - MIN + 2 entries, one more than the range. For example, -7..25
            // gives 34 entries with values -7..26.
            mEtages = new Integer[ETAGE_MAX - ETAGE_MIN + 1 + 1];
            int i = 0;
            for (int e = ETAGE_MIN; e <= ETAGE_MAX + 1; e++) {
                mEtages[i++] = e;
            }
        }
        return mEtages;
    }

    /**
     * Raccourci pour avoir accès à la liste des noms du tours.
     *
     * @return la liste des noms des tous les immeubles
     */
    public String[] getImmeublesName() {
        if (mImmeublesName == null) {
            getImmeubles();
        }
        return mImmeublesName;
    }

    /**
     * Charge la liste des tours depuis le fichier JSON, chacune associée à son code.
     *
     * @return la liste des immeubles
     */
    public Immeuble[] getImmeubles() {
        if (mImmeubles == null) {
            // The building list is loaded once, and the names array is filled as a side effect.
            // getImmeublesName relies on this.
            String immeublesJson = FileUtils.loadJson(mActivity, "getListTours");
            try {
                JSONArray jsonImmeubles = new JSONArray(immeublesJson);
                // Buildings get one extra slot for the placeholder at index 0. Names have no
                // placeholder, so name i corresponds to building i + 1.
                mImmeubles = new Immeuble[jsonImmeubles.length() + 1];
                mImmeublesName = new String[jsonImmeubles.length()];
                // le premier élément est un immeuble vide
                Immeuble defaultImmeuble = new Immeuble("", "");
                mImmeubles[0] = defaultImmeuble;
                for (int i = 0; i < jsonImmeubles.length(); i++) {
                    JSONObject jo = (JSONObject) jsonImmeubles.get(i);
                    Immeuble e = new Immeuble(jo.getString("code"), jo.getString("name"));
                    mImmeubles[i + 1] = e;// l'indice 0 est exclu
                    mImmeublesName[i] = e.getName();
                }
            } catch (JSONException e) {
                // nothing to do
            }
        }
        return mImmeubles;
    }

    /**
     * Check la correspondance du nom de l'immeuble
     *
     * @param name
     * @return le code de l'immeuble, ou null si aucun ne correspond
     */
    public String getIdImmeubleForName(String name) {
        // The first case-insensitive match wins. The result is null when no building has that
        // name.
        String id = null;
        for (Immeuble it : getImmeubles()) {
            if (it.getName().equalsIgnoreCase(name)) {
                id = it.getCode();
                break;
            }
        }
        return id;
    }

    /**
     * Essaie de trouver quel est l'indice du code dans la liste des immeubles.
     *
     * @param code
     * @return l'indice
     */
    public int getIndiceImmeubleForCode(String code) {
        Immeuble[] tImmeubles = getImmeubles();
        // If the code is not found, this returns the array length, which is not a valid index.
        int indice = 0;
        for (Immeuble i : tImmeubles) {
            if (i.getCode().equalsIgnoreCase(code)) {
                break;
            }
            indice++;
        }
        return indice;
    }

    public String getIdImmeuble() {
        return mIdImmeuble;
    }

    public String getIdEtage() {
        return mIdEtage;
    }

}
