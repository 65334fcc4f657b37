/*
 * Shows a full-screen translucent dialog where the connected user writes a comment and, only for
 * the "azstore" feature, picks a star rating. The user's picture is shown when a URL exists.
 * setFeature must be called before the dialog is built, because onCreateDialog reads mFeature once
 * to decide whether the rating bar is shown. Results go to the host activity when it implements
 * OnRatingDialogAction: OK sends OnSubmit and then dismisses, and each dismissal (cancel, back or
 * an outside touch) ends in OnDismiss.
 */
package fr.ixvorix.intranet.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.IntranetApplication;
import fr.ixvorix.intranet.R;

public class RatingDialogFragment extends DialogFragment {

    /**
     * Read only inside onCreateDialog, so a call made after the dialog is built has no effect on
     * it.
     */
    public void setFeature(String feature) {
        mFeature = feature;
    }

    private String mFeature;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent, no-title theme lets the dimmed background set further down show through
        // around the content.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);

        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
        ImageView picto = (ImageView) view.findViewById(R.id.picto);
        final EditText comment = (EditText) view.findViewById(R.id.comment);
        View cancel_button = view.findViewById(R.id.cancel_button);
        View ok_button = view.findViewById(R.id.ok_button);

        // Picasso loads only a non-null, non-empty URL; otherwise the layout's own image stays in
        // place.
        if(IntranetApplication.getInstance().getConnectedUser().getPictureUrl()!=null &&
                !IntranetApplication.getInstance().getConnectedUser().getPictureUrl().equalsIgnoreCase("")) {
            Picasso.with(getContext())
                    .load(IntranetApplication.getInstance().getConnectedUser().getPictureUrl())
                    .into(picto);
        }

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The comparison is made on the literal, so a null feature also hides the rating bar
        // instead of throwing.
        if (!"azstore".equalsIgnoreCase(mFeature)) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (Double.compare(ratingBar.getRating(), 0)) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case -1:
                            break;
                    }
                }
            });
        }
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is only hidden, never removed, so getProgress still yields a value even
                // when the feature isn't "azstore".
                if (getActivity() instanceof OnRatingDialogAction)
                    ((OnRatingDialogAction) getActivity()).OnSubmit(ratingBar.getProgress(), comment.getEditableText().toString());

                // Dismissing here also runs onDismiss, so a submit is always followed by OnDismiss
                // on the same activity.
                dialog.dismiss();
            }
        });

        // Opaque black with an alpha of 130 out of 255, about 51% opacity, dims the screen behind
        // the dialog.
        Drawable colorDrawable = new ColorDrawable(0xFF000000);
        colorDrawable.setAlpha(130);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.getWindow().setContentView(view);
        // Giving the comment focus together with SOFT_INPUT_STATE_VISIBLE asks for the keyboard to
        // open as soon as the dialog appears.
        comment.requestFocus();


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        // An outside touch dismisses the dialog and therefore also reaches OnDismiss.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The instanceof check means a host that doesn't implement the interface gets no
        // callbacks, and nothing fails.
        if (getActivity() instanceof OnRatingDialogAction)
            ((OnRatingDialogAction) getActivity()).OnDismiss();
    }


    /**
     * Callbacks for the host activity: OnSubmit gets the rating bar's progress and the comment
     * text, and OnDismiss follows every close.
     */
    public interface OnRatingDialogAction {
        void OnSubmit(int rating, String comment);

        void OnDismiss();
    }
}
