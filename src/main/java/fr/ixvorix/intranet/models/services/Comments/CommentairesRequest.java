/*
 * Request for a page of comments. Named setters fill positional fields: arg1 holds the article id,
 * arg2 the limit and arg3 the page.
 */
package fr.ixvorix.intranet.models.services.Comments;

import com.google.gson.annotations.SerializedName;

import fr.ixvorix.intranet.models.services.GsonRequestObject;

public class CommentairesRequest extends GsonRequestObject
{

    private  String         arg1;

    private  String         arg2;

    private  String        arg3;

    @SerializedName("atg-rest-depth") private String depth = "3";

    public void setIdArticle(String p_idArticle)
    {
        this.arg1 = p_idArticle;
    }

    public void setLimit(String p_limit)
    {
        this.arg2 = p_limit;
    }

    public void setPage(String p_page)
    {
        this.arg3 = p_page;
    }

    /**
     * Prints the positional fields under their setter names, so log output shows what each argN
     * means.
     */
    @Override
    public String toString()
    {
        return "CommentairesRequest{" +
                "IdArticle='" + arg1 + '\'' +
                ", Limit='" + arg2 + '\'' +
                ", Page='" + arg3 + '\'' +
                ", depth='" + depth + '\'' +
                '}';
    }
}
