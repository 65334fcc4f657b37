package fr.ixvorix.intranet.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.ixvorix.intranet.R;

/**
 * 
 * Permet de simplifier la gestion de l'affichage d'une image choisie ou photographiee.
 * Sans photo, seul le contour est affiche et le crayon pour indiquer de modifier.
 * Dès qu'une photo a ete ajoute, elle est affichee et le contour + l'apn est maintenant enleve.
 * 
 * 
 */
public class PhotoButton extends FrameLayout {

    // Etats pour le cycle de vie du composant
    /**
     * Constante representant l'etat: Ajouter une photo
     */
    public final static int STATE_ADD = 0;
    /**
     * Constante representant l'etat: retirer une photo
     */
    public final static int STATE_PHOTO = 1;

    /**
     * Bouton qui permet d'effacer la photo
     */
    public ImageView mDeleteView;
    /**
     * Bouton qui permet d'ajouter une photo
     */
    public ImageView mAddView;
    /**
     * Photo choisie
     */
    public ImageView mPhotoView;
    /**
     * Fond du composant
     */
    public View mBackgroundView;
    /**
     * Etat courant du composant.
     * Cycle de vie du composant
     */
    private int mCurrentState = STATE_ADD;

    /**
     * Precise si la photo est petite ou grosse
     * Attention, ne peut pas etre modifie apres instantiation
     */
    private boolean mIsSmallPhoto;

    private Bitmap mBitmap;

    /** Taille de l'image qui est stocke */
    private long bitmapSize = -1;

    /** id unique pour une photo */
    private long uniqueId;

    /** indice de la view */
    private int indiceView;

    public PhotoButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * The flag is set before init because init reads it to pick the size and margins; it cannot
     * change afterwards.
     */
    public PhotoButton(Context context, boolean isSmallPhoto) {
        super(context);
        mIsSmallPhoto = isSmallPhoto;
        init(context);
    }

    public PhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.photo_style);
        // A missing attribute means a small photo.
        mIsSmallPhoto = a.getBoolean(R.styleable.photo_style_small_photo, true);
        a.recycle();
        init(context);
    }

    public PhotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.photo_style, defStyle, 0);
        mIsSmallPhoto = a.getBoolean(R.styleable.photo_style_small_photo, true);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false and then added, so the child keeps its own layout
        // params.
        View v = LayoutInflater.from(context).inflate(R.layout.component_photo_button, this, false);
        addView(v);
        mBackgroundView = v.findViewById(R.id.component_photo_background);
        mPhotoView = (ImageView) v.findViewById(R.id.component_photo);
        mDeleteView = (ImageView) v.findViewById(R.id.component_photo_delete);
        mAddView = (ImageView) v.findViewById(R.id.component_photo_add);
        // Choix taille de la photo
        int size = 0;
        if (mIsSmallPhoto) {
            size = getResources().getDimensionPixelSize(R.dimen.photo_size_small);
        }
        else {
            size = getResources().getDimensionPixelSize(R.dimen.photo_size_big);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        // The frame margin is 5 dp for small photos and 6 dp for big ones, turned into pixels; at
        // density 2.0 that is 10 or 12 px.
        float stroke = mIsSmallPhoto ? 5.f : 6.f;
        int strokeInt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stroke, getResources().getDisplayMetrics());
        lp.setMargins(strokeInt, strokeInt, strokeInt, strokeInt);
        mBackgroundView.setLayoutParams(lp);
        // Background and photo share one LayoutParams object, so both always have the same size
        // and margins.
        mPhotoView.setLayoutParams(lp);
    }

    /**
     * Etat courant du composant.
     * Cycle de vie du composant
     * 
     * @return STATE
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Add bitmap to the component.
     * 
     * @param b
     */
    public void setBitmap(Bitmap b) {
        mBitmap = b;
        // Any new bitmap, null included, resets the stored size to -1 meaning unknown; callers set
        // the real size afterwards.
        bitmapSize = -1;
        if (b != null) {
            // The state only moves to STATE_PHOTO on a non-null bitmap; passing null neither
            // clears the displayed image nor returns to STATE_ADD.
            if (mCurrentState == STATE_ADD) {
                switchCurrentState();
            }
            mPhotoView.setImageBitmap(mBitmap);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Permet de changer d'état entre les deux existants
     */
    public void switchCurrentState() {
        // Each switch flips between the two states and their visibilities; calling it twice
        // restores the start state.
        switch (mCurrentState) {
            case STATE_ADD:
                mCurrentState = STATE_PHOTO;
                mBackgroundView.setVisibility(View.INVISIBLE);
                mAddView.setVisibility(View.INVISIBLE);
                mDeleteView.setVisibility(View.VISIBLE);
                mPhotoView.setVisibility(View.VISIBLE);
                break;
            case STATE_PHOTO:
                mCurrentState = STATE_ADD;
                mBackgroundView.setVisibility(View.VISIBLE);
                mAddView.setVisibility(View.VISIBLE);
                mDeleteView.setVisibility(View.INVISIBLE);
                mPhotoView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Retourne si la photo est une grande ou petite.
     * Utilise pour etre sur d'observer les bonnes dimensions.
     * 
     * @return true si petite.
     */
    public boolean isSmallPhoto() {
        return mIsSmallPhoto;
    }

    /**
     * Permet d'activer / désactiver le composant.
     * 
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // On active le cadre avec l'apn
        mAddView.setEnabled(enabled);
        // On modifie l'etat quelque soit la situation.
        super.setEnabled(enabled);
    }

    /**
     * Setter pour la supression d'une image
     * 
     * Deprecated, Use setDeleteAction(PhotoButton.OnDeleteListener listener)
     * 
     * @param listener
     *            listener a appeler
     */
    @Deprecated
    public void setDeleteAction(final View.OnClickListener listener) {
        mDeleteView.setOnClickListener(listener);
    }

    public void setDeleteAction(final OnDeleteListener listener) {
        // The listener receives this PhotoButton so one listener can serve several buttons; a null
        // listener makes the click do nothing.
        mDeleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnDeleteClick(PhotoButton.this);
                }
            }
        });

    }

    public static interface OnDeleteListener {
        public void OnDeleteClick(PhotoButton v);
    }

    /**
     * @return the uniqueId
     */
    public long getUniqueId() {
        return uniqueId;
    }

    /**
     * @param uniqueId
     *            the uniqueId to set
     */
    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Recupere la taille de l'image stocke en memory en octet
     * 
     * @return la taille de l'image, -1 si non utilise
     */
    public long getBitmapSize() {
        return bitmapSize;
    }

    /**
     * Size in bytes of the stored image; must be called after setBitmap, which resets it to -1.
     */
    public void setBitmapSize(long size) {
        bitmapSize = size;
    }

    /**
     * Getter sur l'indice de l'image
     * 
     * @return indice de la photo a ajouter
     */
    public int getIndiceView() {
        return indiceView;
    }

    /**
     * Setter pour l'indice de la photo
     * 
     * @param indiceView
     *            indice a utiliser
     */
    public void setIndiceView(int indiceView) {
        this.indiceView = indiceView;
    }

}
