/*
 * Gson serializer that writes a Collaborateur as a JSON object in the reverse shape of
 * CollaborateurEmailsDeserialize, with emails as a one-element array. dicid, emails, firstName and
 * lastName are always written; department, pictureUrl, mailBox, phone and pop only when non-null.
 * Keys appear in insertion order.
 */
package fr.ixvorix.intranet.utils.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.ixvorix.intranet.models.Collaborateur;

import java.lang.reflect.Type;

public class CollaborateurSerializer implements JsonSerializer<Collaborateur> {

    @Override
    public JsonElement serialize(Collaborateur src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject object = new JsonObject();

        JsonArray array = new JsonArray();
        // getEmails must return non-null here, or this line throws.
        array.add(src.getEmails().getEmail());

        if (src.getDepartment() != null) {
            object.add("department", new JsonPrimitive(src.getDepartment()));
        }
        // JsonPrimitive rejects null, so these unconditional fields need non-null values.
        object.add("dicid", new JsonPrimitive(src.getDicId()));
        object.add("emails",array);
        object.add("firstName", new JsonPrimitive(src.getFirstName()));
        object.add("lastName", new JsonPrimitive(src.getLastName()));
        if (src.getPictureUrl() != null) {
            object.add("pictureUrl", new JsonPrimitive(src.getPictureUrl()));
        }
        if (src.getMailBox() != null) {
            object.add("mailBox", new JsonPrimitive(src.getMailBox()));
        }
        if (src.getPhone() != null) {
            object.add("phone", new JsonPrimitive(src.getPhone()));
        }

        if (src.getPop() != null) {
            object.add("pop", new JsonPrimitive(src.getPop()));
        }
        return object;
    }
}
