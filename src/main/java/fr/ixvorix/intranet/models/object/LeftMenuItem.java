/*
 * Holds the two text lines of a menu entry. Each setter returns this, so an item can be built in
 * one chained expression.
 */
package fr.ixvorix.intranet.models.object;

public class LeftMenuItem
{
    private String mainString;
    private String secondString;

    public LeftMenuItem setMainString(String mainString)
    {
        this.mainString = mainString;
        return this;
    }

    public LeftMenuItem setSecondString(String secondString)
    {
        this.secondString = secondString;
        return this;
    }

    public String getMainString()
    {
        return mainString;
    }

    public String getSecondString()
    {
        return secondString;
    }
}
