/*
 * Configuration request with one argument, arg1, fixed to "tc2-mobile" in the constructor and
 * serialized by toJson.
 */
package fr.ixvorix.intranet.models.services.Configuration;

import fr.ixvorix.intranet.models.services.GsonRequestObject;

public class ConfigurationRequest extends GsonRequestObject
{
    private final String       arg1;

    public ConfigurationRequest()
    {
        arg1 = "tc2-mobile";
    }
}
