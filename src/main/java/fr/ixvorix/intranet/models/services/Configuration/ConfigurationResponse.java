/*
 * Gson target wrapping the ConfigurationList under atgResponse. Callers reach the application,
 * menu and URL list data through getAtgResponse.
 */
package fr.ixvorix.intranet.models.services.Configuration;

public class ConfigurationResponse
{
    private ConfigurationList atgResponse;

    public ConfigurationList getAtgResponse()
    {
        return atgResponse;
    }

    @Override
    public String toString()
    {
        return "ConfigurationResponse{" +
                "atgResponse=" + atgResponse +
                '}';
    }
}
