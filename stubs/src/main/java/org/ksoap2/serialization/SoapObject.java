// Stand-in for the ksoap2 library: the called method, its namespace and its properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Méthode appelée : espace de noms, nom et propriétés (dans l'ordre d'ajout).
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Stored as text; ksoap2 keeps the object.
        properties.add(new String[]{name, String.valueOf(value)});
        return this;
    }
}
