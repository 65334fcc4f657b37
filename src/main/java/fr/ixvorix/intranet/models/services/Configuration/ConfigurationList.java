/*
 * Root of the configuration reply. It holds application entries, an atinternet block, two
 * ConfigurationModel lists and a list of URL strings. getOrderedList picks one of the model lists
 * and sorts it by ordre.
 */
package fr.ixvorix.intranet.models.services.Configuration;

import java.util.ArrayList;
import java.util.Collections;

public class ConfigurationList
{
    private ArrayList<ConfigurationApp>   application;

    private ConfigurationXiti               atinternet;

    private ArrayList<ConfigurationModel> menu;

    private ArrayList<ConfigurationModel> azstore;

    private ArrayList<String>                  urlblacklist;

    public ArrayList<ConfigurationApp> getApplication()
    {
        return application;
    }

    public ConfigurationXiti getAtinternet()
    {
        return atinternet;
    }

    public ArrayList<String> getUrlBlackList()
    {
        return urlblacklist;
    }

    /**
     * Sorts in place and returns that same list, so later callers also see the sorted order. The
     * key match ignores case, so "AZSTORE" also selects azstore. A null azstore, or any other key,
     * falls back to menu.
     */
    public ArrayList<ConfigurationModel> getOrderedList(String key)
    {
        if ("azstore".equalsIgnoreCase(key) && azstore != null)
        {
            Collections.sort(azstore);
            return azstore;
        }
        else
        {
            Collections.sort(menu);
            return menu;
        }
    }
}
