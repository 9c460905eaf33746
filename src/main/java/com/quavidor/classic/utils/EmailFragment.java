/*
 * Shows a full-screen dialog that takes an email address and sends a Firebase sign-in link to it.
 * Tapping the next button checks the address with ClassicUtil.checkValidEmail. createDynamicLink
 * then builds a short Dynamic Link, and only when that task succeeds does
 * sendEmailVerificationWithContinueUrl send the email with it as the continue URL. Both
 * asynchronous results update the message text and spinner and report to the optional
 * EmailFragmentDialogCallback; a sent email also stores the address through ClassicUtil.setEmail.
 */
package com.quavidor.classic.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.ui.widgets.ClassicTextView;

public class EmailFragment extends DialogFragment implements View.OnClickListener{

    private static final String SHOW_USER_STATUS = "showUserStatus";
    private static final String TAG = "EmailFragment";
    private ImageView mBackButton;
    private ClassicTextView mOkButton;
    private EditText mMailEditText;
    private ClassicTextView messageText;
    /**
     * This listener is optional; every use is null-checked, so the dialog works without one.
     */
    private EmailFragmentDialogCallback mEmailFragmentDialogCallback;
    private FrameLayout mSpinnerLayout;

    /**
     * PAGE_LINK is the Dynamic Links domain prefix, and PAGE_LINK_SHORT is the same host without
     * the scheme, as the email settings builder takes it.
     */
    private static final String PACKAGE_NAME = "com.quavidor.classic";
    private static final String PAGE_LINK = "https://links.musicapp.example";
    private static final String PAGE_LINK_SHORT = "links.musicapp.example";
    private static final String QUAVIDOR_LINK = "https://www.musicapp.example/player/?link=open&type=register";

    /**
     * Both factories return a plain new instance with no arguments, so they are interchangeable.
     */
    public static EmailFragment createEmailFragment(){
        return new EmailFragment();
    }
    public static EmailFragment newInstance(){
        return new EmailFragment();
    }

    public void setEmailFragmentDialogCallback(EmailFragmentDialogCallback emailFragmentDialogCallback){
        this.mEmailFragmentDialogCallback = emailFragmentDialogCallback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme set here is what getTheme returns in onCreateDialog, which runs later in the
        // lifecycle; the no-title black theme fills the screen.
        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.full_Screen_dialog_animation;
        return dialog;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_fragment, container, false);
        initUi(view);
        return view;
    }

    /**
     * Binds the views from the email_fragment layout and registers this fragment as the click
     * listener for back and next, which onClick and both completion handlers rely on.
     */
    private void initUi(View view){
        mBackButton = (ImageView) view.findViewById(R.id.toolbar_back_button);
        mOkButton = (ClassicTextView) view.findViewById(R.id.next_button);
        mSpinnerLayout = (FrameLayout)view.findViewById(R.id.reverb_progress_spinner);
        mMailEditText = (EditText)view.findViewById(R.id.edit_txt_email);
        messageText = (ClassicTextView)view.findViewById(R.id.dialog_message);
        mBackButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    /**
     * Swaps the spinner and the next button; INVISIBLE keeps both in the layout, so nothing shifts
     * when they trade places.
     */
    private void setSpinnerVisibility(Boolean status){
        if(status){
            mSpinnerLayout.setVisibility(View.VISIBLE);
            mOkButton.setVisibility(View.INVISIBLE);
        }else{
            mSpinnerLayout.setVisibility(View.INVISIBLE);
            mOkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_back_button) {
            // The dialog is dismissed before the callback runs, so the listener sees it already
            // closing.
            dismissDialog();
            if(mEmailFragmentDialogCallback != null){
                mEmailFragmentDialogCallback.onBackClicked();
            }
        } else if (id == R.id.next_button) {
            String mailId =  mMailEditText.getText().toString();
            if(ClassicUtil.checkValidEmail(mailId)){
                // The link is created asynchronously, so the spinner shown next stays up until one
                // of the completion handlers hides it.
                createDynamicLink(mailId);
                setSpinnerVisibility(true);

            }else{
                // An invalid address only shows a popup; no Firebase call is made and the spinner
                // stays hidden.
                ClassicUtil.showPopupMessage(getContext(), getResources().getString(R.string.txt_msg_registration_failed), getResources().getString(R.string.txt_msg_valid_email));
            }
        }
    }



    private void dismissDialog() {
        getDialog().dismiss();
    }

    private void createDynamicLink(final String email) {
        // Kept for the email callback, which may run after the dialog has been detached.
        final Context appContext = getContext().getApplicationContext();
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(QUAVIDOR_LINK))
                .setDomainUriPrefix(PAGE_LINK)
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // The email is sent only once the short link exists, so a failure here
                        // never reaches the email step.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            task.getResult().getPreviewLink();
                            sendEmailVerificationWithContinueUrl(appContext,email,shortLink.toString());
                            Log.d("",shortLink.toString());

                        } else {
                            // On failure the error text replaces the message, the next button
                            // comes back for a retry, and the callback is told.
                            messageText.setText(R.string.account_kit_title_error);
                            setSpinnerVisibility(false);
                            if(mEmailFragmentDialogCallback!=null){
                                mEmailFragmentDialogCallback.handleFailure();
                            }
                            Logger.d("error to send email");
                        }
                    }
                });
    }

    public void sendEmailVerificationWithContinueUrl(final Context appContext,final String email,String shortLink) {

        // handleCodeInApp must be true for email-link sign-in. The true flag on the Android
        // package asks for installation if the app is missing, and the third argument sets the
        // minimum app version that may open the link.
        ActionCodeSettings actionCodeSettings = ActionCodeSettings.newBuilder()
                .setAndroidPackageName(PACKAGE_NAME,true,"1.3.9.1")
                .setIOSBundleId(QUAVIDOR_LINK)
                .setHandleCodeInApp(true)
                .setDynamicLinkDomain(PAGE_LINK_SHORT)
                .setUrl(shortLink)
                .build();


        FirebaseAuth auth =  FirebaseAuth.getInstance();
        auth.setLanguageCode("en");
        auth.sendSignInLinkToEmail(email,actionCodeSettings)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Email sent.");
                            setSpinnerVisibility(false);
                            // Uses the application context captured before the link was built, so
                            // the save does not depend on the fragment still being attached.
                            ClassicUtil.setEmail(appContext,email);
                            messageText.setText(R.string.account_kit_title_email_verify);
                            // This must follow setSpinnerVisibility(false), which makes the button
                            // visible again, so that a successful send leaves no button to press.
                            mOkButton.setVisibility(View.INVISIBLE);
                            if(mEmailFragmentDialogCallback!=null){
                                mEmailFragmentDialogCallback.handleSuccess();
                            }
                        } else {
                            messageText.setText(R.string.account_kit_title_error);
                            setSpinnerVisibility(false);
                            if(mEmailFragmentDialogCallback!=null){
                                mEmailFragmentDialogCallback.handleFailure();
                            }
                            Logger.d("error to send email");
                        }
                    }
                });
    }


    /**
     * The host implements this: handleSuccess runs after the email is sent, handleFailure when
     * either Firebase step fails, and onBackClicked after the back button dismisses the dialog.
     */
    public  interface EmailFragmentDialogCallback {
        void handleSuccess();

        void handleFailure();

        void onBackClicked();
    }

}
