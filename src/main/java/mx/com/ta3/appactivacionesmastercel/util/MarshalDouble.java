/*
 * Registers itself in a ksoap2 envelope under the XML Schema double type. It reads element text
 * with Double.parseDouble and writes the value's toString text. register must be called on the
 * envelope before Double values are sent or read.
 */
package mx.com.ta3.appactivacionesmastercel.util;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Lets an envelope carry Double values (the location of a recharge) as XML Schema doubles.
 */
public class MarshalDouble implements Marshal {

    @Override
    public Object readInstance(XmlPullParser parser, String namespace, String name,
                               PropertyInfo expected) throws IOException, XmlPullParserException {
        // Non-numeric element text throws NumberFormatException here.
        return Double.parseDouble(parser.nextText());
    }

    @Override
    public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
        writer.text(obj.toString());
    }

    @Override
    public void register(SoapSerializationEnvelope cm) {
        cm.addMapping(cm.xsd, "double", Double.class, this);
    }
}
