/*
 * Base class for request bodies. toJson serializes the runtime subclass's fields through a new
 * Gson instance on each call.
 */
package fr.ixvorix.intranet.models.services;

import com.google.gson.Gson;

public class GsonRequestObject
{
    public String toJson()
    {
        return new Gson().toJson(this);
    }
}
