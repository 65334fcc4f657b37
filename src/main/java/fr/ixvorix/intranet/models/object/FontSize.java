/*
 * Maps stored integer codes 0 to 3 onto text size levels.
 */
package fr.ixvorix.intranet.models.object;

public enum FontSize
{
    NORMAL(0), MEDIUM(1), LARGE(2), VERYLARGE(3);

    int value;

    private FontSize(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    /**
     * Returns the constant whose value equals i. Any other number, e.g. -1 or 4, falls back to
     * NORMAL.
     */
    public static FontSize fromInt(int i)
    {
        for (FontSize fontSize : FontSize.values())
        {
            if (fontSize.getValue() == i)
            {
                return fontSize;
            }
        }

        return FontSize.NORMAL;
    }
}
