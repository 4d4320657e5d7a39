/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: a small SOAP 1.1 client
 * over HTTP with only the members that appactivacionesmastercel calls.
 */
package org.ksoap2.serialization;

/** The text of an answer element that has no child elements. */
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
