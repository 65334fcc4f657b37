// Stand-in for the ksoap2 library: writes the SOAP 1.1 request and reads the answer's value.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Enveloppe SOAP 1.1 : la requête à envoyer (setOutputSoapObject) et la valeur reçue (getResponse).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private SoapObject request;
    private SoapPrimitive response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /**
     * @return la valeur du premier élément fils de la réponse, ou null avant tout appel
     */
    public Object getResponse() {
        // Always a SoapPrimitive holding text here; ksoap2 can also give a SoapObject for a
        // structured value.
        return response;
    }

    /**
     * Écrit l'enveloppe : élément de la méthode qualifié par son espace de noms, une balise fille
     * par propriété, valeurs échappées.
     */
    public byte[] write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append("<n0:").append(request.name).append(" xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            // No xsi:type attributes are written, unlike ksoap2 by default.
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
               .append("</").append(property[0]).append('>');
        }
        xml.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Lit la réponse : le texte du premier fils du premier élément du Body.
     *
     * @throws IOException sur une SOAP Fault (faultcode : faultstring) ou une réponse illisible
     */
    public void parseResponse(InputStream in) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Réponse SOAP illisible : " + e.getMessage(), e);
        }
        Element body = child(envelope, ENV, "Body");
        Element answer = body == null ? null : firstChild(body);
        if (answer == null) {
            throw new IOException("Réponse SOAP sans Body");
        }
        if (ENV.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
            // A plain IOException here; ksoap2 reports a fault as SoapFault.
            throw new IOException("SOAP Fault " + text(child(answer, null, "faultcode")) + " : "
                    + text(child(answer, null, "faultstring")));
        }
        Element value = firstChild(answer);
        if (value == null) {
            throw new IOException("Réponse SOAP sans valeur : " + answer.getLocalName());
        }
        response = new SoapPrimitive(value.getTextContent());
    }

    private static Element firstChild(Element parent) {
        return child(parent, null, null);
    }

    /** Premier élément fils ayant ce nom local et cet espace de noms (null : n'importe lequel). */
    private static Element child(Element parent, String namespace, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element
                    && (localName == null || localName.equals(n.getLocalName()))
                    && (namespace == null || namespace.equals(n.getNamespaceURI()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
