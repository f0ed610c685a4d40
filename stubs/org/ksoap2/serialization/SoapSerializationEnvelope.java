/* Stand-in for kSOAP2's SoapSerializationEnvelope, which no registry here serves. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The result of the call: a SoapPrimitive whose toString is the result's text. */
    public Object getResponse() {
        return bodyIn;
    }
}
