/*
 * Holds shared constants: integer codes telling deployment environments apart, and the absolute
 * HTTPS endpoint addresses of the web services. Being an interface with only fields, every member
 * is implicitly public, static and final, so callers read them directly without an instance.
 */
package fr.ixvorix.intranet.config;

public interface UrlConfig
{

    /***********************************************
     * ENVIRONNEMENTS
     ***********************************************/

    int ENV_INTEGRATION = 0;
    /**
     * The environment codes run consecutively from 0 to 4, one distinct value per environment, so
     * a new environment needs an unused value.
     */
    int ENV_RECETTE = 1;
    int ENV_RECETTE_TECHNIQUE = 2;
    int ENV_PROD = 3;
    int ENV_STUBS = 4;

    /***********************************************
     * URL WEBSERVICES
     ***********************************************/

    public static final String STUBS_VERSION = "stubs/v2/";

    // Versions : v01 = premiere version du WS, v02 = deuxieme, ...
    public static final String WS_LOGIN = "https://intranet-services.example/c01/sl/v01/sync/azlive/auth/session";
    public static final String WS_APP_AUTHENT_FIRST = "https://intranet-services.example/c01/sl/v01/sync/azlive/auth/AuthApp";
    public static final String WS_APP_AUTHENT_SECOND = "https://intranet-services.example/c01/sl/v01/sync/azlive/auth/AuthAppInLogin";
    /**
     * From here on, the endpoints use the "tc" path segment, whereas the three authentication
     * endpoints above use "sl".
     */
    public static final String WS_GET_MEDIA = "https://intranet-services.example/c01/tc/v01/sync/azlive/media";
    public static final String WS_GET_COMMENTAIRES = "https://intranet-services.example/c01/tc/v01/sync/azlive/comments";
    public static final String WS_SAVE_COMMENTAIRE = "https://intranet-services.example/c01/tc/v01/sync/azlive/comment";
    /**
     * The detail URLs are their list or search counterparts plus a final path segment, for example
     * WS_SEARCH_PERSON followed by "/details".
     */
    public static final String WS_GET_PERSON = "https://intranet-services.example/c01/tc/v01/sync/azlive/person/details";
    public static final String WS_GET_CONFIGURATION = "https://intranet-services.example/c01/tc/v01/sync/azlive/configuration";
    public static final String WS_SEARCH_PERSON = "https://intranet-services.example/c01/tc/v01/sync/azlive/person";
    public static final String WS_GET_CONTENUS = "https://intranet-services.example/c01/tc/v01/sync/azlive/contenus";
    public static final String WS_GET_CONTENU_DETAIL = "https://intranet-services.example/c01/tc/v01/sync/azlive/contenu/details";
}
