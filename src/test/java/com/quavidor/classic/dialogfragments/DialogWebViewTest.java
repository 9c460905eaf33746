/*
 * Checks that the FAQ row of the signed-in home drawer opens a web view dialog on the API host's
 * FAQ page. It reads the URL the WebView last loaded through its Robolectric shadow, then fetches
 * that URL to confirm the page really holds FAQ content.
 */
package com.quavidor.classic.dialogfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.SignedInHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DialogWebViewTest {

    @Test
    public void faqFromTheDrawerOpensTheFaqPageOfTheApiHost() throws Exception {
        HomeActivity home = SignedInHome.open("listener201@example.com").get();
        // Drawer row 9 is expected to open the FAQ dialog. The dialog is added under the tag
        // HomeActivity, not under its own class name.
        TestUser.drawerRow(home, 9);
        DialogWebView dialog = (DialogWebView) home.getSupportFragmentManager().findFragmentByTag("HomeActivity");
        WebView page = dialog.getDialog().findViewById(R.id.settings_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(SignedInHome.server().baseUrl() + "/classic-static/faq", url);
        // Fetching the URL proves the host serves the page, not only that the WebView was pointed
        // at it.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("FAQs"));
        }
    }
}
