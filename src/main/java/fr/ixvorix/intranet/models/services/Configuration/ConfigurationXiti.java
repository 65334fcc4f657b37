/*
 * Holds the atinternet block of the configuration: log and site strings, plus annuaireLevel2,
 * which getAnnuaireLevel2 parses on each call (e.g. "12" gives 12).
 */
package fr.ixvorix.intranet.models.services.Configuration;

public class ConfigurationXiti
{
    private String       annuaireLevel2;

    private String       log;

    private String site;

    public int getAnnuaireLevel2()
    {
        return Integer.parseInt(annuaireLevel2);
    }

    public String getLog()
    {
        return log;
    }

    public String getSite()
    {
        return site;
    }

    @Override
    public String toString()
    {
        return "ConfigurationXiti{" +
                "log='" + log + '\'' +
                ", site='" + site + '\'' +
                '}';
    }
}
