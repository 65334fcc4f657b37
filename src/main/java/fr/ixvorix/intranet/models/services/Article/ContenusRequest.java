package fr.ixvorix.intranet.models.services.Article;

import fr.ixvorix.intranet.models.services.GsonRequestObject;

/**
 * Request for the articles of one content type; arg1 stays null until setArg1 is called.
 */
public class ContenusRequest extends GsonRequestObject
{
    /**
     * Id of the content type whose articles are requested.
     */
    private String arg1;

    /**
     * Always sent as "android"; it is fixed at construction and has no setter.
     */
    private final String arg2;

    public ContenusRequest()
    {
        arg2 = "android";
    }

    public void setArg1(String arg1)
    {
        this.arg1 = arg1;
    }
}
