/*
 * Records how many Facebook app events and AdWords conversion reports exist, signs in by phone
 * through OfflineHost, and expects exactly one new entry in each list. The new event must be a
 * successful phone login of the AccountKit PhoneNumber type, and the new report must carry the
 * login conversion label.
 */
package com.quavidor.classic.analytics;

import static org.junit.Assert.assertEquals;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.quavidor.classic.ui.download.OfflineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassicTrackerTest {

    @Test
    public void phoneSignInReachesFacebookAppEventsAndAdWords() {
        // Counts are taken before the sign-in because both logs keep entries across tests, so only
        // entries after these indexes are checked.
        int events = AppEventsLogger.getLoggedEventsForTesting().size();
        int reports = AdWordsConversionReporter.getReportsForTesting().size();
        OfflineHost.signIn("9812340008");

        List<AppEventsLogger.LoggedEvent> logged = AppEventsLogger.getLoggedEventsForTesting();
        assertEquals(events + 1, logged.size());
        AppEventsLogger.LoggedEvent login = logged.get(events);
        assertEquals("Login_Phone", login.name);
        assertEquals("Success", login.parameters.getString("Login_Status"));
        assertEquals("AccountKit PhoneNumber", login.parameters.getString("Type"));
        List<AdWordsConversionReporter.Report> sent = AdWordsConversionReporter.getReportsForTesting();
        assertEquals(reports + 1, sent.size());
        // The report is matched by its label string exactly.
        assertEquals("YOUR_LOGIN_CONVERSION_LABEL", sent.get(reports).label);
    }
}
