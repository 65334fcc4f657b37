/*
 * Gson deserializer that turns a JSON array of strings into a CollaborateurEmails holding only the
 * first element. It stores an empty string when the array has no elements. GsonRequest registers
 * it for every response it parses.
 */
package fr.ixvorix.intranet.utils.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CollaborateurEmailsDeserialize implements JsonDeserializer<CollaborateurEmails> {
    @Override
    public CollaborateurEmails deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String mail = "";

        // A value that is not an array makes getAsJsonArray throw IllegalStateException.
        if (json.getAsJsonArray() != null && json.getAsJsonArray().size()>0) {
            mail =json.getAsJsonArray().get(0).getAsString();
        }
        CollaborateurEmails emails = new CollaborateurEmails();
        emails.setEmail(mail);
        return emails;
    }
}
