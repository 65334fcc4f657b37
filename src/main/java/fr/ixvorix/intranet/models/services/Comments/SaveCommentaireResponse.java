/*
 * Gson target for the reply to saving a comment. atgResponse wraps a SaveCommentaireObject whose
 * only content is a Ranking.
 */
package fr.ixvorix.intranet.models.services.Comments;

import fr.ixvorix.intranet.models.Ranking;

public class SaveCommentaireResponse
{

    private SaveCommentaireObject atgResponse;

    public SaveCommentaireObject getAtgResponse()
    {
        return atgResponse;
    }

    @Override
    public String toString()
    {
        return "SaveCommentaireResponse{" +
                "atgResponse=" + atgResponse +
                '}';
    }

    /**
     * Declared static so Gson can create it without an enclosing SaveCommentaireResponse instance.
     */
    public static class SaveCommentaireObject
    {
        private Ranking ranking;

        public Ranking getRanking()
        {
            return ranking;
        }

        @Override
        public String toString()
        {
            return "SaveCommentaireObject{" +
                    "ranking=" + ranking +
                    '}';
        }
    }
}
