/*
 * A RelativeLayout that inflates a layout holding one image and spins that image with a rotation
 * animation as soon as it is built. Both constructors go through init. In edit mode (layout
 * preview), init skips inflation, so mImageViewProgressBar stays null there and the start and stop
 * methods cannot be used.
 */
package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.ixvorix.intranet.R;

/**
 * Spanner/ProgressBar/... affichant que le triangle rotatif.
 * 
 */
public class AllianzSimpleLoadingView extends RelativeLayout {

    /**
     * Because inflate is called with this as root and attaches to it, the returned view is this
     * layout itself.
     */
    private View mView;

    ImageView mImageViewProgressBar;

    public AllianzSimpleLoadingView(Context context) {
        super(context);
        init(context);
    }


    public AllianzSimpleLoadingView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
    
    private void init(Context context){
        if (!this.isInEditMode()) {

            // Récupération de la vue
            LayoutInflater inflater  = LayoutInflater.from(context);
            mView = inflater.inflate(R.layout.view_loading_simple,this);
            mImageViewProgressBar = (ImageView)mView.findViewById(R.id.imageViewProgressBar);

            // Rotation starts immediately, so the spinner turns with no call from its owner.
            // stopRotationProgressBar halts it.
            startRotationProgressBar(context);
        }
    }


        /**
         * Arrête la rotation du triangle sur le spanner
         */
        public void stopRotationProgressBar() {
            // clearAnimation drops the running animation. startRotationProgressBar loads a fresh
            // one, so the two can be alternated.
            mImageViewProgressBar.clearAnimation();
        }

        /**
         * Démarrer la rotation du triangle
         * 
         * @param context
         */
        public void startRotationProgressBar(Context context) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_picture);
            // Hardware layers exist only from API 11 (Honeycomb), so the check skips setLayerType
            // on older devices. With the layer, each frame of the rotation can be drawn from a
            // cached texture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mImageViewProgressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            mImageViewProgressBar.startAnimation(animation);
        }

}
