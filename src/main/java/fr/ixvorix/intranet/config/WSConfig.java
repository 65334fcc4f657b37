package fr.ixvorix.intranet.config;

/**
 * Contient toutes les constantes pour les webservices (exemple : tag, header, parameters)
 * 
 */
public class WSConfig
{

    public static final String HEADER_COOKIE = "Cookie";
    public static final String HEADER_SET_COOKIE = "Set-Cookie";

    /**
     * These values end with "=" because they are name prefixes within a cookie string, not header
     * names; the session value is appended directly after them.
     */
    public static final String HEADER_API_GW_SESSION_ID = "APIGWSessionIdIM=";
    public static final String HEADER_APP_SESSION_ID = "AppSessionIdIM=";
    public static final String HEADER_APP_SESSION_LOGIN_ID = "AppSessionIdInLoginIM=";
    public static final String HEADER_REST_USER = "REST_USER";

    /**
     * Code Retour "OK" renvoyer par les webservices si tt c'est bien passe
     */
    public static final String TAG_RETURN_CODE_OK = "OK";
    /**
     * Tag names of the authentication block in web service responses; they must match the server
     * keys exactly, including case.
     */
    public static final String TAG_AUTHENTICATION = "authentication";
    public static final String TAG_AUTHENTICATION_TOKEN = "token";
    public static final String TAG_AUTHENTICATION_NONCE = "nonce";

}
