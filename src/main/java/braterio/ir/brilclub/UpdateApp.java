/*
 * Downloads a new app package in the background and hands it to the system installer. context must
 * be set with setContext before execute and must be a Base activity, because progress text and
 * error toasts run on its UI thread. The web service is asked first, and only a reply containing
 * =1 starts the download into the external download folder under a name carrying the current solar
 * date.
 */
package braterio.ir.brilclub;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import braterio.ir.brilclub.modules.SolarCalendar;
import braterio.ir.brilclub.modules.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpdateApp extends AsyncTask<String, Void, Void> {

    private Context context;
    public MyApplication app;

    public void setContext(Context contextf){
        context = contextf;
    }

    protected Void doInBackground(String... urls) {
        final Base base = (Base) context;
        try {
            String postData = "str=" + URLEncoder.encode("YOUR_SERVICE_PASSWORD", "UTF-8");
            String result = WebService.GetStringResultFromWebService("getversion","andmakebrilclub",postData);

            if (result.contains("=1")) {
                // Slashes become hyphens because the solar date is used inside a file name.
                String tarikh = SolarCalendar.GetSolarDate().replace("/", "-");
                String newfilename = "brilclucb-" + tarikh + ".apk";

                // Only a URL containing brilclucb.apk is pointed at the dated file; others are
                // fetched unchanged but still saved under the dated name.
                urls[0] = urls[0].replace("brilclucb.apk",newfilename);

                String PATH = Environment.getExternalStorageDirectory() + "/download/";



                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
// get the Content Length of download. For showing Progress

                final int fileLength = connection.getContentLength();
// input stream and output stream
                InputStream input = connection.getInputStream();

                OutputStream output = new FileOutputStream(PATH + newfilename);
                byte data[] = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancelling stops at the next 8 KB chunk and skips the install step.
                    if (isCancelled()) {
                        return null;
                    }
                    // Percent uses long integer division before the float cast: 4096 of 10000
                    // bytes gives 409600/10000 = 40, shown as 40.0; a zero content length throws
                    // ArithmeticException and ends in the error toast.
                    total += count;
// Publishing progress in UI
                    final float progress = (int) (total * 100 / fileLength * 1.0f);
                    base.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView downloadInformation = (TextView) base.findViewById(R.id.loadingText);
                            downloadInformation.setText(base.getString(R.string.loading_data) + "\n" + String.valueOf(progress) + "%");
                        }
                    });
// Writing data to file
                    output.write(data, 0, count);
                }
// closing streams
                output.close();
                input.close();
                connection.disconnect();

                // Before Android Q the file is opened directly with the package-archive type; from
                // Q on only the Downloads list is opened, leaving the user to start the install.
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(PATH + newfilename)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else{
                    context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                }
            } else {
                // Reached when the service reply lacks =1, so nothing is downloaded.
                base.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(base, "در برداشت فایل مشکلی وجود دارد مجددا سعی نمایید", Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (Exception e) {
            // Any failure, including network and file errors, is logged and shown with the same
            // toast as a rejected request.
            Log.e("AppUpdate", "Update error! " + e.getMessage() );
            base.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(base, "در برداشت فایل مشکلی وجود دارد مجددا سعی نمایید", Toast.LENGTH_LONG).show();
                }
            });
        }
        return null;
    }



    protected void onCancelled() {
        super.onCancelled();
    }


    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }


}
