/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: a small SOAP 1.1 client
 * over HTTP with only the members that appactivacionesmastercel calls.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/** Writes the request envelope and reads the answer's body. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET services want the parameters in the request's namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private Object bodyIn;
    private final HashMap<Class<?>, Marshal> marshals = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /**
     * Namespace and name are dropped and the Marshal serves only for writing; in ksoap2 the
     * mapping also reads elements of that type.
     */
    public void addMapping(String namespace, String name, Class<?> type, Marshal marshal) {
        marshals.put(type, marshal);
    }

    /**
     * The first child of the answer's element (the ...Result of a .NET answer): a SoapObject when
     * it has child elements, else a SoapPrimitive of its text.
     */
    public Object getResponse() {
        return bodyIn instanceof SoapObject ? ((SoapObject) bodyIn).getProperty(0) : null;
    }

    /** Strings, integers and booleans go as text, any other type only through its Marshal. */
    public void write(OutputStream out) throws IOException {
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(out, "UTF-8");
        writer.startDocument("UTF-8", null);
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope").startTag(ENV, "Body");
        writer.setPrefix(dotNet ? "" : "n0", bodyOut.namespace);
        writer.startTag(bodyOut.namespace, bodyOut.name);
        String parameterNamespace = dotNet ? bodyOut.namespace : "";
        for (int i = 0; i < bodyOut.names.size(); i++) {
            Object value = bodyOut.values.get(i);
            writer.startTag(parameterNamespace, bodyOut.names.get(i));
            if (value instanceof String || value instanceof Integer || value instanceof Long
                    || value instanceof Boolean) {
                writer.text(value.toString());
            } else if (value != null) {
                Marshal marshal = marshals.get(value.getClass());
                if (marshal == null) {
                    throw new RuntimeException("Cannot serialize: " + value);
                }
                marshal.writeInstance(writer, value);
            }
            // A null value leaves this element empty, where ksoap2 adds an attribute marking it
            // null.
            writer.endTag(parameterNamespace, bodyOut.names.get(i));
        }
        writer.endTag(bodyOut.namespace, bodyOut.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /** Reads the body's first element; a SOAP fault is an IOException. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (parser.getName().equals("Fault")) {
            throw new IOException("SOAP fault");
        }
        bodyIn = read(parser);
    }

    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                element.addProperty(name, read(parser));
            } else {
                text.append(parser.getText());
            }
        }
        return element.values.isEmpty() ? new SoapPrimitive(text.toString()) : element;
    }
}
