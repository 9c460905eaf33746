/*
 * Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter (Google AdWords conversion
 * tracking SDK, googleadwordsconversiontracking), which the registry here does not serve. Own code,
 * written from this app's caller (analytics.ClassicTracker: reportWithConversionId(context, id, label,
 * value, repeatable)).
 *
 * Reports are recorded in memory and written to the log (tag "AdWordsConversion"); nothing is sent. A
 * report that is not repeatable is recorded once per conversion id and label, as a one-time conversion
 * counts once. getReportsForTesting() is for tests only: the app does not call it.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdWordsConversionReporter {

    private static final String TAG = "AdWordsConversion";
    private static final List<Report> sReports = new ArrayList<>();
    private static final Set<String> sOneTimeReported = new HashSet<>();

    /** One recorded conversion report. */
    public static final class Report {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;
        public final long timeMillis;

        Report(String conversionId, String label, String value, boolean repeatable, long timeMillis) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
            this.timeMillis = timeMillis;
        }

        @Override
        public String toString() {
            return conversionId + "/" + label + " value=" + value + (repeatable ? " (repeatable)" : "");
        }
    }

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Report report = new Report(conversionId, label, value, isRepeatable, System.currentTimeMillis());
        synchronized (sReports) {
            if (!isRepeatable && !sOneTimeReported.add(conversionId + "/" + label)) {
                Log.d(TAG, "Already reported once, not repeatable: " + report);
                return;
            }
            sReports.add(report);
        }
        Log.d(TAG, (context != null ? context.getPackageName() + ": " : "") + report);
    }

    /** Test-only: the reports recorded so far in this process, oldest first. */
    public static List<Report> getReportsForTesting() {
        synchronized (sReports) {
            return Collections.unmodifiableList(new ArrayList<>(sReports));
        }
    }
}
