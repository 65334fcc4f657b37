package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * EditText qui implémente une solution pour traiter les actions executees lors du click sur le bouton entrer de l'imeOptions.
 * "setImeOptions removes IME_FLAG_NO_ENTER_ACTION flag".
 */
public class ActionEditText extends EditText
{

    /**
     * @param context
     *            le context
     */
    public ActionEditText(final Context context)
    {
        super(context);
    }

    /**
     * @param context
     *            le context
     * @param attrs
     *            les attributs
     */
    public ActionEditText(final Context context,
            final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @param context
     *            le contexte
     * @param attrs
     *            les attributs
     * @param defStyle
     *            le style
     */
    public ActionEditText(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.TextView#onCreateInputConnection(android.view.inputmethod.EditorInfo )
     */
    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs)
    {
        // Super must run first because it writes imeOptions; clearing the flag before this call
        // would be overwritten.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Clearing IME_FLAG_NO_ENTER_ACTION after super has filled outAttrs makes the keyboard
        // show the configured action key instead of a plain new line, even for multi-line fields.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
