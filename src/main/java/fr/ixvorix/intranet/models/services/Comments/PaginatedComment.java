/*
 * Pairs a Commentaires list with the Pagination that describes it. Gson fills both from the
 * commentaires and pagination keys, while the setters allow one to be built by hand. Each getter
 * returns null when its part was never set or was absent from the reply.
 */
package fr.ixvorix.intranet.models.services.Comments;

import fr.ixvorix.intranet.models.Commentaires;
import fr.ixvorix.intranet.models.Pagination;

public class PaginatedComment
{
    private Commentaires commentaires;
    private Pagination   pagination;

    public void setCommentaires(Commentaires p_commentaires)
    {
        this.commentaires = p_commentaires;
    }

    public void setPagination(Pagination p_pagination)
    {
        this.pagination = p_pagination;
    }

    public Commentaires getCommentaires()
    {
        return commentaires;
    }

    public Pagination getPagination()
    {
        return pagination;
    }

    @Override
    public String toString()
    {
        return "PaginatedComment{" +
                "commentaires=" + commentaires +
                ", pagination=" + pagination +
                '}';
    }
}
