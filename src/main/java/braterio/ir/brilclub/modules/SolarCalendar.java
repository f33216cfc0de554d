/*
 * Converts today's Gregorian date to the solar calendar by counting days and splitting the count
 * into cycles, years and months.
 */
package braterio.ir.brilclub.modules;

import java.util.Calendar;

public class SolarCalendar {

    // Today's solar (Jalali) date as yyyy/MM/dd
    public static String GetSolarDate() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 before the 1-based conversion.
        int[] j = GregorianToSolar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        // Locale.US keeps ASCII digits even when the default locale is Persian.
        return String.format(java.util.Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    // Counts the days since a fixed start, then splits them into 33-year cycles, 4-year groups and months
    static int[] GregorianToSolar(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        int days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + daysBeforeMonth[gm - 1];
        int jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days (186 in all) and the rest 30. For example, day 185
        // gives month 1 + 185/31 = 6 and day 1 + 30 = 31, while day 186 gives month 7, day 1.
        int jm = (days < 186) ? 1 + (days / 31) : 7 + ((days - 186) / 30);
        int jd = 1 + ((days < 186) ? (days % 31) : ((days - 186) % 30));
        return new int[]{jy, jm, jd};
    }
}
