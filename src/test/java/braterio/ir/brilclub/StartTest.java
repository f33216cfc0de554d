/*
 * Checks the launch and sign-in path: the launcher screen, its title and font, and a successful
 * sign-in with what it stores. It also checks each sign-in mistake and the alert it shows.
 */
package braterio.ir.brilclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;

import org.junit.Test;

/** Jobs 1 and 2: the start and the sign-in. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsLoginWithTitleAndAppFont() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Login must be the activity the launcher intent resolves to.
        assertEquals(Login.class.getName(), app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        Login login = start();
        assertEquals("کلوپ برلیان 1.14", text(login, R.id.title_name));
        // SERIF must now hold the asset font byekan.ttf.
        assertEquals("byekan.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
    }

    @Test
    public void signInSavesTheMemberAndOpensProfile() throws Exception {
        Login login = start();
        type(login, "1001", "1234");
        // Success finishes Login and starts the profile screen.
        assertTrue(login.isFinishing());
        assertEquals(profile.class.getName(), nextScreen(login));
        assertEquals(1001, app.accountNumber);
        assertEquals(7, app.userNumber);
        assertEquals("عضو نقره ای", app.titr);
        assertEquals("1403/12/29", app.loadappconfigstr("eshterak", false));
        assertEquals(2, app.db.Getallmesdetails("").size());
        // the version check started by Login stored the service's latest version
        assertEquals(1.15f, app.GetLatestVersion(), 0);
        // A new Login screen must show the stored account and password.
        Login again = start();
        assertEquals("1001", text(again, R.id.login_account));
        assertEquals("1234", text(again, R.id.login_password));
    }

    @Test
    public void signInMistakesAreAlerted() {
        Login login = start();
        // An empty password is caught before any request is sent.
        type(login, "1001", "");
        assertEquals(login.getString(R.string.fill_all_fields), dialogMessage());
        // A wrong password shows the service's refusal, with its line break.
        type(login, "1001", "999");
        assertEquals("شماره حساب یا رمز عبور اشتباه است\nلطفا دوباره سعی کنید", dialogMessage());
        System.setProperty("http.proxyPort", "1"); // nothing answers: an unexpected reply
        type(login, "1001", "1234");
        assertEquals(login.getString(R.string.unexpected_result) + " andlogin", dialogMessage());
        // The offline check runs only after the fields pass, so both fields are filled here.
        online(false);
        type(login, "1001", "1234");
        assertEquals(login.getString(R.string.no_internet_access), dialogMessage());
        assertNull(nextScreen(login));
    }
}
