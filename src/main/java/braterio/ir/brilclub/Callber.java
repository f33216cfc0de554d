/*
 * An activity that lets a logged-in club member ask for a callback and dial a list of phone
 * numbers fetched from a web service. On creation it hides the callback button for large account
 * numbers and, when a newer version is reported and the phone is online, offers an update that
 * downloads a new package. The call buttons check CALL_PHONE, then either refresh the list online
 * through CallLoader, which stores it as "cur-num1", "cur-num2" and so on before dialing, or dial
 * from the stored list when offline. app.numindex is shared state holding the position of the last
 * dialed number, so "next" and "last" depend on earlier calls. The callback button checks the
 * subscription expiry against today's solar date and posts the request through CallberLoader.
 */
package braterio.ir.brilclub;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import braterio.ir.brilclub.modules.SolarCalendar;
import braterio.ir.brilclub.modules.WebService;

import java.net.URLEncoder;

public class Callber extends Base {

    /**
     * Holds the running update download task.
     */
    private UpdateApp updater;
    /**
     * Account number as text, set by callmeclick just before CallberLoader starts and read from
     * its background thread to build the request.
     */
    public String number;
    /**
     * Set by each call button before CallLoader runs and read only when the loader dials on the UI
     * thread, so a second click before the first loader finishes changes which action that loader
     * performs.
     */
    public int firstornext=0; // 0: first, 1: next, 2: last

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.callber);
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        Button bt=(Button)findViewById(R.id.bt_callme);
        // Accounts numbered above 100000 never see the callback button; 100000 itself still shows
        // it.
        if (app.accountNumber>100000){
            bt.setVisibility(View.GONE);
        }

        // Runs on every onCreate; when offline with a newer version available, only a no-internet
        // alert is shown and no update is offered.
        if (app.GetLatestVersion()>MyApplication.appVersion){
            if(!app.isOnline()) {
                SimpleAlert(getString(R.string.error),getString(R.string.no_internet_access),getString(R.string.ok),null);
            }else {
                String mes="نسخه جدیدی از نرم افزار ارائه شده است نصب خواهد شد" + System.getProperty("line.separator");
                // Extra install instructions are added only above Android 9, that is Android 10
                // and later.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    mes=mes+
                            "اگر از اندروید 10 و به بالا استفاده می کنید" + System.getProperty("line.separator")+
                            "پس از برداشت نسخه جدید از سایت ، مخزن فایل های برداشت شده باز خواهد شد" + System.getProperty("line.separator")+
                            "روی فایل brilclub با آخرین تاریخ تپ نمایید تا نسخه جدید نصب شود" + System.getProperty("line.separator") +
                            "با تشکر";
                }

                new AlertDialog.Builder(this,R.style.AlertDialogStyle).setTitle("خبر").setMessage(mes).
                        setPositiveButton("متوجه شدم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                updateapp();
                            }
                        })

                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        }

    }

    /**
     * Returns true when the permission is already granted; otherwise it shows an alert sending the
     * user to the system settings and returns false, without requesting the permission at runtime.
     */
    public boolean permissionok(View v,String permission){
        boolean b=true;
        if(ContextCompat.checkSelfPermission(v.getContext(), permission)
                != PackageManager.PERMISSION_GRANTED ) {
            b=false;
            SimpleAlert("خطا","لطفا به قسمت تنظیمات(Setting) آپ(App) در گوشی رفته و دسترسی های مورد نیاز این اَپ را روشن نمایید",getString(R.string.ok),null);
        }
        return b;
    }

    public void callmeclick(final View v){
        // The && short-circuits, so a missing INTERNET permission shows one alert and the
        // network-state check is skipped.
        if(permissionok(v,Manifest.permission.INTERNET) && permissionok(v,Manifest.permission.ACCESS_NETWORK_STATE)) {
            // An account number below 1 means the user is not logged in with a club account.
            if (app.accountNumber<1){
                SimpleAlert("خطا","برای استفاده از این امکان بایستی با مشخصات حساب کاربری کلوپ برلیان وارد نرم افزار شوید",getString(R.string.ok),null);
            }else {
                // Slashes are stripped from both the stored expiry date and today's solar date so
                // they compare as integers, e.g. 1402/05/10 becomes 14020510; with >= the feature
                // stays usable through the expiry day itself. The ordering holds only when both
                // dates use the same zero-padded year, month, day layout.
                String num1=app.loadappconfigstr("eshterak",false).replace("/","");
                int nogreh=Integer.valueOf(num1);
                String ss = SolarCalendar.GetSolarDate().replace("/", "");
                int emroz=Integer.valueOf(ss);
                if (nogreh>=emroz){
                    this.number=String.valueOf(app.accountNumber);
                    if(app.isOnline()) {
                        // The loader reads this.number, which must be assigned first.
                        new CallberLoader(this).execute("");
                    }else{Toast.makeText(this, getString(R.string.no_internet_access), Toast.LENGTH_LONG).show();}
                }else {
                    SimpleAlert("خطا","این امکان مختص دارندگان اشتراک طلایی است",getString(R.string.ok),null);
                }
            }
        }
    }

    public void firstcallclick(final View v){
        if(permissionok(v,Manifest.permission.CALL_PHONE)) {
            if(app.isOnline()) {
                firstornext=0;
                new CallLoader(this).execute("");
            }else{
                // Offline, it dials from the numbers saved by the last successful refresh.
                dofirstcall();
            }
        }
    }

    public void nextcallclick(final View v){
        if(permissionok(v,Manifest.permission.CALL_PHONE)) {
            if(app.isOnline()) {
                firstornext=1;
                new CallLoader(this).execute("");
            }else {
                donextcall();
            }
        }
    }

    public void lastcallclick(final View v){
        if(permissionok(v,Manifest.permission.CALL_PHONE)) {
            if(app.isOnline()) {
                firstornext=2;
                new CallLoader(this).execute("");
            }else {
                dolastcall();
            }
        }
    }

    /**
     * Dialing the first number resets numindex to 1, so a later "next" continues from the second
     * stored number.
     */
    public void dofirstcall(){
        String num1=app.loadappconfigstr("cur-num1",false);
        if (num1.length()>0) {
            app.numindex=1;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + num1));
            startActivity(intent);
        }else{Toast.makeText(this,"ارتباط اینترنتی گوشی را برقرار کنید و مجددا سعی نمایید با تشکر",Toast.LENGTH_LONG).show();}
    }

    public void donextcall(){
        // The index advances before the lookup; an empty value past the end wraps back to 1, e.g.
        // with three stored numbers and numindex 3, entry 4 is empty so the first number is
        // dialed.
        app.numindex++;
        String num1=app.loadappconfigstr("cur-num" + String.valueOf(app.numindex),false);

        if (num1.length()<1) {
            app.numindex=1;
            num1=app.loadappconfigstr("cur-num" + String.valueOf(app.numindex),false);
        }

        if (num1.length()>0) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + num1));
            startActivity(intent);
        }else {
            // Reached only when the first stored number is also empty.
            SimpleAlert("خطا","شماره دیگری برای تماس وجود ندارد از شماره اول دوباره سعی کنید",getString(R.string.ok),null);
        }
    }

    public void dolastcall(){
        // Redials the entry at the current numindex without changing it.
        String num1=app.loadappconfigstr("cur-num" + String.valueOf(app.numindex),false);
        if (num1.length()>0) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + num1));
            startActivity(intent);
        }else {
            SimpleAlert("خطا","قبلا شماره دیگری گرفته نشده است",getString(R.string.ok),null);
        }
    }

    // shows the loading screen and downloads the new apk
    public void updateapp(){
        setContentView(R.layout.update_app);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.loadingText)).setText(getString(R.string.loading_data));
        updater=new UpdateApp();
        updater.setContext(this);
        updater.execute("http://updates.example/download/app.apk");
    }

    /**
     * Fetches the call list in the background, saves it to app config and then dials on the UI
     * thread according to firstornext.
     */
    public class CallLoader extends AsyncTask<String,Void,String> {
        private String message = "";
        Callber base;

        public CallLoader (Callber base){
            this.base=base;
            message=base.getString(R.string.error);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("Callber-Loader", "Async Task Started...");
                String postData="str=" + URLEncoder.encode( "CALL_LIST_PASSWORD", "UTF-8" );
                String result=WebService.GetStringResultFromWebService("Login-Loader", "andgetcall", postData);
                Log.e("Callber-Loader", "Result:" + result);
                // Replies lacking the closing string tag or both markers are ignored: nothing is
                // saved, dialed or shown.
                if(result.contains("</string>") && (result.contains("LOGok") || result.contains("Message"))){
                    // Cuts out the text of the XML string element: 14 skips the 11 characters of
                    // "tempuri.org" plus the three characters of /"> that close the namespace
                    // attribute.
                    result=result.substring(
                            result.indexOf("tempuri.org") + 14,
                            result.indexOf("</string>")
                    );

                    if (result.contains("Message")){
                        // The first 13 characters of the payload are dropped; each "$" in the rest
                        // becomes a line break in the shown message.
                        final String ss=result.substring(13);
                        final String ss1=ss.replaceAll("\\$",System.getProperty("line.separator"));
                        runOnUiThread(new Runnable() {
                            public void run() {
                                base.SimpleAlert(base.getString(R.string.error),ss1,base.getString(R.string.ok),null);
                            }
                        });
                    }else if(result.contains("LOGok")){
                        // Fields 0 and 1 are skipped; from field 2 on each entry is saved at
                        // position l-1, so "a;,;b;,;0912;,;0935" stores cur-num1=0912 and
                        // cur-num2=0935. With fewer than three fields nothing is saved, but
                        // dialing still runs on whatever is already stored.
                        String[] sep1 = result.split(";,;");

                        for(int l=2;l<=sep1.length-1;l++) {
                            String ss = "cur-num" + String.valueOf(l-1);
                            base.app.saveappconfig(ss, sep1[l], -1);
                        }

                        // Dialing runs on the UI thread, after the save loop, so the do*call
                        // methods read the newly stored numbers.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (firstornext==0){
                                    base.dofirstcall();
                                }else if (firstornext==1) {
                                    base.donextcall();
                                }else if (firstornext==2) {
                                    base.dolastcall();
                                }
                            }
                        });

                    }
                }
            }catch (Exception e){
                // Any failure in the request or the parsing ends here and shows the error text on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        base.SimpleAlert(base.getString(R.string.error),
                                message.matches("")?base.getString(R.string.error):message,base.getString(R.string.ok),null);
                    }
                });
            }
            // The result is always null; onPostExecute only logs.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Callber-Loader", "Callber Load is Done!");
            super.onPostExecute(s);
        }
    }

    /**
     * Sends a callback request for base.number and reports the server's answer in an alert.
     */
    public class CallberLoader extends AsyncTask<String,Void,String> {
        MyApplication app;
        Callber base;
        String result = "";
        public boolean success = false;
        public int count=-1;
        private String message = "";

        public CallberLoader (Callber base){
            this.base=base;
            this.app=base.app;
            message=base.getString(R.string.error);
        }

        public CallberLoader (Callber base,int count){
            this.base=base;
            this.app=base.app;
            this.count=count;
            message=base.getString(R.string.error);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("Callber-Loader", "Async Task Started...");
                // The payload joins a fixed token, the account number and "and" with semicolons,
                // URL-encoded as UTF-8 for the form field "str".
                String postData="str=" + URLEncoder.encode( "MISSCALL_PASSWORD;"+base.number+";and", "UTF-8" );
                result=WebService.GetStringResultFromWebService("Callber-Loader", "getmisscall", postData);
                Log.e("Callber-Loader", "Result:" + result);
                // Markers are tested in order: "=1" means the request was accepted, "*1" that one
                // is already pending, "@1" that a gold subscription is needed; any other reply
                // shows nothing.
                if (result.contains("=1")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            base.SimpleAlert("پیغام","تقاضای شما ارسال شد،در اسرع وقت با شما تماس گرفته خواهد شد",base.getString(R.string.ok),null);
                        }
                    });
                }else if(result.contains("*1")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            base.SimpleAlert(base.getString(R.string.error),"تقاضای شما قبلا ثبت شده است لطفا منتظر باشید تا با شما تماس گرفته شود",base.getString(R.string.ok),null);
                        }
                    });
                }else if(result.contains("@1")){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            base.SimpleAlert(base.getString(R.string.error),"برای استفاده از این امکان بایستی اشتراک طلایی داشته باشید",base.getString(R.string.ok),null);
                        }
                    });
                }

            }catch (Exception e){
                runOnUiThread(new Runnable() {
                    public void run() {
                        base.SimpleAlert(base.getString(R.string.error),
                                message.matches("")?base.getString(R.string.error):message,base.getString(R.string.ok),null);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Callber-Loader", "Callber Load is Done!");
            super.onPostExecute(s);
        }
    }

}
