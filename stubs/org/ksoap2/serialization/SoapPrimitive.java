package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's SoapPrimitive (the library is not served by the registry): a
 * simple value read from a SOAP answer; toString() gives its text.
 */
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
