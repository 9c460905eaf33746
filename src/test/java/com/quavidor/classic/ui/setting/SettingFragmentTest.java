/*
 * Exercises the profile editing of SettingFragment for a signed-in listener: name and state,
 * gallery and camera pictures, the Wi-Fi-only toggle, and a blank name. openSettings opens the
 * screen through drawer row 8, waits until the state spinner is filled, and presses edit; done
 * presses the done button and idles the main looper. Each test then checks the drawer header, the
 * preferences, or the user record as the test server holds it through SignedInHome.userAtServer.
 * mHome is set at the start of every test and read by the helpers and assertions afterwards.
 */
package com.quavidor.classic.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.quavidor.classic.R;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.SignedInHome;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Set by openSettings, or directly by a test that opens settings its own way; JUnit makes a
     * new instance per test, so no activity carries over.
     */
    private HomeActivity mHome;

    private SettingFragment openSettings(String phone) {
        mHome = SignedInHome.open(phone).get();
        TestUser.drawerRow(mHome, 8);
        SettingFragment settings = (SettingFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        // Editing starts only after the spinner holds more than one entry, so setSelection(1) in
        // the first test has a state to select.
        TestHost.idleUntil(() -> ((Spinner) settings.requireView().findViewById(R.id.artist_spinner)).getCount() > 1);
        settings.requireView().findViewById(R.id.btn_edit).performClick();
        return settings;
    }

    /**
     * Idling after the click lets the save and any dialog it opens get posted before the test
     * checks for them.
     */
    private void done(SettingFragment settings) {
        settings.requireView().findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nameAndStateEditedAreSavedAndShownInTheDrawerHeader() throws Exception {
        SettingFragment settings = openSettings("listener101@example.com");
        ((EditText) settings.requireView().findViewById(R.id.profile_name_edt_txt)).setText("Meera Iyer");
        Spinner states = settings.requireView().findViewById(R.id.artist_spinner);
        // After selecting index 1 the looper is idled, so getSelectedView shows the new choice;
        // its text is then compared with what the server stored.
        states.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        String state = ((TextView) states.getSelectedView().findViewById(R.id.text1)).getText().toString();
        done(settings);

        TextView header = mHome.findViewById(R.id.profile_name_txt);
        // The header is refreshed after the save completes, so it is waited for rather than
        // asserted at once.
        TestHost.idleUntil(() -> "Meera Iyer".contentEquals(header.getText()));
        JsonObject user = SignedInHome.userAtServer(mHome);
        assertEquals("Meera Iyer", user.get("name").getAsString());
        assertEquals(state, user.get("state").getAsString());
    }

    @Test
    public void pickedProfilePictureIsUploadedAsMultipart() throws Exception {
        SettingFragment settings = openSettings("listener102@example.com");
        File picture = new File(mHome.getCacheDir(), "face.png");
        // An 8 by 8 PNG is written with the desktop ImageIO, so the file needs no Android bitmap
        // code; its bytes are the expected upload.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        byte[] bytes = Files.readAllBytes(picture.toPath());
        settings.requireView().findViewById(R.id.img_profile).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        // Item 1 of the choice dialog leads to the picker, and item 0 to the camera, as the camera
        // test checks.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent picker = shadowOf(mHome).getNextStartedActivityForResult().intent;
        // The picker's result carries the file Uri as its data, the way a picked image is
        // delivered.
        shadowOf(mHome).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        done(settings);

        // The stored profile_image preference becomes non-empty once the upload has been answered;
        // its default here is the empty string.
        TestHost.idleUntil(() -> !ClassicPrefUtils.getInstance(mHome).getPrefString("profile_image", "").isEmpty());
        String url = SignedInHome.userAtServer(mHome).get("profilePic").getAsString();
        // The picture is fetched back from the URL that the server recorded, and the bytes must
        // match what was written, so the image was uploaded unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /**
     * Native graphics are needed so the shown bitmap holds real pixels for centre to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPictureBecomesTheProfilePicture() {
        SettingFragment settings = openSettings("listener105@example.com");
        // The camera permission is granted before the tap, so the intent is launched without a
        // permission request.
        shadowOf(mHome.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImageView picture = settings.requireView().findViewById(R.id.img_profile);
        picture.performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent camera = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        // The photo comes back as the data extra of the result, not as a file Uri.
        shadowOf(mHome).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The check passes only when the image view shows a BitmapDrawable whose middle pixel is
        // magenta, that is, the photo returned by the camera.
        TestHost.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) picture.getDrawable()).getBitmap()) == Color.MAGENTA);
    }

    private static int centre(Bitmap shown) {
        // Integer halves: for the 8 by 8 photo this reads pixel (4, 4).
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void nameIsSavedWhenTheStatesCouldNotBeFetched() throws Exception {
        mHome = SignedInHome.open("listener106@example.com").get();
        String state = SignedInHome.userAtServer(mHome).get("state").getAsString();
        ConnectivityManager cm = mHome.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network while settings opens, the state list cannot be fetched; the
        // network is restored before edit, so the save itself can still reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestUser.drawerRow(mHome, 8);
        SettingFragment settings = (SettingFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        shadowOf(cm).setActiveNetworkInfo(network);
        settings.requireView().findViewById(R.id.btn_edit).performClick();
        ((EditText) settings.requireView().findViewById(R.id.profile_name_edt_txt)).setText("Ravi Menon");
        done(settings);

        TextView header = mHome.findViewById(R.id.profile_name_txt);
        TestHost.idleUntil(() -> "Ravi Menon".contentEquals(header.getText()));
        // The state stored on the server before the test must be unchanged, since no state was
        // picked.
        assertEquals(state, SignedInHome.userAtServer(mHome).get("state").getAsString());
    }

    @Test
    public void wifiOnlyToggleIsKeptInPreferences() {
        SettingFragment settings = openSettings("listener103@example.com");
        // One click on the toggle must leave the Wi-Fi-only preference true.
        settings.requireView().findViewById(R.id.toggleButton).performClick();
        assertTrue(ClassicUtil.getWiFiEnaled(mHome));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        SettingFragment settings = openSettings("listener104@example.com");
        ((EditText) settings.requireView().findViewById(R.id.profile_name_edt_txt)).setText("");
        done(settings);
        // Both the dialog and its message view are waited for, since the message view is looked up
        // inside it.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_message) != null);
        assertEquals("Please enter name",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
        // A refused save leaves the screen in edit mode, and the server keeps the earlier name.
        assertTrue(settings.isEditable());
        assertEquals("Listener104", SignedInHome.userAtServer(mHome).get("name").getAsString());
    }
}
