/*
 * Shows the sign-in screen with the remembered account and password filled in. Its button checks
 * the input and the network, then hands the account and password to a background task. The task
 * posts them to the andlogin service, unwraps the reply and acts on how it begins. A message reply
 * is shown as an alert. A LOGok reply is split into fields that set the app's current member,
 * profile settings and stored messages, and then the profile screen opens. Any other reply is
 * reported as unexpected. Every dialog and screen change from the task is posted back to the UI
 * thread.
 */
package braterio.ir.brilclub;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import braterio.ir.brilclub.modules.WebService;

import java.net.URLEncoder;

public class Login extends Base {

    private EditText accountNumber;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        accountNumber = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        // Zero or below is not written, so the account field stays empty rather than showing 0.
        int remembered = app.loadappconfigint("cur-accountNumber");
        if (remembered > 0) accountNumber.setText(String.valueOf(remembered));
        password.setText(app.loadappconfigstr("cur-password", false));

        // Runs each time this screen is created; StartTest reads the latest version it stores
        // through GetLatestVersion.
        app.CheckLatestVersion();
    }

    public void loginclick(View v) {
        // Empty fields are checked first and the network second, and a request starts only when
        // both pass, so one click gives either an alert or a task, never both.
        if (accountNumber.getText().length() == 0 || password.getText().length() == 0) {
            SimpleAlert(getString(R.string.error), getString(R.string.fill_all_fields), getString(R.string.ok), null);
        } else if (!app.isOnline()) {
            SimpleAlert(getString(R.string.error), getString(R.string.no_internet_access), getString(R.string.ok), null);
        } else {
            // EnglishINT turns Persian digits into ASCII and drops separators (RulesTest: "۱۲٬۳۴۵"
            // gives "12345"), which lets Integer.parseInt read params[0] later.
            new LoginLoader(this).execute(WebService.EnglishINT(accountNumber.getText().toString()), password.getText().toString());
        }
    }

    /**
     * params[0] is the account number in ASCII digits and params[1] the password. doInBackground
     * runs off the UI thread and returns nothing, so each visible outcome is posted through
     * runOnUiThread.
     */
    public class LoginLoader extends AsyncTask<String, Void, String> {
        Login base;

        public LoginLoader(Login base) {
            this.base = base;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("Login-Loader", "Async Task Started...");
                // The command name, account, password and a trailing marker are joined with
                // semicolons and URL-encoded as the single form field str.
                String postData = "str=" + URLEncoder.encode("LOGIN_PASSWORD;" + params[0] + ";" + params[1] + ";and", "UTF-8");
                String result = WebService.GetStringResultFromWebService("Login-Loader", "andlogin", postData);
                Log.e("Login-Loader", "Result:" + result);
                // A reply wrapped in a string element and carrying either marker is cut down to
                // its inner text; any other reply is checked exactly as it came.
                if (result.contains("</string>") && (result.contains("LOGok") || result.contains("Message"))) {
                    result = result.substring(result.indexOf("tempuri.org") + 14, result.indexOf("</string>"));
                }
                if (result.startsWith("Message")) {
                    // Each "$" becomes a line break. The dollar is escaped because replaceAll
                    // takes a regular expression, where a bare $ matches the end of input.
                    final String ss = result.substring(13).replaceAll("\\$", System.getProperty("line.separator"));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            base.SimpleAlert(base.getString(R.string.error), ss, base.getString(R.string.ok), null);
                        }
                    });
                } else if (result.startsWith("LOGok")) {
                    // LOGok, user number, titr, seven profile fields, then six fields a message
                    String[] sep = result.split(";,;", -1);
                    // From here on, a non-numeric field or a reply with too few fields throws into
                    // the catch below, which shows only a generic error alert.
                    app.accountNumber = Integer.parseInt(params[0]);
                    app.userNumber = Integer.parseInt(sep[1]);
                    app.password = params[1];
                    app.titr = sep[2];
                    // The user is saved and made current before the profile fields and messages
                    // are written. ScreensTest expects each member's name and messages to come
                    // back separately after ChangeCurrentAppUser.
                    app.UpdateAppUser(app.siteurl, app.accountNumber, app.userNumber, app.password);
                    app.ChangeCurrentAppUser(app.siteurl, app.accountNumber, app.userNumber);
                    // The keys take reply fields 3 to 9 in this order, so the service must send
                    // them in the same order.
                    String[] keys = {"name", "adr", "tel", "mobile", "nogreh", "eshterak", "price"};
                    for (int i = 0; i < keys.length; i++) {
                        app.saveappconfig(keys[i], sep[3 + i], -1);
                    }
                    // Messages start at index 10 and each takes six fields; the bound i + 5 <
                    // length drops an incomplete tail. With 22 fields, i takes 10 and 16, giving
                    // two messages.
                    for (int i = 10; i + 5 < sep.length; i += 6) {
                        app.db.Updatemes(Integer.parseInt(sep[i]), sep[i + 1], sep[i + 2], sep[i + 3],
                                Integer.parseInt(sep[i + 4]), sep[i + 5]);
                    }
                    // StartTest expects a Login screen opened later to show this account and
                    // password again.
                    app.RememberCurrentValues();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // finish() takes the sign-in screen off the back stack, so going back
                            // from the profile does not return to it.
                            startActivity(new Intent(base, profile.class));
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            WebService.ShowUnexpectedResult("andlogin", base);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("Login-Loader", "Failed:" + e.getMessage());
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The error string serves as both the title and the message here, since
                        // the exception text goes only to the log.
                        base.SimpleAlert(base.getString(R.string.error), base.getString(R.string.error), base.getString(R.string.ok), null);
                    }
                });
            }
            // The result is never used; all outcomes were already posted to the UI thread above.
            return null;
        }
    }
}
