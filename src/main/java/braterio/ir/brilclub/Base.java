/*
 * Serves as a shared activity base that keeps the application object, fills the action bar text
 * each time a layout is set, and offers helpers for alert dialogs, number parsing and formatting,
 * screen size, tagged-view search and filter strings. onCreate must run before any setContentView
 * call, because the override reads app.accountNumber and app.titr. The button_*click methods take
 * a View to fit layout click handlers and open other activities. Exit resets the user and account
 * numbers to -1, which later blocks the profile and message handlers.
 */
package braterio.ir.brilclub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

abstract public class Base extends AppCompatActivity {
    /**
     * Assigned in onCreate by casting getApplication(), so the cast fails unless the application
     * class is MyApplication.
     */
    public MyApplication app;
    private UpdateApp updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in a subclass, since the override dereferences app.
        app = (MyApplication) getApplication();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Action bar titles
        try {
            // If the layout lacks any of these views, the null dereference is caught and logged,
            // so such layouts still load without titles.
            View actionView = findViewById(R.id.action_bar);
            // Zero or negative account numbers, such as the -1 set on exit, show an empty title
            // instead of the number.
            if (app.accountNumber > 0) {
                ((TextView) actionView.findViewById(R.id.title_acc)).setText(String.valueOf(app.accountNumber));
            } else ((TextView) actionView.findViewById(R.id.title_acc)).setText("");
            ((TextView) actionView.findViewById(R.id.title_titr)).setText(app.titr);
            ((TextView) actionView.findViewById(R.id.title_name))
                    .setText("\u06a9\u0644\u0648\u067e \u0628\u0631\u0644\u06cc\u0627\u0646 1.14");
        } catch (Exception e) {
            Log.e("Action-Bar", "Failed:" + e.getMessage());
        }
        try {
            findViewById(R.id.button_bar);
        } catch (Exception e) {
            Log.e("Action-Bar", "Failed:" + e.getMessage());
        }
    }

    /**
     * Each shorter overload supplies a null listener and/or this activity as context and ends in
     * the six-argument version.
     */
    public void SimpleAlert(String title, String msg, String okcaption, String nocaption) {
        SimpleAlert(title, msg, okcaption, nocaption, null, this);
    }

    public void SimpleAlert(String title, String msg, String okcaption, String nocaption, Context context) {
        SimpleAlert(title, msg, okcaption, nocaption, null, context);
    }

    public void SimpleAlert(String title, String msg, String okcaption, String nocaption, DialogInterface.OnClickListener event) {
        SimpleAlert(title, msg, okcaption, nocaption, event, this);
    }

    public void SimpleAlert(String title, String msg, String okcaption, String nocaption, DialogInterface.OnClickListener event, Context context) {
        AlertDialog.Builder alertbuild;
        // Calling equals on the resource string keeps a null title from throwing; a title matching
        // the error string picks the error dialog style.
        if (getString(R.string.error).equals(title)) {
            alertbuild = new AlertDialog.Builder(context, R.style.ErrorAlertDialogStyle);
        } else alertbuild = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        // Each null text or caption simply leaves that part out of the dialog.
        if (title != null)
            alertbuild.setTitle(title);
        if (msg != null)
            alertbuild.setMessage(msg);
        if (okcaption != null) {
            // Without a listener the positive button only cancels the dialog.
            if (event == null) {
                alertbuild.setPositiveButton(okcaption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            } else
                alertbuild.setPositiveButton(okcaption, event);
        }
        // The negative button only cancels; the given listener is never attached to it.
        if (nocaption != null)
            alertbuild.setNegativeButton(nocaption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        alertbuild.create().show();
    }

    /**
     * Parses with ',' grouping and '.' decimal whatever the device locale, e.g. "1,234.5" gives
     * 1234.5; trailing text after a number is ignored, so "12abc" gives 12. Null or unparsable
     * input returns -1, the same value as a real input of -1.
     */
    public BigDecimal GetBigDecimalValue(String value) {
        DecimalFormatSymbols df_symbols = new DecimalFormatSymbols();
        df_symbols.setGroupingSeparator(',');
        df_symbols.setDecimalSeparator('.');
        String pattern = "#,##0.0#";
        DecimalFormat decimalFormat = new DecimalFormat(pattern, df_symbols);
        decimalFormat.setParseBigDecimal(true);
        BigDecimal outvalue;
        try {
            outvalue = (BigDecimal) decimalFormat.parse(value);
        } catch (Exception ex) {
            outvalue = BigDecimal.valueOf(-1);
        }
        return outvalue;
    }

    public String floatToString(double floatvalue) {
        String output = "";
        int intvalue = 0;
        // Whole values print without a fraction: 5.0 gives "5", 2.5 gives "2.5". Values beyond int
        // range saturate in the cast, fail the comparison and print as a double, e.g. "1.0E10".
        if ((int) floatvalue != floatvalue) {
            output = String.valueOf(floatvalue);
        } else {
            intvalue = (int) floatvalue;
            output = String.valueOf(intvalue);
        }
        return output;
    }

    public String floatToString(float floatvalue) {
        String output = "";
        int intvalue = 0;
        // Same rule as the double version, applied to float precision.
        if ((int) floatvalue != floatvalue) {
            output = String.valueOf(floatvalue);
        } else {
            intvalue = (int) floatvalue;
            output = String.valueOf(intvalue);
        }
        return output;
    }

    public int getRandomColor() {
        // Returns the flat_blue color resource on every call.
        return ((getResources().getColor(R.color.flat_blue)));
    }

    public double GetScreenWidthInch() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Inches are pixels divided by dots per inch, e.g. 1080 px at 432 dpi gives 2.5.
        return (double) dm.widthPixels / dm.xdpi;
    }

    public double GetScreenInch() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        double heightInches = (double) displayMetrics.heightPixels / displayMetrics.ydpi;
        double widthInches = (double) displayMetrics.widthPixels / displayMetrics.xdpi;
        Log.e("Screen-DpWidth:", String.valueOf(widthInches));
        Log.e("Screen-DpHeight:", String.valueOf(heightInches));
        // Diagonal by Pythagoras: 3 and 4 inches give 5.
        return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    public int GetScreenWidthInPixels() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    // Groups the integer part in threes with commas; any fraction is dropped
    public String insertcoma(String sh) {
        String Result = sh;
        // Strings of three characters or fewer come back unchanged, fraction included, so "1.5"
        // stays "1.5" while "12.50" becomes "12".
        if (Result.length() > 3) {
            String temphazar = sh;
            if (sh.contains("."))
                temphazar = sh.substring(0, sh.indexOf("."));

            Result = "";
            char temp;
            char[] c_arr;
            c_arr = temphazar.toCharArray();
            int j = 1;
            // Walks from the last digit, counting j from 1 to 3 and prepending a comma after each
            // third digit unless it is the first character, so "1234567" gives "1,234,567".
            for (int i = c_arr.length - 1; i > -1; i--) {
                temp = c_arr[i];
                Result = temp + Result;
                if (j == 3) {
                    if (i != 0) {
                        Result = "," + Result;
                    }
                    j = 1;
                } else {
                    j += 1;
                }
            }
        }
        return Result;
    }

    public static List<View> findViewWithTagRecursively(ViewGroup root, Object tag) {
        List<View> allViews = new ArrayList<View>();

        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = root.getChildAt(i);

            // Recursion goes depth first, and only non-group leaves are tested with equals, so a
            // ViewGroup carrying the tag is never returned; results follow layout order.
            if (childView instanceof ViewGroup) {
                allViews.addAll(findViewWithTagRecursively((ViewGroup) childView, tag));
            } else {
                final Object tagView = childView.getTag();
                Log.e("Maintaraf_filter", childView.toString());
                if (tagView != null
                        && tagView.equals(tag)) {
                    allViews.add(childView);
                }
            }
        }

        return allViews;
    }

    public String addfilter(String prvfilter, String newfilter) {
        String preparefilter = "";
        // With both filters present each is wrapped, e.g. "a=1" and "b=2" give "(a=1) and (b=2)";
        // an empty new filter gives "(a=1)", and an empty previous one returns the new filter
        // unwrapped. Null arguments throw.
        if (prvfilter.length() > 0) {
            preparefilter = "(" + prvfilter + ")";
        }
        if (newfilter.length() > 0) {
            if (preparefilter.length() > 0)
                preparefilter += " and (" + newfilter + ")";
            else preparefilter = newfilter;
        }
        return preparefilter;
    }

    // Formats a yyyyMMdd date number as yyyy/MM/dd
    public String tarikhtostr(int itarikh) {
        String strtarikh = String.valueOf(itarikh);
        String prtarikh = "";
        // Numbers shorter than eight digits give an empty string, and digits after the eighth are
        // dropped; 12345678 gives "1234/56/78".
        if (strtarikh.length() > 7) {
            prtarikh = strtarikh.substring(0, 4) + "/";
            prtarikh += strtarikh.substring(4, 6) + "/";
            prtarikh += strtarikh.substring(6, 8);
        }
        return prtarikh;
    }

    public String bigdecsh(BigDecimal decimalno) {
        NumberFormat formater;
        String retval = "";
        if (decimalno != null) {
            // Uses the default locale's integer format, so grouping follows the locale and
            // fractions are rounded half-even; null gives "".
            formater = NumberFormat.getIntegerInstance();
            retval = formater.format(decimalno);
        }
        return retval;
    }

    public void button_exitclick(View v) {
        // -1 makes the profile and message handlers do nothing and blanks the account title.
        app.userNumber = -1;
        app.accountNumber = -1;
        Intent login = new Intent(this, Login.class);
        startActivity(login);
        // Finishing removes this activity so Back does not return to it.
        finish();
    }

    public void button_profileclick(View v) {
        // Opens the profile only for an account number of 1 or more; otherwise the click is
        // ignored.
        if (app.accountNumber >= 1) {
            Intent intent = new Intent(this, profile.class);
            startActivity(intent);
        }
    }

    public void button_callclick(View v) {
        // Unlike profile and messages, this opens without an account check.
        Intent intent = new Intent(this, Callber.class);
        startActivity(intent);
    }

    public void button_mesclick(View v) {
        if (app.accountNumber >= 1) {
            Intent intent = new Intent(this, Mes.class);
            startActivity(intent);
        }
    }
}
