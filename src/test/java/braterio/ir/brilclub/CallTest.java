/*
 * Covers the call screen and the app update. The call-back request must pass, in turn, the
 * permission, sign-in and gold-subscription checks. The club's lines come from the vendor's list
 * and are dialled through the first, next and last buttons. The update download is started from a
 * dialog on the profile and call screens. Each step clicks a built screen, waits with idle(), and
 * then reads the latest dialog, toast or started intent.
 */
package braterio.ir.brilclub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import braterio.ir.brilclub.modules.SolarCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import vendor.VendorService;

/** Jobs 5, 6 and 7: call-back request, calling the club's lines, app update. */
public class CallTest extends AppTestBase {

    /**
     * Until these are granted, the first call-back click only shows a notice pointing to the
     * settings.
     */
    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CALL_PHONE);
    }

    private Callber callScreen() {
        return Robolectric.buildActivity(Callber.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each use checks only the latest
     * dial.
     */
    private static String dialled(Callber c) {
        Intent call = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    @Test
    public void callBackRequest() throws Exception {
        Callber c = callScreen();
        click(c, R.id.bt_callme);
        assertTrue(dialogMessage().contains("(Setting)"));
        grant();
        // With permission but no signed-in member, the request stops at the sign-in notice.
        click(c, R.id.bt_callme);
        assertTrue(dialogMessage().contains("وارد نرم افزار شوید"));

        signIn("1001", "1234");
        c = callScreen();
        click(c, R.id.bt_callme);
        assertEquals("این امکان مختص دارندگان اشتراک طلایی است", dialogMessage());
        // a gold subscription, given by this test alone, in the app and in the service
        app.saveappconfig("eshterak", "1499/12/29", -1);
        vendor.members.get("1001")[VendorService.ESHTERAK] = "1499/12/29";
        click(c, R.id.bt_callme);
        assertTrue(dialogMessage().startsWith("تقاضای شما ارسال شد"));
        assertTrue(vendor.pendingCalls.contains("1001"));
        click(c, R.id.bt_callme);
        assertTrue(dialogMessage().startsWith("تقاضای شما قبلا ثبت شده است"));
        // Only the service's date goes back; the app keeps the later one, and the message that
        // follows differs from the app's own refusal at the first click.
        vendor.members.get("1001")[VendorService.ESHTERAK] = "1403/12/29";
        click(c, R.id.bt_callme);
        assertEquals("برای استفاده از این امکان بایستی اشتراک طلایی داشته باشید", dialogMessage());
    }

    @Test
    public void callingTheClubLines() {
        grant();
        Callber c = callScreen();
        // While offline, the first-call button only shows a toast, and last-call has no earlier
        // number to redial, so no intent starts.
        online(false);
        click(c, R.id.bt_firstcall);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ارتباط اینترنتی گوشی را برقرار کنید"));
        click(c, R.id.bt_lastcall);
        assertEquals("قبلا شماره دیگری گرفته نشده است", dialogMessage());
        assertNull(shadowOf(c).getNextStartedActivity());

        online(true);
        vendor.lines.clear(); // the club lists no line: the notice shows, not a crash
        click(c, R.id.bt_nextcall);
        assertEquals("شماره دیگری برای تماس وجود ندارد از شماره اول دوباره سعی کنید", dialogMessage());
        vendor.lines.addAll(Arrays.asList("02188776601", "02188776602", "02188776603"));
        click(c, R.id.bt_firstcall);
        assertEquals("tel:02188776601", dialled(c));
        // The whole list is kept in config, and the third line is stored under cur-num3.
        assertEquals("02188776603", app.loadappconfigstr("cur-num3", false));
        click(c, R.id.bt_nextcall);
        assertEquals("tel:02188776602", dialled(c));
        // Last-call redials the most recent number instead of moving on.
        click(c, R.id.bt_lastcall);
        assertEquals("tel:02188776602", dialled(c));
        click(c, R.id.bt_nextcall);
        assertEquals("tel:02188776603", dialled(c));
        online(false);
        // With the network cut after the third line, next-call dials the first line again.
        click(c, R.id.bt_nextcall);
        assertEquals("tel:02188776601", dialled(c));
    }

    @Test
    public void updateFromProfileAndCallScreen() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), "download");
        downloads.mkdirs();
        // The app names the file after today's solar date with slashes turned into dashes, so the
        // test rebuilds that name to find it.
        File saved = new File(downloads, "brilclucb-" + SolarCalendar.GetSolarDate().replace("/", "-") + ".apk");
        // The first round reaches the update dialog through sign-in (profile), the second through
        // the call screen.
        for (int i = 0; i < 2; i++) {
            Base screen = i == 0 ? signIn("1001", "1234") : callScreen();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(text(screen, R.id.loadingText).endsWith("100.0%"));
            assertArrayEquals(vendor.build, Files.readAllBytes(saved.toPath()));
            assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(screen).getNextStartedActivity().getAction());
            // Deleted so the second round has to write the file again.
            saved.delete();
        }
        downloads.delete(); // the file can't be saved: the user is told, as when the server has no build
        // The first round fails for the missing folder and the second for a null build; both must
        // show the same toast.
        for (int i = 0; i < 2; i++) {
            // Cleared so the toast read below is the one from this round.
            ShadowToast.reset();
            callScreen();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("در برداشت فایل مشکلی وجود دارد مجددا سعی نمایید", ShadowToast.getTextOfLatestToast());
            vendor.build = null;
        }
    }
}
