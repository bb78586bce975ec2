package com.melronex.yeuhoabinh2.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Biorhythm (nhịp sinh học): the physical, emotional and intellectual cycles of 23, 28 and 33
 * days, counted from the birth date to the day looked at.
 */
public class NhipSinhHocUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * Takes the birth date (y, m, d) and the day looked at (y1, m1, d1) as form text; a missing,
     * non-numeric or impossible date gives a message instead of a result.
     */
    public String getFullResultNsh(String y, String m, String d, String y1, String m1, String d1) {
        long birth, day;
        try {
            birth = dayNumber(y, m, d);
            day = dayNumber(y1, m1, d1);
        } catch (IllegalArgumentException e) {
            return "Vui lòng nhập đầy đủ và đúng ngày sinh và ngày xem (ngày, tháng, năm bằng số).";
        }
        long days = day - birth;
        return "Ngày sinh: " + format(birth) + "<br/>Ngày xem: " + format(day)
                + "<br/>Số ngày: " + days
                + "<br/>Sức khỏe (23 ngày): " + cycle(days, 23) + "%"
                + "<br/>Tình cảm (28 ngày): " + cycle(days, 28) + "%"
                + "<br/>Trí tuệ (33 ngày): " + cycle(days, 33) + "%";
    }

    private long dayNumber(String y, String m, String d) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Drops the current time of day, so each date is midnight UTC, an exact multiple of
        // DAY_MS.
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
        // Exact before 1970 too, where the millis are negative whole days; 1 Jan 1970 is 0.
        return calendar.getTimeInMillis() / DAY_MS;
    }

    private String format(long dayNumber) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(dayNumber * DAY_MS);
        return String.format("%02d/%02d/%d", calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    private long cycle(long days, int period) {
        // From -100 to 100; 23 days on the 28-day cycle: sin(2π·23/28) ≈ -0.901, so -90.
        return Math.round(100 * Math.sin(2 * Math.PI * days / period));
    }
}
