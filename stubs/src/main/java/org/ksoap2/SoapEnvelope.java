// Stand-in for the ksoap2 library: the SOAP version constant (only SOAP 1.1 is spoken here).
package org.ksoap2;

/**
 * Enveloppe SOAP : seule la version 1.1 est prise en charge.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    /** Espace de noms de l'enveloppe SOAP 1.1. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public SoapEnvelope(int version) {
        // ksoap2 also accepts VER10 and VER12.
        if (version != VER11) {
            throw new IllegalArgumentException("Seul SOAP 1.1 est pris en charge : " + version);
        }
    }
}
