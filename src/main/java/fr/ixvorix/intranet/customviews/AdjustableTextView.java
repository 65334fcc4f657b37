package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.models.object.FontSize;

/**
 * Text View pouvant s'adapter à la taille de la police configuree dans l'application
 * 
 */
public class AdjustableTextView extends TextView {

    // grandeur de la police original, recuperer dans le constructeur
    public float initialeSize;

    public AdjustableTextView(Context context) {
        super(context);
        // On prend la vrai taille de la police
        initialeSize = getTextSize();
    }

    public AdjustableTextView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        // On prend la vrai taille de la police
        initialeSize = getTextSize();
    }

    public AdjustableTextView(Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // On prend la vrai taille de la police
        initialeSize = getTextSize();
    }
    public AdjustableTextView(
    Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
            ) {
                super(context, attrs, defStyleAttr, defStyleRes);
                // On prend la vrai taille de la police
                initialeSize = getTextSize();    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The size is recomputed on every draw, so a change of the font setting shows up at the
        // next redraw without rebuilding the view.
        calculateFontSize();
        super.onDraw(canvas);
    }

    /**
     * Change la taille de la police selon ce qui est configure dans les settings
     * de l'application
     */
    private void calculateFontSize() {
        // The application singleton is unavailable in the layout editor, so edit mode keeps the
        // XML size.
        if (!isInEditMode()) {
            // Déterminer la taille de la police a utiliser.
            FontSize configuredFont = IntranetApplication.getInstance().getFontSize();
            float scale = 1.0f;
            // SMALL and any other value fall to the default scale of 1.0.
            switch (configuredFont) {
                case MEDIUM:
                    scale = 1.5f;
                    break;
                case LARGE:
                    scale = 1.7f;
                    break;
                case VERYLARGE:
                    scale = 2.0f;
                    break;
                default:
                    break;

            }
            // The base size is kept in pixels, so COMPLEX_UNIT_PX avoids applying density twice.
            // Example: an initial 30 px with LARGE becomes 30 * 1.7 = 51 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, initialeSize * scale);
        }
    }

}
