/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: a small SOAP 1.1 client
 * over HTTP with only the members that appactivacionesmastercel calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/** An element with named child properties: a request, or a structured part of an answer. */
public class SoapObject {

    final String namespace, name;
    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }
}
