/*
 * Offers one static helper that turns a timestamp string into a Date.
 */
package com.lorrono.aesadsnetwork.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReportService {

    /**
     * Parses "MM/dd/yyyy HH:mm:ss"; returns null when the text does not match.
     */
    public static Date parseDate(String text) {
        try {
            // A fresh formatter is made per call because SimpleDateFormat is not thread-safe. It
            // is lenient by default, so out-of-range fields roll over rather than fail.
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
