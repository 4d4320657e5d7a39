/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: a small SOAP 1.1 client
 * over HTTP with only the members that appactivacionesmastercel calls.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/** Writes and reads a type that the envelope does not know by itself. */
public interface Marshal {

    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
