/*
 * Sends POST requests to a doit.asmx web service and returns the whole reply as one string, with
 * "failed" returned for any error. Parameters pass through EnglishINT first, so Persian digits
 * reach the server as ASCII digits.
 */
package braterio.ir.brilclub.modules;

import android.util.Log;

import braterio.ir.brilclub.Base;
import braterio.ir.brilclub.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebService {
    /**
     * Static and synchronized, so every call in the app waits on the class lock and requests run
     * one at a time; device also serves as the log tag.
     */
    public static synchronized String GetStringResultFromWebService(String device, String fullurl, String parameters) {
        String response = "";
        try {
            String address;
            if (device.contains(".")){
                address =  "http://"+device+"/doit.asmx/" + fullurl;
            }
            else{
                address ="http://www.vendor.example/doit.asmx/" + fullurl;
            }

            String urlParameters = EnglishINT(parameters);
            URL url = new URL(address);
            Log.e(device,url.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // Enabling output makes this a POST, and the parameter string becomes the raw body
            // as-is, so it must already be encoded the way the service expects.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            os.close();

            connection.connect();
            // Reading the input stream sends the request, which is why the body is written and
            // closed first; an HTTP error status throws here and ends in "failed".
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            response = "";
            while ((line = rd.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply comes back joined into one
                // line.
                response += line;
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e(device, "Failed:" + e.getMessage());
            response="failed";
        }

        return response;
    }

    public static void ShowUnexpectedResult(String webservice, Base myActivity) {
        myActivity.SimpleAlert(myActivity.getString(R.string.error),
                myActivity.getString(R.string.unexpected_result) + " " + webservice,
                myActivity.getString(R.string.ok), null);
    }

    public static String EnglishINT(int a){
        return EnglishINT(String.valueOf(a));
    }

    // Converts Persian digits to ASCII digits and drops Arabic thousands separators
    public static String EnglishINT(String a){
        Log.e("English Int:","Unsafe: "+ a);
        String b = a;
        b=b.replace("\u066C", "");
        b=b.replace('\u06F0', '0');
        b=b.replace('\u06F1', '1');
        b=b.replace('\u06F2', '2');
        b=b.replace('\u06F3', '3');
        b=b.replace('\u06F4', '4');
        b=b.replace('\u06F5', '5');
        b=b.replace('\u06F6', '6');
        b=b.replace('\u06F7', '7');
        b=b.replace('\u06F8', '8');
        b=b.replace('\u06F9', '9');
        Log.e("English Int:","Safe: "+ b);
        return b;
    }
}
