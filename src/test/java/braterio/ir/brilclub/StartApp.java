/*
 * Launches the app through its launcher intent and applies the steps from the "steps" property one
 * at a time. After each step it waits for background work, follows any screen that was started,
 * and prints the visible text of the current screen. A new dialog or toast is printed too. The
 * fields toasts and lastDialog carry over between steps so that the same dialog or toast is
 * printed only once.
 */
package braterio.ir.brilclub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone would, under Robolectric as the host, with the vendor stand-in (stubs/) running,
 * and prints what each screen shows. Run by name: mvn -q test -Dtest=StartApp -Dsteps="..."
 * Steps, split by commas: ID=TEXT types into a field, click:ID clicks a view, ok clicks the dialog's
 * positive button, offline cuts the network.
 */
public class StartApp extends AppTestBase {
    /**
     * The toast count already printed; only a higher count prints the latest toast.
     */
    private int toasts;
    /**
     * The dialog seen at the previous step, so a dialog still showing is not printed twice.
     */
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so no permission notice interrupts the
        // run.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The download folder must exist for the update download to be saved.
        new java.io.File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        Activity screen = open(pm.getLaunchIntentForPackage(app.getPackageName()));
        show(screen, "start");
        // An empty property splits into one empty string, which the next line skips.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            if (step.equals("ok")) {
                // button1 is the dialog's positive button.
                ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            } else if (step.equals("offline")) {
                online(false);
            } else if (step.startsWith("click:")) {
                screen.findViewById(id(step.substring(6))).performClick();
            } else {
                ((EditText) screen.findViewById(id(step.substring(0, step.indexOf('='))))).setText(step.substring(step.indexOf('=') + 1));
            }
            idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent naming a component opens that screen, and later steps act on it; one
            // without a component, such as a call, is only printed.
            if (next != null && next.getComponent() != null) {
                screen = open(next);
            } else if (next != null) {
                System.out.println("started: " + next.getAction() + " " + next.getData());
            }
            show(screen, step);
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void show(Activity screen, String step) {
        System.out.println("\n== after " + step + ": " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        lastDialog = dialog;
        if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    private void print(View view, String indent) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // A view without an id is printed with an empty name.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            // Empty text is left out except in input fields, so empty fields still appear.
            if (t.getText().length() > 0 || view instanceof EditText)
                System.out.println(indent + name + ": " + t.getText().toString().replace("\n", " / "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
