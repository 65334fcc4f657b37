/*
 * Gson target wrapping an Articles value under the atgResponse key. It is filled only by
 * deserialization, because no setter exists.
 */
package fr.ixvorix.intranet.models.services.Article;

import fr.ixvorix.intranet.models.Articles;

public class ContenusResponse
{

    private Articles atgResponse;

    public Articles getAtgResponse()
    {
        return atgResponse;
    }

    @Override
    public String toString()
    {
        return "ContenusResponse{" +
                "atgResponse=" + atgResponse +
                '}';
    }


}
