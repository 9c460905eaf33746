/*
 * Runs the email sign-up screen: it builds the form, prefills the dialing code from a country-code
 * lookup, checks the entered fields, and posts a registration request. A button tap flows through
 * onClick, validateSignUp, performValidation and performSignUp, and the network reply lands in the
 * success or error handler. The success handler stores tokens, trial data and user details through
 * ClassicUtil, logs analytics, then replaces the task with HomeActivity. The fields mUserEmail and
 * the view references are shared state: validateSignUp sets the email before the later steps read
 * it, and initUi must bind the views before anything else touches them.
 */
package com.quavidor.classic.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AppsFlyerLib;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.model.CountryCode;
import com.quavidor.classic.model.LoginResponse;
import com.quavidor.classic.model.RememberUser;
import com.quavidor.classic.model.UserLogin;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicSignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "ClassicSignUpActivity";
    private RequestQueue mVolleyQueue;
    /**
     * Set from the email field in validateSignUp and read later by performValidation,
     * performSignUp and the success handler, so every submit refreshes it before those run.
     */
    private String mUserEmail;
    private CheckBox rememberMeCheckbox;
    private EditText mCountryCodeEditText;
    private ProgressWheel mLoadingProgress;
    private ImageView backButton;
    private ClassicTextView mTermsAndPolicy;
    /**
     * Filled by the country-code response; the phone code is also written into the code field.
     */
    private String mCountyCode, mCountryPhoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initUi binds the views the later calls use, and the text watcher is
        // attached before the lookup starts, so the phone code set by the response also gets its
        // leading "+".
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initUi();
        sendScreenVisitAnalytics();
        createTermsAndConditionText();
        setTextWatcherToCountryCode();
        getCountryCode();
    }

    private void setTextWatcherToCountryCode() {

        // Keeps a "+" in the dialing-code field. Editing the Editable here fires the watcher
        // again, but the second pass finds the "+" and changes nothing, so it does not loop.
        mCountryCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An emptied field becomes "+". Text such as "91" becomes "+91", while any text
                // that already has a "+" anywhere, for example "9+1", is left unchanged.
                if (s.length() == 0) {
                    s.append("+");
                } else if (s.length() > 0 && !s.toString().contains("+")) {
                    s.insert(0, "+");
                }
            }
        });
    }


    private void getCountryCode() {
        // Plain GET with no extra query parameters, sent through the shared VolleyWrapper queue
        // rather than this activity's own mVolleyQueue.
        Uri.Builder builder = Uri.parse(Constants.getCountryCodeUrl()).buildUpon();
        GsonRequest<CountryCode> request = new GsonRequest<>(Request.Method.GET, builder.toString(), CountryCode.class, null, handelSuccessResponse(), handelErrorResponse());
        VolleyWrapper.getInstance(this).addToRequestQueue(request);
    }

    private Response.ErrorListener handelErrorResponse() {

        return null;
    }

    private Response.Listener<CountryCode> handelSuccessResponse() {
        return new Response.Listener<CountryCode>() {
            @Override
            public void onResponse(CountryCode response) {
                // Writing the phone code into the field triggers the watcher above, so a code
                // returned without "+" is shown with one.
                if (response != null) {
                    mCountyCode = response.getData().getCountryCode();
                    mCountryPhoneCode = response.getData().getPhoneCode();
                    mCountryCodeEditText.setText(mCountryPhoneCode);
                }
            }
        };
    }


    private void sendScreenVisitAnalytics() {
        // Logged once per onCreate, so it also runs again when the activity is recreated.
        ClassicTracker.get().logScreenVisits("Registration", null, false);
    }


    private void initUi() {
        // This queue is used only by performSignUp.
        mVolleyQueue = Volley.newRequestQueue(this);
        findViewById(R.id.btn_email_signup).setOnClickListener(this);
        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rememberMeCheckbox = findViewById(R.id.chk_signup_remember_me);
        mCountryCodeEditText = findViewById(R.id.edit_txt_signup_mobile_code);
        mLoadingProgress = findViewById(R.id.progress_loading);
        backButton = findViewById(R.id.back_btn);
        mTermsAndPolicy = findViewById(R.id.signup_terms_and_condition);
        // Without LinkMovementMethod the ClickableSpans set in createTermsAndConditionText would
        // not receive taps; the transparent highlight hides the tint shown while a span is
        // pressed.
        mTermsAndPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mTermsAndPolicy.setHighlightColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void createTermsAndConditionText() {
        String fullText;
        fullText = getResources().getString(R.string.term_and_policy_text);
        // The string resource must contain both phrases exactly. Otherwise indexOf returns -1, and
        // setSpan rejects the negative start.
        int termStartIndex = fullText.indexOf("Terms and Conditions");
        SpannableStringBuilder spanString = new SpannableStringBuilder(fullText);
        // 20 is the length of "Terms and Conditions", so the span covers exactly that phrase; 14
        // below is the length of "Privacy Policy".
        spanString.setSpan(new StyleSpan(Typeface.BOLD), termStartIndex, termStartIndex + 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int policyStartIndex = fullText.indexOf("Privacy Policy");
        spanString.setSpan(new StyleSpan(Typeface.BOLD), policyStartIndex, policyStartIndex + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold spans are copied into a SpannableString, and the clickable spans are then added
        // over the same ranges.
        SpannableString termsAndPolicyText = new SpannableString(spanString);

        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                termsUseClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                // Removes the link underline and uses the normal text colour, so the clickable
                // phrases look like the surrounding bold text.
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.main_text_color));
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                privacyPolicyClicked();

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.main_text_color));
            }
        };
        // The click ranges match the bold ranges, so tapping a bold phrase opens its page.
        termsAndPolicyText.setSpan(termsClick, termStartIndex, termStartIndex + 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPolicyText.setSpan(privacyClick, policyStartIndex, policyStartIndex + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTermsAndPolicy.setText(termsAndPolicyText);
    }

    private void termsUseClicked() {
        // Shows a no-connection popup instead of opening the page when the device is offline.
        if (ClassicUtil.isNetworkConnected(this)) {
            showWebView("Terms of Service");
        } else {
            ClassicUtil.showPopupMessage(this, getString(R.string.no_internet_connection),
                    getString(R.string.internet_connection_message));
        }
    }

    private void privacyPolicyClicked() {
        if (ClassicUtil.isNetworkConnected(this)) {
            showWebView("Privacy Policy");
        } else {
            ClassicUtil.showPopupMessage(this, getString(R.string.no_internet_connection),
                    getString(R.string.internet_connection_message));
        }
    }

    private void showWebView(String title) {
        // The title goes to DialogWebView in its arguments under "webview_title"; "webview_dialog"
        // is the fragment tag for the shown dialog.
        DialogWebView dialog = new DialogWebView();

        Bundle bundle = new Bundle();
        String key = "webview_title";
        bundle.putString(key, title);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "webview_dialog");
    }

    @Override
    public void onClick(View view) {

        // Only the email sign-up button is registered with this listener; the back button has its
        // own listener.
        switch (view.getId()) {
            case R.id.btn_email_signup:
                // Checks connectivity before any field validation, so an offline tap shows only
                // the no-internet popup.
                if (ClassicUtil.isNetworkConnected(this)) {
                    validateSignUp();
                } else {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.signup_failed), getResources().getString(R.string.signup_no_internet_connection_message));
                }
                break;
        }
    }

    private void validateSignUp() {
        EditText nameEditxt = findViewById(R.id.edit_txt_name);
        // Only the name is trimmed; the email, both passwords and the mobile number are used
        // exactly as typed.
        String name = nameEditxt.getText().toString().trim();
        EditText emailEditTxt = findViewById(R.id.edit_txt_signup_email);
        mUserEmail = emailEditTxt.getText().toString();
        EditText pwdEditTxt = findViewById(R.id.edit_txt_signup_pwd);
        String pwd = pwdEditTxt.getText().toString();
        EditText confirmPwdEditTxt = findViewById(R.id.edit_txt_signup_confirm_pwd);
        String conf_pwd = confirmPwdEditTxt.getText().toString();
        EditText mobileNo = findViewById(R.id.edit_txt_signup_mobile);
        String mobile_no = mobileNo.getText().toString();
        String countryCode = mCountryCodeEditText.getText().toString();


        // This branch is taken when the name, email or password is blank. Sign-up continues from
        // here only when the code field is exactly "+91" and a valid mobile number is entered.
        // Then performValidation gets isPhoneNo true and skips the email checks.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mUserEmail) || TextUtils.isEmpty(pwd)) {


            if (countryCode == null || !countryCode.equals("+91")) {
                // Any code other than "+91", including the bare "+" the watcher leaves in an empty
                // field, stops here with the blank-fields message.
                ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed), getResources().getString(R.string.txt_msg_fields_blank));
            } else {

                if (TextUtils.isEmpty(mobile_no)) {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed), getResources().getString(R.string.txt_msg_fields_blank));
                } else if (TextUtils.isEmpty(countryCode)) {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed), getResources().getString(R.string.txt_msg_empty_country_code));
                } else if (!ClassicUtil.isValidPhoneNumber(mobile_no)) {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed), getResources().getString(R.string.txt_msg_invaild_mobile_number));
                } else {
                    performValidation(true, name, pwd, conf_pwd, mobile_no, countryCode);
                }

            }
        } else {
            // With name, email and password filled, a code other than "+91" goes straight on with
            // email checks on, whatever the mobile field holds.
            if (countryCode == null || !countryCode.equals("+91")) {
                performValidation(false, name, pwd, conf_pwd, mobile_no, countryCode);
            } else {
                // With "+91", the mobile number may be left empty, but a non-empty number must
                // pass isValidPhoneNumber.
                if (TextUtils.isEmpty(mobile_no)) {
                    performValidation(false, name, pwd, conf_pwd, mobile_no, countryCode);
                } else if (!ClassicUtil.isValidPhoneNumber(mobile_no)) {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed), getResources().getString(R.string.txt_msg_invaild_mobile_number));
                } else {
                    performValidation(false, name, pwd, conf_pwd, mobile_no, countryCode);
                }
            }
        }

    }

    /**
     * Checks run in the order name, email, passwords. Each failure shows a registration-failed
     * popup with its own message, and the request is sent only when all of them pass. isPhoneNo
     * true skips the email checks entirely.
     */
    private void performValidation(boolean isPhoneNo, String name, String pwd, String conf_pwd, String mobile_no, String countryCode) {

        if (!TextUtils.isEmpty(name)) {
            if (!isPhoneNo) {
                if (TextUtils.isEmpty(mUserEmail)) {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed),
                            getResources().getString(R.string.txt_msg_valid_email));
                } else if (!ClassicUtil.checkValidEmail(mUserEmail)) {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed),
                            getResources().getString(R.string.txt_msg_valid_email));
                    return;
                }
            }


            if (!TextUtils.isEmpty(pwd)) {
                // The comparison is exact, so a trailing space in only one field counts as a
                // mismatch.
                if (pwd.equals(conf_pwd)) {
                    // GetNames splits the full name, but performSignUp still receives the whole
                    // name string.
                    if (GetNames(name) != null) {
                        performSignUp(name, pwd, mobile_no, countryCode);
                    }
                } else {
                    ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed),
                            getResources().getString(R.string.txt_msg_passwords_not_match));
                }
            } else {
                ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed),
                        getResources().getString(R.string.txt_msg_valid_password));
            }
        } else {
            ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed),
                    getResources().getString(R.string.txt_msg_valid_name));
        }
    }

    private void performSignUp(String name, final String userPassword, final String mobileNo, final String countryCode) {
        // POSTs to REGISTRATION_BASE_URL + "users" with the form fields plus device and app
        // details as request parameters.
        Uri.Builder builder = Uri.parse(Constants.REGISTRATION_BASE_URL + "users").buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put("email", mUserEmail);
        params.put("name", name);
        params.put("password", userPassword);
        if (!TextUtils.isEmpty(countryCode)) {
            // The server receives the code without its plus sign; for example "+91" is sent as
            // "91". An empty code field omits phoneCode.
            params.put("phoneCode", countryCode.replace("+", ""));
        }
        // Phone is always sent, even as an empty string when no number was entered.
        params.put("phone", mobileNo);
        String deviceId = ClassicUtil.getDeviceId(this);
        String deviceName = ClassicUtil.getDeviceName(this);
        String osVersion = ClassicUtil.getcurrentOSVersion();
        // The AppsFlyer ID is added only when the SDK returns one; otherwise the key is left out.
        if (AppsFlyerLib.getInstance().getAppsFlyerUID(this) != null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(this));
        params.put("deviceID", deviceId);
        params.put("deviceName", deviceName);
        params.put("osVersion", osVersion);
        params.put("appVersion", ClassicUtil.getAppVersion());
        params.put("device", "android");
        Log.d(TAG, "SIGN UP URL" + builder.toString());
        // the password is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("password");
        Log.d(TAG, "PARMS" + loggedParams.toString());
        // The wheel is hidden again in both the success and the error handler.
        showProgressWheel();
        GsonRequest<LoginResponse> request = new GsonRequest<>(Request.Method.POST, builder.toString(), LoginResponse.class,
                params, null, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                handelSignUpResponseSuccess(response, userPassword, mobileNo, countryCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handelSignUpErrorCase(error);
            }
        });
        // The tag lets this request be cancelled through the queue by tag.
        request.setTag("Google_Login_Tag");
        mVolleyQueue.add(request);
    }


    /**
     * Any error body is read as JSON, and the server's debug message from its "meta" object is
     * shown in a popup.
     */
    private void handelSignUpErrorCase(VolleyError error) {
        if (error != null) {
            Log.d(TAG, "ERROR" + error.toString());
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    // The body bytes are decoded with the platform default charset.
                    String errorString = new String(error.networkResponse.data);
                    try {
                        JSONObject errorJson = new JSONObject(errorString);
                        Log.d(TAG, "SIGN UP FAILED" + errorJson);
                        JSONObject messageObj = errorJson.getJSONObject("meta");
                        ClassicUtil.getErrorMessage(messageObj);
                        ClassicUtil.showPopupMessage(this, getResources().getString(R.string.txt_msg_registration_failed), ClassicUtil.getErrorMessage(messageObj).getDebugMessage());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The failure event is sent only when the error carries an HTTP response; errors
                // without one, such as a timeout, send no event.
                sendRegistrationEvent(SocialLoginOption.EMAIL, "Failure");

            }
        }
        // Always runs, so the wheel is hidden even when error is null.
        hideProgressWheel();
    }


    /**
     * userPassword, num and country_code are the values captured when the request was built, not
     * re-read from the form.
     */
    private void handelSignUpResponseSuccess(LoginResponse response, String userPassword, String num, String country_code) {

        // Hidden before any processing, so the wheel is gone even when response is null and
        // nothing else happens.
        hideProgressWheel();
        if (response != null) {
            // With remember-me ticked, the email and password are saved through ClassicUtil, and
            // the phone number only when the code was exactly "+91".
            if (rememberMeCheckbox.isChecked()) {
                RememberUser user = new RememberUser();
                if (country_code != null && country_code.equals("+91")) {
                    user.setPhoneNumber(num);
                }

                user.setEmail(mUserEmail);
                user.setPassword(userPassword);
                ClassicUtil.setRememberUserDetails(this, user);
            }
            UserLogin userDetails = response.getData().getUser();

            String acssesToken = response.getData().getAccessToken();
            String refreshToken = response.getData().getRefreshToken();
            int expiresAt = response.getData().getExpires();
            String acssesTime = response.getMeta().getCurrentDate();
            boolean isSubscribed = response.getData().getUser().getSubscribed();
            boolean isFirstTimeLogin = userDetails.getFirstLogin();

            // On a first login the welcome and expiry dialog flags are reset to false, so
            // HomeActivity can show those dialogs again.
            if (isFirstTimeLogin) {
                ClassicUtil.setIsWelcomeDialogShown(this, false);
                ClassicUtil.setIsExpiryDialogShown(this, false);
            }


            int trialDuration = response.getData().getTrialDuration();
            int trial_days = userDetails.getTrialDays();
            // Both timestamps go through ClassicUtil.getStartDate before they are stored.
            String createdTimeStamp = ClassicUtil.getStartDate(response.getData().getUser().getCreatedTimestamp());
            String trialExpiry = ClassicUtil.getStartDate(response.getData().getUser().getTrialExpiry());
            ClassicUtil.setPreviewTime(getBaseContext(), response.getData().getPreview());


            // These values are written with the base context to the store ClassicUtil manages, and
            // later screens read them from there.
            ClassicUtil.setIsUserSubscribed(getBaseContext(), isSubscribed);
            ClassicUtil.setIsFirstLogin(getBaseContext(), isFirstTimeLogin);
            ClassicUtil.setTrialDuration(getBaseContext(), trialDuration);
            ClassicUtil.setTrialDays(getBaseContext(), trial_days);
            ClassicUtil.setCreatedTimeStamp(getBaseContext(), createdTimeStamp);
            ClassicUtil.setTrialExpiry(getBaseContext(), trialExpiry);
            ClassicUtil.setUserStatus(getBaseContext(), response.getData().getUser().getStatus());
            // Tokens are saved only when both are non-empty, so a reply missing either one leaves
            // any stored pair unchanged.
            if (!TextUtils.isEmpty(acssesToken) && !TextUtils.isEmpty(refreshToken)) {
                ClassicUtil.setAccessTokens(getBaseContext(), acssesToken, refreshToken);
            }

            if (!TextUtils.isEmpty(acssesTime)) {
                ClassicUtil.setAcssesTime(getBaseContext(), acssesTime);
            }
            // A zero expiry is treated as absent and not stored.
            if (expiresAt != 0) {
                ClassicUtil.setExpiryTime(getBaseContext(), expiresAt);
            }


            if (userDetails != null) {
                ClassicUtil.setUserDetails(getBaseContext(), userDetails);
            }
            // The verification event is logged only for first logins.
            if (response.getData().getUser().getFirstLogin()) {
                ClassicTracker.get().logVerificationEvents();
            }
            sendRegistrationEvent(SocialLoginOption.EMAIL, "Success");
            logAppsFlyerEvent();
            Intent homeIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back on the home screen
            // cannot return to sign-up; finish() also ends this activity.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            finish();


        }
    }

    /**
     * Splits on single spaces. "Ann Lee" gives ["Ann", "Lee"] and "Ann" gives ["Ann", ""]. Extra
     * words or repeated spaces give more elements, for example "Ann  Lee" gives ["Ann", "",
     * "Lee"].
     */
    private String[] GetNames(String name) {
        Log.d(TAG, "name" + name);
        String[] firstAndLastNames = new String[2];
        if (name.contains(" ")) {
            firstAndLastNames = name.split(" ");
        } else {
            firstAndLastNames[0] = name;
            firstAndLastNames[1] = "";
        }
        return firstAndLastNames;
    }


    /**
     * Called from both handlers with "Success" or "Failure". The category splits tablet from
     * phone, and the AdWords registration call runs on every invocation.
     */
    private void sendRegistrationEvent(SocialLoginOption loginOption, String status) {

        HashMap<String, String> parama = new HashMap<>();
        parama.put("Status", status);
        parama.put("Type", ClassicTracker.get().getLoginType(loginOption));
        String category = "";
        if (ClassicUtil.getIsTablet()) {
            category = "Registration_Tablet";
        } else {
            category = "Registration_Phone";
        }
        ClassicTracker.get().logEvent("Registration", category, "", parama, false);
        ClassicTracker.get().logRegistrationAdwords();
    }


    /**
     * The type is fixed to "Email", and the category uses the same tablet or phone split as
     * sendRegistrationEvent.
     */
    private void logAppsFlyerEvent() {
        HashMap<String, Object> parama = new HashMap<>();
        parama.put("Type", "Email");
        String category = "";
        if (ClassicUtil.getIsTablet()) {
            category = "Registration_Tablet";
        } else {
            category = "Registration_Phone";
        }
        ClassicTracker.get().logEventForAppsFlyer(category, parama);
    }


    /**
     * The message is parsed as HTML, so markup in it is rendered and not shown as text.
     */
    private void showResendEmailSuccessDialog(final String message) {
        View contentView = View.inflate(this, R.layout.view_success_dialog, null);
        Button okButton = (Button) contentView.findViewById(R.id.btn_ok);
        ImageView closeDialogButton = (ImageView) contentView.findViewById(R.id.dlg_close_btn);
        TextView alertTilteText = (TextView) contentView.findViewById(R.id.alert_title);
        TextView alertMessageText = (TextView) contentView.findViewById(R.id.alert_message);

        alertTilteText.setText(Html.fromHtml("Verification Link Resent"));
        alertMessageText.setText(Html.fromHtml(message));

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Touches outside cannot dismiss the dialog, so it closes only through its two buttons.
        // Both also finish this activity.
        dialog.setCanceledOnTouchOutside(false);

        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                finish();

            }
        });

        // Any exception from show is only printed, so a failure to display leaves the activity
        // open and shows nothing.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both progress methods just toggle visibility; callers decide when the wheel should be
     * visible.
     */
    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

}
