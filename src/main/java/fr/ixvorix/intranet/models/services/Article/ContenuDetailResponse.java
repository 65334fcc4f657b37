/*
 * Gson target wrapping a single Article under the atgResponse key. It has no setter, so only
 * deserialization fills it.
 */
package fr.ixvorix.intranet.models.services.Article;

import fr.ixvorix.intranet.models.Article;

public class ContenuDetailResponse
{
    private Article atgResponse;

    public Article getAtgResponse()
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
