/*
 * Stand-in for the ksoap2 SOAP client, which no registry here serves: a small SOAP 1.1 client
 * over HTTP with only the members that appactivacionesmastercel calls.
 */
package org.ksoap2.serialization;

/** What a Marshal is asked to read; the stand-in passes no details. */
public class PropertyInfo {
}
