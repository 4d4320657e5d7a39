/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: a small SOAP 1.1 client
 * over HTTP with only the members that appactivacionesmastercel calls.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The XML Schema namespace, under which Marshals map their types. */
    public String xsd = "http://www.w3.org/2001/XMLSchema";

    /** Only SOAP 1.1 is written. */
    public SoapEnvelope(int version) {
    }
}
