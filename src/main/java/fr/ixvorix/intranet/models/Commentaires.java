/*
 * Commentaires is a list of comments that are saved together under one article.
 */
package fr.ixvorix.intranet.models;

import android.util.Log;

import java.util.ArrayList;

public class Commentaires extends ArrayList<Comment> {

    private static final String TAG = "Commentaires";

    public void save(int idArticle) {
        for(Comment c : this) {
            if(c != null) {
                // The author is saved first, so the comment's userId can be copied from its dicid
                // before the comment row is written. Null comments are skipped.
                if(c.getUser() != null) {
                    c.getUser().save();
                    Log.d(TAG, "Saved User " + c.getUser());
                    c.setUserId(c.getUser().getDicid());
                }
                c.setIdArticle(idArticle);
                c.save();
                Log.d(TAG, "Saved Comment " + c.getUser());
            }
        }
    }

}
