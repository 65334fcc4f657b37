/*
 * Gson target for one configuration entry whose id and ordre arrive as strings. getId and
 * compareTo parse them with Integer.parseInt, which throws NumberFormatException for text that is
 * not an integer.
 */
package fr.ixvorix.intranet.models.services.Configuration;

public class ConfigurationModel implements Comparable
{
    private String color;
    private String id;
    private String label;
    private String ordre;

    public String getColor()
    {
        return color;
    }

    public int getId()
    {
        return Integer.parseInt(id);
    }

    public String getLabel()
    {
        return label;
    }

    public String getOrdre()
    {
        return ordre;
    }

    @Override
    public String toString()
    {
        return "ConfigurationModel{" +
                "color='" + color + '\'' +
                ", id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", ordre='" + ordre + '\'' +
                '}';
    }

    /**
     * Compares ordre numerically, so "10" sorts after "9", where string order would put it first.
     * Comparing with an object that is not a ConfigurationModel returns 0.
     */
    @Override
    public int compareTo(Object another)
    {
        if (another instanceof ConfigurationModel)
        {
            return Double.compare(Integer.parseInt(ordre), Integer.parseInt(((ConfigurationModel) another).getOrdre()));
        }

        return 0;
    }
}
