/*
 * Request body with one field, arg1, which the inherited toJson writes out.
 */
package fr.ixvorix.intranet.models.services.Annuaire;

import fr.ixvorix.intranet.models.services.GsonRequestObject;

public class SearchPersonRequest extends GsonRequestObject
{
    private String arg1;

    public void setArg1(String arg1)
    {
        this.arg1 = arg1;
    }
}
