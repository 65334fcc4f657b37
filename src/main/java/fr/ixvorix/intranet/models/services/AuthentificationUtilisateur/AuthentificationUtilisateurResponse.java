/*
 * Gson target for an authentication reply, holding raw auth and timestamp strings. getAuth
 * converts auth into the AuthType enum on every call instead of storing the converted value.
 */
package fr.ixvorix.intranet.models.services.AuthentificationUtilisateur;

public class AuthentificationUtilisateurResponse
{
    private String       auth;
    private String       timestamp;

    public AuthType getAuth()
    {
        // Enum.valueOf throws IllegalArgumentException for any string that is not exactly a
        // constant name, and NullPointerException when auth is null.
        return AuthType.valueOf(auth);
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    @Override
    public String toString()
    {
        return "AuthentificationUtilisateurResponse{" +
                "auth=" + auth +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

    /**
     * The string v given to each constant is read only by toString.
     */
    public enum AuthType
    {
        OK("ok"),
        KO("ko");

        String v;

        private AuthType(String v)
        {
            this.v = v;
        }

        @Override
        public String toString()
        {
            return "AuthType{" +
                    "v='" + v + '\'' +
                    '}';
        }
    }
}
