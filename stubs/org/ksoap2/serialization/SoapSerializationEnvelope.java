package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (the library is not served by the
 * registry). It writes the outgoing SoapObject as a SOAP 1.1 envelope, the version (110) the app
 * asks for, with the properties unqualified in the method's namespace as .NET services read them,
 * and reads the answer: getResponse() gives the first child of the answer's body element as a
 * SoapPrimitive.
 */
public class SoapSerializationEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;

    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return response;
    }

    /** The request envelope as XML text. */
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        xml.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (Map.Entry<String, Object> p : bodyOut.properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Reads an answer envelope; a SOAP fault or a missing body is an IOException. */
    public void parse(String xml) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                    .getDocumentElement();
            body = (Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
        }
        Element answer = firstElement(body);
        if (answer == null) {
            throw new IOException("SOAP answer without a body");
        }
        if ("Fault".equals(answer.getLocalName()) && ENV.equals(answer.getNamespaceURI())) {
            throw new IOException("SOAP fault: " + answer.getTextContent());
        }
        Element result = firstElement(answer);
        response = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    private static Element firstElement(Element parent) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
