/*
 * Gson target whose atgResponse field holds one Collaborateur. The field name must match the JSON
 * key for Gson to fill it, and no setter exists.
 */
package fr.ixvorix.intranet.models.services.Annuaire;

import fr.ixvorix.intranet.models.Collaborateur;

public class GetPersonDetailResponse
{
    private Collaborateur atgResponse;

    public Collaborateur getAtgResponse()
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
