/*
 * Empty marker type with no fields, so an instance carries no data beyond its class.
 */
package fr.ixvorix.intranet.models.events;

public class DisconnectEvent
{
    public DisconnectEvent()
    {
    }
}
