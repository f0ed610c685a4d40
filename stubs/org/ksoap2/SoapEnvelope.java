/*
 * Stand-in for kSOAP2's SoapEnvelope, which no registry here serves: writes the SOAP 1.1 request
 * for bodyOut and reads the answer into bodyIn. A SOAP fault in the answer throws an IOException,
 * as kSOAP2's SoapFault is one.
 */
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** .NET services take the request's parameters in the method's namespace. */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
        for (Map.Entry<String, Object> property : request.getProperties().entrySet()) {
            xml.append('<').append(property.getKey()).append('>').append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads an answer: bodyIn becomes the first element in the method's response, or null if it has none. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Not a SOAP answer: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("Not a SOAP answer: no Body");
        }
        Element response = firstElement(body);
        if (response != null && ENV.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName())) {
            throw new IOException("SOAP fault: " + response.getTextContent().trim());
        }
        Element result = response == null ? null : firstElement(response);
        bodyIn = result == null ? null : new SoapPrimitive(result.getTextContent());
    }

    public static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        return null;
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
