/*
 * Lets the user choose an incident type, either by typing in an autocomplete field or from a
 * spinner, and add a comment and optionally a photo. Incident types are parsed lazily from locally
 * stored JSON into two parallel arrays: one with a blank placeholder at index 0, one with labels
 * only. Both pickers write the chosen code into codeIncident, and checkEnableButton recomputes the
 * validate button's state after each pick and each comment edit. The host must be a
 * DeclarationIncidentActivity, whose previousStep, hideKeyboard and finish drive navigation.
 */
package fr.ixvorix.intranet.activities.incidents;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.adapters.IncidentSpinnerAdapter;
import fr.ixvorix.intranet.customviews.PhotoButton;
import fr.ixvorix.intranet.models.Incident;
import fr.ixvorix.intranet.utils.FileUtils;
import fr.ixvorix.intranet.utils.GraphicsTools;
import fr.ixvorix.intranet.utils.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrecisionIncidentFragment extends Fragment
{

  /**
   * Incident code that also requires a non-blank comment before validation; it is compared
   * ignoring case.
   */
  private static final String CODE_INCIDENT_AUTRE = "0003";

  private Button mBtnValider;
  private DeclarationIncidentActivity mActivity;
  private AutoCompleteTextView mIncidentsTextView;
  private Spinner mIncidentsSpinner;
  private ArrayAdapter<String> mIncidentsAdapter;
  private IncidentSpinnerAdapter mIncidentsSpinnerAdapter;
  private EditText           mComment;

  private String             codeImmeuble;
  private String             idEtage;
  private String             codeIncident;
  private Button             mListIncidentsAccess;
  private String[]           mIncidentsName;

  /**
   * Path from launchPhotoPicture, read back by onResume to load the photo, and cleared when the
   * photo is removed.
   */
  private String mImagePath = null;
  private PhotoButton mPhotoButton;
  /**
   * Base64 form of the accepted photo bitmap; only setImageToButton(String) sets it.
   */
  private String mPhoto;

  /**
   * Index 0 holds a placeholder with empty code and label, so mIncidentsName[i] matches
   * mIncidents[i + 1].
   */
  private Incident[] mIncidents;

  /**
   * codeIncident starts null here, so the first view has no preselected incident.
   */
  public static PrecisionIncidentFragment newInstance(String p_cleImmeuble, String pIdEtage)
  {
    PrecisionIncidentFragment vPI = new PrecisionIncidentFragment();
    vPI.codeImmeuble = p_cleImmeuble;
    vPI.idEtage = pIdEtage;
    return vPI;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The cast requires the host to be a DeclarationIncidentActivity; any other host throws
    // ClassCastException here.
    mActivity = (DeclarationIncidentActivity) getActivity();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    View view = inflater.inflate(R.layout.fragment_incident_precision, container, false);
    Button vBtnretour = (Button) view.findViewById(R.id.btn_retour);
    mBtnValider = (Button) view.findViewById(R.id.btn_valider);
    TextView vLabelTour = (TextView) view.findViewById(R.id.label_choose_tour);
    mIncidentsTextView = (AutoCompleteTextView) view.findViewById(R.id.tourSearchEditText);
    mIncidentsSpinner = (Spinner) view.findViewById(R.id.spinner_choose_tour);
    mListIncidentsAccess = (Button) view.findViewById(R.id.listToursBtn);
    mComment = (EditText) view.findViewById(R.id.comment);
    mPhotoButton = (PhotoButton) view.findViewById(R.id.photo_add);
    vLabelTour.setText(R.string.choix_type_incident);

    vBtnretour.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // onItemSelected skips position 0, so this reset leaves the typed text and codeIncident
        // unchanged.
        mIncidentsSpinner.setSelection(0);
        mActivity.previousStep();
      }
    });
    mBtnValider.setOnClickListener(new View.OnClickListener()
{
      @Override
      public void onClick(View v)
      {
        // Validating only closes the activity; whether it can be clicked is decided by
        // checkEnableButton.
        mActivity.finish();
      }
    });

    mPhotoButton.setOnClickListener(new View.OnClickListener()
    {

      @Override public void onClick(View v)
       {
        int vCurrentState = ((PhotoButton)v).getCurrentState();
        // STATE_ADD means no photo yet, so access to storage is requested first. Request code 118
        // identifies this request in the permission result callback.
        if (vCurrentState == PhotoButton.STATE_ADD)
        {
          // Demande les accès application <-> SDCard
          ActivityCompat.requestPermissions(mActivity, new String[]{
              Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE},
              118);

        } else
        {
          // Any other state removes the photo. The bitmap, its base64 copy and its path are
          // cleared so nothing stale is submitted or reloaded on resume.
          mPhotoButton.setBitmap(null);
          mPhoto = null;
          mImagePath = null;
          mPhotoButton.switchCurrentState();
        }
      }
    });

    mIncidentsAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, getIncidentsName());
    // Suggestions appear from the first typed character.
    mIncidentsTextView.setThreshold(1);
    mIncidentsTextView.setAdapter(mIncidentsAdapter);

    mIncidentsTextView.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      public void onFocusChange(View v, boolean hasFocus)
      {
        if (!hasFocus)
        {
          mActivity.hideKeyboard(mIncidentsTextView);
        }
      }
    });
    mIncidentsTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {

        // The field's text, not the clicked position, is matched by label ignoring case, and the
        // first match's code is used.
        codeIncident = getIdIncidentForName(mIncidentsTextView.getText().toString());
        checkEnableButton();
      }
    });
    mIncidentsTextView.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event)
      {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
          mActivity.hideKeyboard(mIncidentsTextView);
          // Returning true consumes Enter, so the field doesn't receive it after the keyboard is
          // hidden.
          return true;
        }
        return false;
      }
    });

    mIncidentsSpinnerAdapter = new IncidentSpinnerAdapter(mActivity, getIncidents());
    mIncidentsSpinner.setAdapter(mIncidentsSpinnerAdapter);
    int vSelectedPos = 0;
    // Without a previous code, the spinner starts at position 0, which the listener ignores.
    if (!StringUtils.isEmpty(codeIncident)) {
      // Index in mIncidents counting the placeholder: a code held by mIncidents[3] gives 3, and an
      // unknown code gives mIncidents.length.
      vSelectedPos = getIndiceIncidentForCode(codeIncident);
    }
    // vSelectedPos counts the placeholder, which the spinner's adapter skips.
    mIncidentsSpinner.setSelection(vSelectedPos > 0 ? vSelectedPos - 1 : 0);
    mIncidentsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int p_position, long p_id)
      {

        // Traced: position 1 reads mIncidents[2] and position 2 reads mIncidents[3].
        int vInd = p_position;
        if (p_position == 0) {
          vInd = p_position;
        } else {
          vInd = p_position + 1;
        }
        // Position 0, where the spinner starts, leaves the current text and code untouched.
        if (p_position > 0 ) {
          Incident vIncident = mIncidents[vInd];
          mIncidentsTextView.setText(vIncident.getLibelle());
          codeIncident = vIncident.getCode();
          mIncidentsTextView.dismissDropDown();
          checkEnableButton();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> p_parent)
      {
      }
    });

    if (vSelectedPos > 0 && ! StringUtils.isEmpty(codeIncident)) {
      // Shows the label of the entry at which the stored code was found.
      mIncidentsTextView.setText(getIncidents()[vSelectedPos].getLibelle());
    }
    mListIncidentsAccess.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Opens the spinner's list as a second way to pick.
        mIncidentsSpinner.performClick();
      }
    });
    mListIncidentsAccess.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        mActivity.hideKeyboard(mIncidentsTextView);
        // Returning false leaves the touch unconsumed, so the click listener still runs after the
        // keyboard is hidden.
        return false;
      }
    });

    mComment.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) { }

      @Override
      public void afterTextChanged(Editable s) {
        // Re-checked on every edit because CODE_INCIDENT_AUTRE also depends on the comment text.
        checkEnableButton();
      }
    });

    return view;
  }

  /**
   * Appel activity selection Photo
   */
  public void launchPhotoPicture(Activity p_activity) {
    // onResume loads this path once the button has no bitmap.
    mImagePath = GraphicsTools.launchPhotoPicture(p_activity);
  }

  /**
   * Inititalise l'affichage du boutont PhotoButton
   * Charge la photo et affiche
   */
  public void setImageToButton() {
    if (!StringUtils.isEmpty(mImagePath)) {
      setImageToButton(mImagePath);
    }
  }

  /**
   * Verifie si il est possible de Valider l'incident
   */
  private void checkEnableButton() {
    // A non-empty code is required. For CODE_INCIDENT_AUTRE, the comment must keep text after
    // trailing whitespace is stripped: "  " becomes "" and disables the button, while " a" keeps
    // it enabled.
    boolean vEnabled = !StringUtils.isEmpty(codeIncident);
    if (vEnabled && CODE_INCIDENT_AUTRE.equalsIgnoreCase(codeIncident)) {
      vEnabled = !StringUtils.isEmpty(mComment.getText().toString().replaceAll("\\s+$",""));
    }
    mBtnValider.setEnabled(vEnabled);
  }

  @Override
  public void onResume() {

    // Loads only when the button shows nothing, so a displayed photo isn't reloaded on every
    // resume.
    if (mPhotoButton.getBitmap() == null) {
      setImageToButton();
    }
    super.onResume();
  }
  private void setImageToButton(String p_imagePath) {
    if (p_imagePath == null) {
      return;
    }
    Bitmap vBitmap = GraphicsTools.getBitmap(mActivity, p_imagePath, 380);

    // A null bitmap, or one under the size threshold, leaves the button and mPhoto with their
    // previous values.
    if (vBitmap != null) {
      int vSize = GraphicsTools.sizeOfBitmap64(vBitmap);
      // Photo affichee et retenue seulement a partir de 40960 en base64
      if (vSize >= 40960)
      {
        mPhotoButton.setBitmap(vBitmap);

        mPhoto = GraphicsTools.convertBitmapToBase64String(vBitmap);
      }
    }
  }

  public String[] getIncidentsName()
  {
    // getIncidents fills this array as it parses, so calling it builds the names too.
    if (mIncidentsName == null)
    {
      getIncidents();
    }
    return mIncidentsName;
  }

  public Incident[] getIncidents()
  {
    if (mIncidents == null) {
      // Parsed at most once; later calls reuse mIncidents.
      String json = FileUtils.loadJson(mActivity, "getListIncidents");
      JSONArray vArray = null;
      // A JSONException is swallowed. If parsing fails, both arrays stay null and a later call
      // retries. If an element lacks "code" or "libelle", the slots from it onward stay null.
      try {
        vArray = new JSONArray(json);
        // One extra slot for the placeholder at index 0.
        mIncidents = new Incident[vArray.length() + 1];
        mIncidentsName = new String[vArray.length()];
        Incident vIncident;
        mIncidents[0] = new Incident("", "");
        for (int i = 0; i < vArray.length(); i++)
        {
          JSONObject jsonIncidentName = (JSONObject) vArray.get(i);
          vIncident = new Incident(jsonIncidentName.getString("code"), jsonIncidentName.getString("libelle"));
          mIncidents[i + 1] = vIncident;
          mIncidentsName[i] = vIncident.getLibelle();
        }
      }catch (JSONException e) {
      }
    }
    return mIncidents;
  }

  public String getIdIncidentForName(String p_incidentName) {

    // The placeholder is included, so empty text matches it and returns its empty code; the result
    // is null when no label matches.
    for (Incident vIncident : getIncidents()) {
      if (vIncident.getLibelle().equalsIgnoreCase(p_incidentName)) {
        return vIncident.getCode();
      }
    }
    return null;

  }

  public int getIndiceIncidentForCode(String p_incidentCode)
  {

    int i = 0;

    // i stops at the first case-insensitive code match, or reaches the array length when none
    // matches.
    for (Incident vIncident : getIncidents())
    {
      if (vIncident.getCode().equalsIgnoreCase(p_incidentCode)) {
        break;
      }
      i++;
    }


    return i;
  }

}
