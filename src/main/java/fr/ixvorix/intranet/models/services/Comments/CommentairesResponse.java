/*
 * Gson target whose atgResponse holds a PaginatedComment: a comment list together with its
 * pagination data.
 */
package fr.ixvorix.intranet.models.services.Comments;

public class CommentairesResponse
{

    private PaginatedComment atgResponse;

    public PaginatedComment getAtgResponse()
    {
        return atgResponse;
    }

    @Override
    public String toString()
    {
        return "CommentairesResponse{" +
                "atgResponse=" + atgResponse +
                '}';
    }
}
