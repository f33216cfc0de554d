/*
 * Shows the user's profile from stored app config values, then checks for a newer app version. If
 * one exists and the device is online, a dialog explains the update. Its confirm button swaps the
 * screen to a progress layout and starts an UpdateApp task that downloads the APK. If the device
 * is offline, only an error alert appears.
 */
package braterio.ir.brilclub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class profile extends Base {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);



        TextView name=findViewById(R.id.profile_name);
        name.setText(app.loadappconfigstr("name",false));
        TextView adr=findViewById(R.id.profile_adr);
        adr.setText(app.loadappconfigstr("adr",false));
        TextView tel=findViewById(R.id.profile_tel);
        tel.setText(app.loadappconfigstr("tel",false));
        TextView mobile=findViewById(R.id.profile_mobile);
        mobile.setText(app.loadappconfigstr("mobile",false));
        TextView nogreh=findViewById(R.id.profile_nogreh);
        nogreh.setText(app.loadappconfigstr("nogreh",false));
        TextView eshterak=findViewById(R.id.profile_eshterak);
        eshterak.setText(app.loadappconfigstr("eshterak",false));

        TextView price=findViewById(R.id.profile_price);
        // Price is the only field that gets formatting: the rial unit is appended, so a stored
        // "50000" shows as "50000 ریال".
        String pricee=app.loadappconfigstr("price",false);
        price.setText(pricee+" ریال");

        // The update path runs only when the latest version is strictly greater than
        // MyApplication.appVersion; an equal or lower version leaves the screen as is.
        if (app.GetLatestVersion()>MyApplication.appVersion){
            if (!app.isOnline()){
                SimpleAlert(getString(R.string.error),getString(R.string.no_internet_access), getString(R.string.ok),null);
            } else {
                String mes = "نسخه جدیدی از نرم افزار ارائه شده است ، نصب خواهد شد" + System.getProperty("line.separator");
                // SDK levels above P mean Android 10 or later, where the message adds steps saying
                // the downloads folder will open and the newest brilclub file must be tapped to
                // install.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
                     mes=mes + "اگر از اندروید 10 و به بالا استفاده می کنید"  + System.getProperty("line.separator");
                     mes=mes + "پس از برداشت نسخه جدید از سایت ، مخزن فایل های برداشت شده باز خواهد شد"  + System.getProperty("line.separator");
                     mes=mes + "روی فایل brilclub با آخرین تاریخ تپ نمایید تا نسخه جدید نصب شود"  + System.getProperty("line.separator");
                     mes=mes + "با تشکر";
                }
                new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                        .setTitle("خبر")
                        .setMessage(mes)
                        .setPositiveButton("متوجه شدم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateapp();
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }

    }

    /**
     * Kept in a field so the download task stays referenced by the activity after updateapp
     * returns.
     */
    private UpdateApp updater;
    public void updateapp(){
        // Replacing the content view drops the profile views, leaving only the loading indicator
        // and its text on screen.
        setContentView(R.layout.update_app);
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        TextView download_status_textview = findViewById(R.id.loadingText);
        download_status_textview.setText(getString(R.string.loading_data));
        updater = new UpdateApp();
        updater.setContext(this);
        updater.execute("http://www.vendor.example/download/brilclub.apk");
    }


}
