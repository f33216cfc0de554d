/*
 * Signs members in against the vendor service and checks what the screens show. The tests cover
 * the profile's fields, the message list with the newest first, and the bottom bar's buttons
 * before and after sign-in. They also check that two saved members keep their own config and
 * messages after the app starts again.
 */
package braterio.ir.brilclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import braterio.ir.brilclub.Records.Record_Mes;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** Jobs 3, 4, 8 and 9: profile, messages, navigation bar, saved users. */
public class ScreensTest extends AppTestBase {

    @Test
    public void profileShowsTheMember() throws Exception {
        profile p = signIn("1001", "1234");
        assertEquals("1001", text(p, R.id.title_acc));
        assertEquals("عضو نقره ای", text(p, R.id.title_titr));
        assertEquals("علی رضایی", text(p, R.id.profile_name));
        assertEquals("تهران، خیابان ولیعصر، پلاک ۱۲", text(p, R.id.profile_adr));
        assertEquals("02188001122", text(p, R.id.profile_tel));
        assertEquals("09121234567", text(p, R.id.profile_mobile));
        assertEquals("1404/01/15", text(p, R.id.profile_nogreh));
        assertEquals("1403/12/29", text(p, R.id.profile_eshterak));
        // The price is shown with a currency word added.
        assertEquals("2500000 ریال", text(p, R.id.profile_price));
    }

    @Test
    public void messagesNewestFirstWithLineBreaks() throws Exception {
        profile p = signIn("1001", "1234");
        click(p, R.id.button_mes);
        Mes m = follow(p);
        RecyclerView list = m.findViewById(R.id.mes_container);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first child is the message with the later date.
        View newest = list.getChildAt(0);
        assertEquals("تمدید اشتراک", ((TextView) newest.findViewById(R.id.mes_subject)).getText().toString());
        assertEquals("1405/06/02", ((TextView) newest.findViewById(R.id.mes_tarikh)).getText().toString());
        assertEquals("اشتراک شما به پایان رسیده است\nبرای تمدید تماس بگیرید", ((TextView) newest.findViewById(R.id.mes_sh)).getText().toString());
        assertEquals("خوش آمدید", ((TextView) list.getChildAt(1).findViewById(R.id.mes_subject)).getText().toString());
    }

    @Test
    public void navigationBar() throws Exception {
        Login login = start();
        click(login, R.id.button_profile);
        click(login, R.id.button_mes);
        // Checked after both clicks: since each started screen would be queued, null means neither
        // button started one before sign-in.
        assertNull(nextScreen(login));
        click(login, R.id.button_call);
        assertEquals(Callber.class.getName(), nextScreen(login));

        signIn("1001", "1234");
        // Each signed-in screen's buttons open their screens, and exit opens Login, finishes the
        // screen and sets accountNumber to -1.
        for (Class<? extends Base> type : Arrays.asList(profile.class, Callber.class, Mes.class)) {
            Base screen = Robolectric.buildActivity(type).setup().get();
            click(screen, R.id.button_profile);
            assertEquals(profile.class.getName(), nextScreen(screen));
            click(screen, R.id.button_call);
            assertEquals(Callber.class.getName(), nextScreen(screen));
            click(screen, R.id.button_mes);
            assertEquals(Mes.class.getName(), nextScreen(screen));
            click(screen, R.id.button_exit);
            assertEquals(Login.class.getName(), nextScreen(screen));
            assertTrue(screen.isFinishing());
            assertEquals(-1, app.accountNumber);
            app.accountNumber = 1001; // signed in again for the next screen
        }
    }

    /**
     * The Sqlind of each stored message in list order, joined by spaces.
     */
    private String messageCodes() {
        StringBuilder sb = new StringBuilder();
        for (Record_Mes mes : app.db.Getallmesdetails("")) sb.append(mes.Sqlind).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void savedUsersKeepTheirOwnDataAfterARestart() throws Exception {
        // The first member exits so the second signs in on the same app.
        click(signIn("1001", "1234"), R.id.button_exit);
        profile second = signIn("1002", "5678");
        assertEquals("مریم احمدی", text(second, R.id.profile_name));
        assertEquals("13 11", messageCodes());

        // A new start reloads the saved users, numbered by dbSuffix in sign-in order.
        app.onCreate(); // a new start of the app
        List<MyApplication.AppUser> users = app.appUsers;
        assertEquals(2, users.size());
        assertEquals(1, users.get(0).dbSuffix);
        assertEquals(2, users.get(1).dbSuffix);
        // Switching by account and user number (7 for 1001, 8 for 1002) brings back that member's
        // name and messages.
        assertTrue(app.ChangeCurrentAppUser("", 1001, 7));
        assertEquals("علی رضایی", app.loadappconfigstr("name", false));
        assertEquals("12 11", messageCodes());
        assertTrue(app.ChangeCurrentAppUser("", 1002, 8));
        assertEquals("مریم احمدی", app.loadappconfigstr("name", false));
    }
}
