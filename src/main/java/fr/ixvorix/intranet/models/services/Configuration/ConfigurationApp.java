/*
 * Gson target for one application entry of the configuration reply. It exposes the android, icon
 * and label strings read-only, and toString lists all three.
 */
package fr.ixvorix.intranet.models.services.Configuration;

public class ConfigurationApp
{
    private String       android;
    private String       icon;
    private String       label;

    public String getAndroid()
    {
        return android;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public String toString()
    {
        return "ConfigurationApp{" +
                "android='" + android + '\'' +
                ", icon='" + icon + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
