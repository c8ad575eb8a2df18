package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's SoapPrimitive (the library is not served by the registry): a
 * simple value read from a SOAP answer; toString() gives its text.
 */
public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
