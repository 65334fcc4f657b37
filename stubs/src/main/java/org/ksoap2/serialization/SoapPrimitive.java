// Stand-in for the ksoap2 library: a simple value read from a SOAP answer.
package org.ksoap2.serialization;

/**
 * Valeur simple d'une réponse SOAP ; toString() donne le texte de l'élément.
 */
public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
