package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerAdjust extends ViewPager
{

    /**
     * Constructeur.
     * 
     * @param context
     *            le context.
     */
    public ViewPagerAdjust(Context context)
    {
        super(context);
    }

    /**
     * Permet de ne pas gerer les evenements quand on est arrive a un bout du ViewPager.
     * Interdit donc l'affichage d'une autre card.
     * 
     * @param context
     *            le context
     * @param attrs
     *            les attributs
     */
    public ViewPagerAdjust(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On verifie que l'on peut scroller a droite ou a gauche
        // Si on ne peut pas, on empeche.
        if ((canScrollHorizontally(1) == false) && (canScrollHorizontally(-1) == false)) {
            return false;
        }
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On verifie que l'on peut scroller a droite ou a gauche
        // Si on ne peut pas, on empeche.
        if ((canScrollHorizontally(1) == false) && (canScrollHorizontally(-1) == false)) {
            return false;
        }
        else {
            return super.onTouchEvent(ev);
        }
    }

}
