/*
 * Shows cursor-backed comments in a RecyclerView: author name and photo, comment text and a
 * formatted update date. Each row becomes a Comment through fromCursorRow, and its author is read
 * from the database on every bind. Tapping the photo of a stored author posts a person-detail
 * request by dic id. The response is saved as synchronized, then the directory detail activity
 * opens for that dic id with a COMMENT extra. Comments with no stored author hide the name and
 * have no photo action.
 */
package fr.ixvorix.intranet.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import fr.ixvorix.intranet.R;
import fr.ixvorix.intranet.activities.annuaire.DetailAnnuaireActivity;
import fr.ixvorix.intranet.models.Collaborateur;
import fr.ixvorix.intranet.models.Comment;
import fr.ixvorix.intranet.models.CommentUser;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailRequest;
import fr.ixvorix.intranet.models.services.Annuaire.GetPersonDetailResponse;
import fr.ixvorix.intranet.utils.common.DateUtils;
import fr.ixvorix.intranet.utils.network.GsonRequest;
import fr.ixvorix.intranet.utils.network.RequestManager;

import java.text.ParseException;

public class CommentaireAdapter extends RecyclerViewCursorAdapter<Comment, CommentaireAdapter.ViewHolder> {
    private final Picasso picasso;
    /**
     * Used to queue the detail request and to start the detail activity from its callback.
     */
    private Context mContext;

    public CommentaireAdapter(@NonNull Class<Comment> itemClass, @Nullable Cursor cursor, Context context) {
        super(itemClass, cursor);
        picasso = Picasso.with(context);
        this.mContext = context;
    }

    @Override
    public CommentaireAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the item's layout params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentaireAdapter.ViewHolder vh, int pos) {
        final Comment comment = getItem(pos);

        // The placeholder shows first and is replaced only when the author has a non-empty photo
        // url.
        vh.picto.setImageResource(R.drawable.picto_inconnu);

        // Database read for the comment's author; null when none is stored.
        final CommentUser user = comment.getUserFromDB();

        if (user != null) {
            if (user.getPictureUrl() != null && !user.getPictureUrl().equalsIgnoreCase("")) {
                picasso.load(user.getPictureUrl()).into(vh.picto);
            }

            vh.mainTitle.setText(user.getNom());
            vh.mainTitle.setVisibility(View.VISIBLE);

            vh.picto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetPersonDetailRequest request = new GetPersonDetailRequest();
                    // The request is keyed by the author's dic id.
                    request.setArg1(user.getDicid());

                    GsonRequest<GetPersonDetailResponse> req = new GsonRequest<>(Request.Method.POST,
                            "https://intranet-mobile.example/c01/tc/v01/sync/azlive/person/details",
                            GetPersonDetailResponse.class, null, request,

                            new Response.Listener<GetPersonDetailResponse>() {
                                @Override
                                public void onResponse(GetPersonDetailResponse response) {
                                    // The detail is stored as synchronized before the activity
                                    // starts, which gets only the dic id and so has to find the
                                    // row locally. It replaces the stored row, so it takes that
                                    // row's favourite flag first.
                                    Collaborateur collaborateur = response.getAtgResponse();
                                    collaborateur.keepStoredFavoris();

                                    collaborateur.setSynchronized(true);
                                    collaborateur.save();

                                    Intent intent = new Intent(mContext, DetailAnnuaireActivity.class);

                                    // Only the dic id travels in the intent, along with a COMMENT
                                    // extra set to true.
                                    intent.putExtra(DetailAnnuaireActivity.EXTRA_COLLAB, collaborateur.getDicId());
                                    intent.putExtra("COMMENT", true);

                                    mContext.startActivity(intent);
                                }
                            }, null, "collaborateur");

                    // Each tap queues its own request.
                    RequestManager.getInstance(mContext).addToRequestQueue(req);
                }
            });
        } else {
            // Clearing the listener keeps a recycled holder from opening the previous row's
            // author.
            vh.mainTitle.setVisibility(View.GONE);
            vh.picto.setOnClickListener(null);
        }



        vh.secondTitle.setText(comment.getCommentaire());

        // The date shows its month name. When the stored date fails to parse, the date view is
        // hidden instead of keeping a previous row's text.
        try {
            String date = DateUtils.getDateWithMonthName(comment.getMajSimpleDate());
            vh.commentDate.setText(date);
            vh.commentDate.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
            vh.commentDate.setVisibility(View.GONE);
        }

    }

    @Override
    Comment fromCursorRow(Cursor c) {
        return Comment.fromCursor(c);
    }

    /**
     * Holds the four views, looked up once per inflated item.
     */
    class ViewHolder extends RecyclerViewCursorAdapter.ViewHolder {
        TextView mainTitle;
        TextView secondTitle;
        TextView commentDate;
        ImageView picto;

        public ViewHolder(View view) {
            super(view);

            mainTitle = (TextView) view.findViewById(R.id.main_title);
            secondTitle = (TextView) view.findViewById(R.id.second_title);
            commentDate = (TextView) view.findViewById(R.id.comment_date);
            picto = (ImageView) view.findViewById(R.id.picto);
        }
    }
}
