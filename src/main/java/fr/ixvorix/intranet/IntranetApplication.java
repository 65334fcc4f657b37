/*
 * Holds process-wide state for the app: a static singleton reference set in the constructor, the
 * connected user and the configuration kept in memory, and save/get pairs that persist the DICID,
 * cookies, font size, refresh timestamps and the last directory search in one private
 * SharedPreferences file named by SHARED_NAME. The configuration is cached in a field and loaded
 * lazily from its JSON copy in preferences. Both getActuType and getXitiTracker read that
 * configuration, so saveConfiguration must have run at least once before either is called.
 * Activities reach this state through getInstance or getApplication.
 */
package fr.ixvorix.intranet;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.app.Application;
import com.android.volley.VolleyLog;
import com.atinternet.tracker.SetConfigCallback;
import com.atinternet.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.Collaborateurs;
import fr.ixvorix.intranet.models.object.ActuType;
import fr.ixvorix.intranet.models.object.FontSize;
import fr.ixvorix.intranet.models.services.Configuration.ConfigurationList;
import fr.ixvorix.intranet.models.services.Configuration.ConfigurationModel;
import fr.ixvorix.intranet.utils.FingerprintModule;
import fr.ixvorix.intranet.utils.common.LogUtils;
import fr.ixvorix.intranet.utils.network.CollaborateurEmails;
import fr.ixvorix.intranet.utils.network.CollaborateurEmailsDeserialize;
import fr.ixvorix.intranet.utils.network.CollaborateurSerializer;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class IntranetApplication extends Application {

    /**
     * Compared in canUpdate against the milliseconds elapsed since updateTime last ran for the
     * same type.
     */
    private final long TIME_UPDATE = 360000;  // 6 minutes

    /**
     * Created once in the constructor with this application as its argument, then only handed out
     * by getFingerprintModule.
     */
    private final FingerprintModule fingerprintModule;

    public FingerprintModule getFingerprintModule() {
        return fingerprintModule;
    }

    /**
     * Clé pour les préférences utilisateurs
     */
    public static final String SHARED_NAME = "IntranetPreferences";

    /**
     * Singleton de l'application
     */
    private static IntranetApplication instance;

    /**
     * Utilisateur connecté
     */
    private Collaborateur connectedUser;

    /**
     * In-memory copy of the configuration; null until saveConfiguration sets it or
     * getConfigurationList reloads it from preferences.
     */
    private ConfigurationList configurationList;

    /**
     * Analytics tracker built lazily by getXitiTracker and then reused for the rest of the
     * process.
     */
    private Tracker xitiTracker;

    /**
     * The static instance is assigned here rather than in onCreate, so getInstance returns this
     * object as soon as the system constructs it. Volley's debug logging is switched off for the
     * whole process.
     */
    public IntranetApplication() {
        fingerprintModule = new FingerprintModule(this);

        instance = this;
        VolleyLog.DEBUG = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Passing two nulls takes the else branch of saveAnnuaireSearch, which removes the stored
        // search text and result, so each process start begins with no cached directory search.
        saveAnnuaireSearch(null, null);
    }

    /**
     * Creates the tracker on the first call only; later calls return the same object with its
     * first configuration. Site and log are read from the stored configuration, so
     * getConfigurationList must return a non-null value with an atinternet section when this first
     * runs.
     */
    public Tracker getXitiTracker() { if (xitiTracker == null) {
            xitiTracker = new Tracker(this);

            // Double-brace initialisation: an anonymous HashMap subclass whose initialiser block
            // fills in the tracker settings.
            HashMap<String, Object> config = new HashMap<String, Object>() {
            {
                put("site", getConfigurationList().getAtinternet().getSite());
                put("log", getConfigurationList().getAtinternet().getLog().replace("http://", ""));
                put("secure", false);
                put("enableCrashDetection", true);

                put("identifier", "androidId");
            }

        };

            // The callback only logs once the tracker reports that the configuration has been
            // applied.
            xitiTracker.setConfig(config, false, new SetConfigCallback() {
                @Override
                public void setConfigEnd() {
                    LogUtils.d(null, "Configuration is now set");
                }
            });

        }

        return xitiTracker;
    }

    /**
     * Singleton de l'application
     * @return la référence du singleton de l'application
     */
    public static IntranetApplication getInstance() {
        return instance;
    }

    /**
     * Retourne la liste des types d'actu
     * @return
     */
    public List<ActuType> getActuType(String feature) {
        // Builds one ActuType per configuration entry of the given feature, in the order
        // getOrderedList returns them. For any feature other than azstore (compared
        // case-insensitively), it then inserts two fixed entries, SELECTION and UNREAD, at the
        // list positions given by those constants. It needs a non-null stored configuration.
        ConfigurationList configurationList = getConfigurationList();

        List<ActuType> actuTypes = new ArrayList<>();

        ArrayList<ConfigurationModel> listPriorite = configurationList.getOrderedList(feature);

        for (ConfigurationModel model : listPriorite) {
            // Splits the label on single spaces: the last word becomes the main string and the
            // rest of the label the secondary one. For "Actus du Groupe", mainTitle is "Groupe"
            // and subTitle is "Actus du". For a one-word label such as "Infos", replace finds no "
            // Infos", so both strings are "Infos".
            String[] titles = model.getLabel().split(" ");

            String mainTitle = titles[titles.length - 1];
            // replace removes every occurrence of the space plus last word, not only the final
            // one: "Point Info Info" gives "Point".
            String subTitle = model.getLabel().replace(" " + mainTitle, "");
            // The entry id both selects the Type and is stored on it as the value sent to the web
            // service.
            ActuType.Type type = ActuType.Type.from(model.getId());

            type.setWebserviceValue(model.getId());

            // A '#' is prepended to the configured color, so a value such as 00677f becomes
            // #00677f.
            ActuType actuType = new ActuType().setMainString(mainTitle).setSecondString(subTitle).setColor("#" + model.getColor()).setType(type).setTitle(model.getLabel()).setId(model.getId());
            // indexOf returns the first entry equal to model. With distinct entries this equals
            // the loop count, so each insert appends and the list keeps the getOrderedList order.
            actuTypes.add(listPriorite.indexOf(model), actuType);
        }

        // The azstore feature gets only the configured types; every other feature also gets the
        // selection and unread entries, with fixed labels and colors.
        if (!"azstore".equalsIgnoreCase(feature)) {
            ActuType.Type selectionType = ActuType.Type.SELECTION;
            // As in the loop, the type receives its own value as its webservice value before it is
            // attached to the entry.
            selectionType.setWebserviceValue(selectionType.getValue());
            ActuType selection = new ActuType().setId(ActuType.Type.SELECTION.getValue()).setMainString("D'ACTUS").setSecondString("VOIR MA SÉLECTION").setColor("#fa6861").setType(selectionType).setTitle("MA SÉLECTION");
            // Inserting at SELECTION (3) throws IndexOutOfBoundsException when fewer than three
            // configured types exist.
            actuTypes.add(ActuType.SELECTION, selection);

            ActuType.Type unreadType = ActuType.Type.UNREAD;
            unreadType.setWebserviceValue(unreadType.getValue());
            ActuType unread = new ActuType().setId(ActuType.Type.UNREAD.getValue()).setMainString("ARTICLES").setSecondString("IL VOUS RESTE").setThirdString("À LIRE CETTE SEMAINE").setColor("#00677f").setType(unreadType).setTitle("À LIRE CETTE SEMAINE");
            // Runs after the previous insert, so the list must hold at least three configured
            // entries for indexes 3 and 4 (SELECTION and UNREAD) to exist.
            actuTypes.add(ActuType.UNREAD, unread);
        }

        return actuTypes;
    }

    /**
     * Conserve le DICID dans les préférences utilisateurs
     * @param DICID
     */
    public void saveDICID(String DICID){
        // apply writes to disk in the background, but getDICID in this process sees the new value
        // at once.
        getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putString("DICID", DICID).apply();
    }

    /**
     * Retourne le DICID de l'utilisateur connecté (s'il y en a un)
     * @return le DICID de l'utilisateur connecté
     */
    public String getDICID(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no DICID has been saved; LoginActivity pre-fills its field
        // with this value and SplashscreenActivity sends it in its person lookup.
        return sharedPreferences.getString("DICID", "");
    }

    /**
     * Updates the in-memory copy first so later getConfigurationList calls skip the preferences
     * read, then stores the whole list as JSON under Configuration.
     */
    public void saveConfiguration(ConfigurationList configurationList) {
        this.configurationList = configurationList;

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        String config = new Gson().toJson(configurationList);
        sharedPreferences.edit().putString("Configuration", config).apply();
    }

    /**
     * Reads preferences only while the field is null. With nothing stored, Gson parses the empty
     * default string to null, so callers get null until a configuration has been saved.
     */
    public ConfigurationList getConfigurationList() {
        if (this.configurationList == null) {
            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
            this.configurationList = new Gson().fromJson(sharedPreferences.getString("Configuration", ""), ConfigurationList.class);
        }

        return this.configurationList;
    }

    /**
     * Conserve la taille de police de l'utilisateur
     * @param fontSize
     */
    public void saveFontSize(FontSize fontSize){
        // Stores the numeric value of the size, which getFontSize turns back into a FontSize with
        // FontSize.fromInt.
        getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putInt("FontSize", fontSize.getValue()).apply();
    }

    /**
     * Retourne la taille de police de de cet utilisateur
     * @return la taille de police de cet utilisateur
     */
    public FontSize getFontSize(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // When no size has been saved, 0 is read and passed to FontSize.fromInt like any stored
        // value.
        return FontSize.fromInt(sharedPreferences.getInt("FontSize", 0));
    }

    /**
     * Records the current wall-clock time in milliseconds under a key built from type; for
     * example, type 2 writes UpdateType2, which canUpdate reads back.
     */
    public void updateTime(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        long time = Calendar.getInstance().getTimeInMillis();
        sharedPreferences.edit().putLong("UpdateType" + type, time).apply();
    }

    public boolean canUpdate(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);

        long now = Calendar.getInstance().getTimeInMillis();
        long past = sharedPreferences.getLong("UpdateType" + type, 0);

        // A missing key reads as 0 and always allows an update. Otherwise at least TIME_UPDATE
        // must have passed: a last update at 10:00:00 and now 10:05:00 gives 300000 < 360000, so
        // false; at 10:06:00 it gives 360000, so true.
        return (past == 0) || ((now - past) >= TIME_UPDATE);
    }

    /**
     * Retourne l'utilisateur connecté
     * @return l'utilisateur connecté
     */
    public Collaborateur getConnectedUser() {
        return connectedUser;
    }

    /**
     * Défini l'utilisateur connecté
     * @param connectedUser l'utilisateur connecté
     */
    public void setConnectedUser(Collaborateur connectedUser) {
        this.connectedUser = connectedUser;
    }

    /**
     * Picks one of the seven messages at random on each call; nextInt(length) returns an index
     * from 0 to length − 1, so adding or removing messages needs no other change.
     */
    public static String getConnectionErrorString() {
        String[] errorsList = new String[] {
                "Hum, c’est gênant.. On a un petit problème technique. Apparemment on a perdu l’Internet… Pourriez-vous vérifier votre connexion ? On vérifie la notre et on réessaye !",
                "Je comprends pas, ça marche toujours d’habitude.. C’est forcément un problème de réseau ! ça vous embête de réessayer dans quelques instants ?",
                "Veuillez nous excuser pour cette coupure momentanée des programmes. Il y a une rupture du faisceau quelque part …  Nous faisons tout notre possible pour rétablir la connexion, de votre côté assurez vous que vous n’êtes pas dans un tunnel :)",
                "Alors, la bonne nouvelle c’est que la connexion peut revenir à tout moment. Et si vous réessayez dans quelques instants, il y a des grandes chances qu’elle soit de retour !",
                "Ah Itineris, j’te capte pas là. La connexion est momentanément interrompue. Mais elle va revenir, incessamment sous peu. Dans les plus brefs délais.",
                "Allô Houston, je crois qu’on a un problème. On a perdu la connexion. Revenez quand les satellites sont alignés, enfin dans quelques instants quoi.",
                "La RATP n’a pas encore installé de borne dans votre station, mais cela ne saurait tarder. En attendant, rapprochez-vous d’une source de lumière naturelle pour avoir une connexion internet."
        };

        // A new Random is created on each call; the choice does not depend on earlier calls.
        int random = new Random().nextInt(errorsList.length);
        return errorsList[random];
    }

    /**
     * Conserve le cookie applicatif
     * @param appCookie Le cookie
     */
    public void saveAppCookie(String appCookie){
        getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putString("AppCookie", appCookie).apply();
    }

    /**
     * Retourne le cookie applicatif conservé (s'il y en un)
     * @return le cookie applicatif
     */
    public String getAppCookie(){
        // Returns an empty string when no app cookie is stored; SplashscreenActivity treats an
        // empty value as not authenticated.
        return getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getString("AppCookie", "");
    }


    /**
     * Conserve le cookie de session
     * @param sessionCookie Le cookie
     */
    public void saveSessionCookie(String sessionCookie){
        // SplashscreenActivity.loadLogin passes an empty string here to clear the session cookie
        // before showing the login screen.
        getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putString("SessionCookie", sessionCookie).apply();
    }

    /**
     * Retourne le cookie de session conservé (s'il y en un)
     * @return le cookie de session
     */
    public String getSessionCookie(){
        return getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getString("SessionCookie", "");
    }

    /**
     * Enregistre le texte de recherche de l'annuaire et le résultat
     * @param text Le texte de recherche
     * @param collaborateurs Le résultat de la recherche
     */
    public void saveAnnuaireSearch(String text, Collaborateurs collaborateurs){

        // Serialisation skips final, transient and static fields and writes each Collaborateur
        // through CollaborateurSerializer; getAnnuaireSearchResult reads with the same exclusions.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gsonBuilder.registerTypeAdapter(Collaborateur.class,new CollaborateurSerializer());

        SharedPreferences sharedPref = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);

        // Text and result are stored only together and only for a non-empty result. A null text, a
        // null result or a zero-size result removes both keys instead, so the word and the result
        // are written or cleared as a pair.
        if (text != null && collaborateurs != null && collaborateurs.size() != 0) {
            sharedPref.edit().putString("AnnuaireSearch", text).apply();
            sharedPref.edit().putString("AnnuaireResult", gsonBuilder.create().toJson(collaborateurs)).apply();
        } else {
            sharedPref.edit().remove("AnnuaireSearch").apply();
            sharedPref.edit().remove("AnnuaireResult").apply();
        }
    }

    /**
     * Retourne le texte de la recherche dans l'annuaire
     * @return le texte de la recherche dans l'annuaire
     */
    public String getAnnuaireSearchWord() {
        return getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getString("AnnuaireSearch", "");
    }

    /**
     * Retourne le résultat de la recherche dans l'annuaire
     * @return le résultat de la recherche dans l'annuaire
     */
    public Collaborateurs getAnnuaireSearchResult() {
        // Deserialises with the same field exclusions but registers a CollaborateurEmails adapter,
        // not the Collaborateur serializer used for writing.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        gsonBuilder.registerTypeAdapter(CollaborateurEmails.class,new CollaborateurEmailsDeserialize());

        SharedPreferences sharedPref = getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // With no stored result, the empty default makes Gson return null, so callers must handle
        // a null Collaborateurs.
        String search = sharedPref.getString("AnnuaireResult", "");
        return gsonBuilder.create().fromJson(search, Collaborateurs.class);
    }

}
