/*
 * Request to post a comment. Its four setters fill positional fields out of name order: arg1 holds
 * the comment text, arg2 the article id, arg3 the dicid and arg4 the note.
 */
package fr.ixvorix.intranet.models.services.Comments;

import fr.ixvorix.intranet.models.services.GsonRequestObject;

public class SaveCommentaireRequest extends GsonRequestObject
{
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;

    public void setIdArticle(String p_idArticle)
    {
        this.arg2 = p_idArticle;
    }

    public void setCommentaire(String p_commentaire)
    {
        this.arg1 = p_commentaire;
    }

    public void setDicid(String p_dicid)
    {
        this.arg3 = p_dicid;
    }

    public void setNote(String p_note)
    {
        this.arg4 = p_note;
    }


    /**
     * Labels each field by its setter name, so IdArticle is printed first even though it is arg2.
     */
    @Override
    public String toString()
    {
        return "SaveCommentaireRequest{" +
                "IdArticle='" + arg2 + '\'' +
                ", Commentaire='" + arg1 + '\'' +
                ", Dicid='" + arg3 + '\'' +
                ", note='" + arg4 + '\'' +
                '}';
    }
}
