/*
 * Runs one SOAP call to the camera status service off the UI thread and hands the raw reply to a
 * listener. CameraStatusApi builds the getstatusDID request for a device id and starts the task.
 * doInBackground posts it to Constants.BASEURLASMX and stores the response dump, or a failure
 * marker, in result. onPostExecute then passes reqCode and result to the listener on the UI
 * thread. An AsyncTask can execute only once, so each instance serves one request.
 */
package com.mediatek.elian;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KSOPParsing extends AsyncTask<Void, Void, Void> {
    SoapObject soapObj;
    String URL;
    ResponseListner repListner;
    String result, NAMESPACE, METHOD_NAME, SOAP_ACTION,langCode;
    int reqCode;
    Activity activity;

    public KSOPParsing(Activity activity, int reqCode,
                       ResponseListner repListner) {
        this.activity = activity;
        this.reqCode = reqCode;
        this.repListner = repListner;
        langCode = Locale.getDefault().getLanguage();
    }
    public void CameraStatusApi(String udid) {
        SOAP_ACTION = "http://tempuri.org/getstatusDID";
        METHOD_NAME = "getstatusDID";
        NAMESPACE = "http://tempuri.org/";
        soapObj = new SoapObject(NAMESPACE, METHOD_NAME);
        soapObj.addProperty("deviceid", udid);

        // soapObj must be built before this, since doInBackground reads it.
        this.execute();

    }

    @Override
    protected Void doInBackground(Void... params) {
        int TargetServerDotNetOrnot = 110;
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(TargetServerDotNetOrnot);
        envelop.dotNet = true;

        // add request
        envelop.setOutputSoapObject(soapObj);

        HttpTransportSE ht = new HttpTransportSE(Constants.BASEURLASMX, Constants.WEBSERVICE_TIMEOUT);
        // debug makes the transport keep requestDump and responseDump, which are read below.
        ht.debug = true;
        try {
            ht.getServiceConnection().connect();
            Log.e("Soap Action ", SOAP_ACTION);
            ht.call(SOAP_ACTION, envelop);
            // The listener receives this raw response XML, not a parsed value.
            result = ht.responseDump;
            String req = ht.requestDump;
            Log.e("WebRequest", " req " + req);
            Log.d("WebRespone ", result);

            // If the response is not a SoapPrimitive, the cast throws and the catch replaces the
            // dump already stored in result.
            SoapPrimitive response = (SoapPrimitive) envelop.getResponse();

            ht.getServiceConnection().disconnect();

        }  catch (Exception e) {
            try {
                if (e != null) {
                    e.printStackTrace();
                }

            } catch (Exception e1) {
            }
            // Any failure (connect, call, timeout or cast) delivers "1111" in place of the
            // response text.
            result = "1111";
            try {
                ht.getServiceConnection().disconnect();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return null;


    }

    @Override
    protected void onPostExecute(Void res) {
        super.onPostExecute(res);

        if (repListner != null) {
            repListner._Response(reqCode, result);
        }
    }

    public interface ResponseListner {
        Void _Response(int requstCode, String result);
    }
}
