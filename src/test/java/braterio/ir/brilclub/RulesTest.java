/*
 * Checks the display helpers reached through a started Login, which is a Base, along with view
 * lookup by tag, screen size, text width and alert colours. It also checks the DBHelper message
 * store, the solar date and the digit conversion. Each test fixes worked inputs and the exact
 * output expected.
 */
package braterio.ir.brilclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import braterio.ir.brilclub.modules.SolarCalendar;
import braterio.ir.brilclub.modules.WebService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;

/** Job 10: the rules of the display helpers and the message store, as their comments state them. */
public class RulesTest extends AppTestBase {

    @Test
    public void numberHelpers() {
        Base b = start();
        // Comma separators are dropped; both a non-number and null give -1.
        assertEquals(new BigDecimal("1234.56"), b.GetBigDecimalValue("1,234.56"));
        assertEquals(BigDecimal.valueOf(-1), b.GetBigDecimalValue("abc"));
        assertEquals(BigDecimal.valueOf(-1), b.GetBigDecimalValue(null));
        // Whole values print with no decimal part, but 1e10 keeps Java's exponent form.
        assertEquals("5", b.floatToString(5.0));
        assertEquals("5.25", b.floatToString(5.25));
        assertEquals("1.0E10", b.floatToString(1e10));
        assertEquals("5", b.floatToString(5f));
        // The fraction is dropped from 1234567.5, yet "1.5" stays as it is.
        assertEquals("1,234,567", b.insertcoma("1234567.5"));
        assertEquals("123,456", b.insertcoma("123456"));
        assertEquals("1.5", b.insertcoma("1.5"));
        // Ties go to the even neighbour: 2.5 gives 2 and 3.5 gives 4.
        assertEquals("2", b.bigdecsh(new BigDecimal("2.5")));
        assertEquals("4", b.bigdecsh(new BigDecimal("3.5")));
        assertEquals("1,234,567", b.bigdecsh(new BigDecimal("1234567")));
        assertEquals("", b.bigdecsh(null));
        assertEquals("ababab", MyApplication.stringof("ab", 3));
        // The 4 counts significant digits, not decimal places: 123.456 becomes 123.5.
        assertEquals(new BigDecimal("123.5"), MyApplication.round(new BigDecimal("123.456"), 4));
        assertEquals(1.26f, MyApplication.roundfloat(1.256f, 2), 0);
        // The same result must come back when the default locale uses other digits and decimal
        // sign; the phone's locale is restored afterwards.
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR")); // Persian digits and decimal sign
        assertEquals(1.26f, MyApplication.roundfloat(1.256f, 2), 0);
        Locale.setDefault(phone);
    }

    @Test
    public void dateAndFilterHelpers() {
        Base b = start();
        // Eight digits split 4/2/2; with nine the last digit is dropped, and seven give an empty
        // string.
        assertEquals("1405/09/27", b.tarikhtostr(14050927));
        assertEquals("1234/56/78", b.tarikhtostr(123456789));
        assertEquals("", b.tarikhtostr(1234567));
        // The first non-empty part is wrapped in parentheses and joined with "and"; the second
        // part alone stays unwrapped.
        assertEquals("(a) and (b)", b.addfilter("a", "b"));
        assertEquals("(a)", b.addfilter("a", ""));
        assertEquals("b", b.addfilter("", "b"));
        assertEquals("", b.addfilter("", ""));
    }

    @Test
    public void findViewWithTagMatchesLeavesOnly() {
        Base b = start();
        LinearLayout root = new LinearLayout(b);
        FrameLayout tagged = new FrameLayout(b);
        tagged.setTag("x");
        TextView inner = new TextView(b);
        inner.setTag("x");
        TextView other = new TextView(b);
        other.setTag("y");
        tagged.addView(inner);
        root.addView(tagged);
        root.addView(other);
        // Only leaves count: the tagged FrameLayout holding inner is skipped, and the "y" view is
        // left out.
        assertEquals(Arrays.<View>asList(inner), Base.findViewWithTagRecursively(root, "x"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenSize() {
        Base b = start();
        // 360 by 640 dp at xxhdpi is 1080 by 1920 pixels; the diagonal of about 2203 pixels over
        // 480 dpi gives 4.59 inches.
        assertEquals(4.59, b.GetScreenInch(), 0.01);
        assertEquals(1080, b.GetScreenWidthInPixels());
    }

    /**
     * Native graphics makes text measurement real, so a longer string must come out wider.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textWidthWithTheAppFont() {
        assertTrue(DBHelper.gettextwidth(app, "کلوپ برلیان") > DBHelper.gettextwidth(app, "کلوپ"));
    }

    /**
     * Reads colorAccent from the theme of the latest dialog.
     */
    private static int accent() {
        TypedValue value = new TypedValue();
        ShadowDialog.getLatestDialog().getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    @Test
    public void errorAlertsHaveTheirOwnStyle() {
        Base b = start();
        int red = b.getResources().getColor(R.color.error_red), blue = b.getResources().getColor(R.color.flat_blue);
        // A title equal to the error string gets the red accent; any other title, and all-null
        // arguments, get blue.
        b.SimpleAlert(b.getString(R.string.error), "m", "ok", null);
        assertEquals(red, accent());
        b.SimpleAlert("پیغام", "m", "ok", "no");
        assertEquals(blue, accent());
        b.SimpleAlert(null, null, null, null);
        assertEquals(blue, accent());
    }

    @Test
    public void messageStore() {
        // A separate database named "rules" also becomes app.db, so the helpers that use app.db
        // see these rows.
        DBHelper db = app.db = new DBHelper(app, "rules", null, DBHelper.DATABASE_VERSION);
        db.Updatemes(1, "s1", "a\u00a0b", "x", 0, "1405/01/01");
        // The second write to code 1 adds no row and leaves the subject "s1", so three rows
        // remain.
        db.Updatemes(1, "again", "c", "x", 0, "1405/01/02");
        db.Updatemes(3, "s3", "c", "x", 5, "1405/01/03");
        db.Updatemes(2, "s2", "c", "x", 5, "1405/01/02");
        assertEquals(3, db.getrecordCount("select * from mes"));
        assertEquals("s1", db.getvalue("select Subject from mes where code=1", "Subject", "string"));
        // A non-breaking space is stored as a line break.
        assertEquals("a\nb", db.getvalue("select Sh from mes where code=1", "Sh", "string"));
        // The list runs 3, 2, 1, so code 1 comes last; with Cuscode=5 only codes 3 and 2 remain,
        // in that order.
        assertEquals(1, db.Getallmesdetails("").get(2).Sqlind);
        assertEquals(3, db.Getallmesdetails("Cuscode=5").get(0).Sqlind);
        assertEquals(2, db.Getallmesdetails("Cuscode=5").get(1).Sqlind);
        // Each column is wrapped in ifnull with a default for its type: '' for string, 0 for
        // number, false for bool.
        assertEquals("ifnull(Subject,'') as Subject ,ifnull(Code,0) as Code ,ifnull(B,false) as B",
                db.makeselectsh("Subject", "string", "Code", "number", "B", "bool"));
        assertEquals("5", db.getvalue("select Cuscode from mes where code=3", "Cuscode", "int"));
        // A missing row gives "0" for int and "" for string.
        assertEquals("0", db.getvalue("select Cuscode from mes where code=9", "Cuscode", "int"));
        assertEquals("", db.getvalue("select Subject from mes where code=9", "Subject", "string"));
        // Getmax answers one more than the maximum: 3 gives "4", and no rows give "1.0".
        assertEquals("4", db.Getmax("integer", "select max(Sqlind) as max from mes"));
        assertEquals("1.0", db.Getmax("bigdecimal", "select max(Sqlind) as max from mes where code=9"));
    }

    @Test
    public void solarDateMatchesThePersianCalendar() {
        android.icu.util.Calendar persian = android.icu.util.Calendar.getInstance(new android.icu.util.ULocale("fa_IR@calendar=persian"));
        persian.setTime(java.util.Calendar.getInstance().getTime()); // the real clock, not the test's
        // Both sides are formatted with Locale.US, so only the dates themselves are compared.
        assertEquals(String.format(Locale.US, "%04d/%02d/%02d", persian.get(android.icu.util.Calendar.YEAR),
                persian.get(android.icu.util.Calendar.MONTH) + 1, persian.get(android.icu.util.Calendar.DAY_OF_MONTH)), SolarCalendar.GetSolarDate());
    }

    @Test
    public void englishDigits() {
        // Persian digits and the separator give "12345"; the int form gives the same digits.
        assertEquals("12345", WebService.EnglishINT("۱۲٬۳۴۵"));
        assertEquals("1001", WebService.EnglishINT(1001));
    }
}
