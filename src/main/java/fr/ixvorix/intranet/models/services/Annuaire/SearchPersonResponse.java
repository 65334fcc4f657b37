/*
 * Gson target whose atgResponse holds a Collaborateurs value. getAtgResponse returns null when the
 * reply lacks that key.
 */
package fr.ixvorix.intranet.models.services.Annuaire;

import fr.ixvorix.intranet.models.Collaborateurs;

public class SearchPersonResponse
{
    private Collaborateurs atgResponse;

    public Collaborateurs getAtgResponse()
    {
        return atgResponse;
    }

    @Override
    public String toString()
    {
        return "SearchPersonResponse{" +
                "atgResponse=" + atgResponse +
                '}';
    }
}
