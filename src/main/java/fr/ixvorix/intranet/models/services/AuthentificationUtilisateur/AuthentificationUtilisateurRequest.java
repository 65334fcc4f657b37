/*
 * Carries a user's login and password for the authentication call, filled by the two setters.
 */
package fr.ixvorix.intranet.models.services.AuthentificationUtilisateur;

import fr.ixvorix.intranet.models.services.GsonRequestObject;

public class AuthentificationUtilisateurRequest extends GsonRequestObject
{
    /**
     * Serialised as "arg1" (the DICID) and "arg2" (the password).
     */
    private String arg1;
    private String arg2;

    /**
     * Neither setter checks for null or empty values; what is passed is stored as is.
     */
    public void setLogin(String p_login)
    {
        this.arg1 = p_login;
    }

    public void setPassword(String p_password)
    {
        this.arg2 = p_password;
    }
}
