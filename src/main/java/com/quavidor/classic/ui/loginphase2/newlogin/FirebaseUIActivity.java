/*
 * Hosts the login screen and turns each sign-in route into a backend login through
 * FirebaseUIPresenter. Phone sign-in uses a FirebaseUI intent, Google a GoogleSignInClient intent,
 * Facebook a hidden LoginButton, and email a dialog fragment or a deep link signed in with
 * FirebaseAuth. Each route hands the presenter a token and, for the Firebase routes, a map of
 * social_id with email or phone, tagged by a SocialLoginOption. Activity results are routed by
 * request code, then all go on to the presenter. The presenter answers through the View methods
 * here, such as launchHomeActivity, which may run a promotion check before HomeActivity.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IDialogClickListener;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.mylinkeddevices.ClassicLinkDevicesFragment;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.EmailFragment;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUIActivity extends BaseMiniPlayerActivity implements NewLoginContract.View, View.OnClickListener {

	private FirebaseAuth mAuth;
	/**
	 * Request code for the FirebaseUI phone sign-in flow; onActivityResult routes on it, so the
	 * request codes here must stay distinct.
	 */
	private static final int ACCOUNT_KIT_LOGIN_REQUEST = 99;

	private GoogleSignInClient mGoogleSignInClient;
	private static final int RC_SIGN_IN = 123;
	/**
	 * Request code for the Google sign-in intent launched by onGooglePlusSignIn.
	 */
	private static final int GOOGLE_SIGN_IN = 124;
	/**
	 * Results with this code are treated as FirebaseUI email sign-in and follow the same token
	 * hand-off as the email deep link.
	 */
	private static final int EMAIL_SIGN_IN = 125;


	public ProgressWheel mProgressbar;

	public Button mFacebookLoginButton;

	public LinearLayout mSkipButton;
	LinearLayout login_with_mobile_button;
	LinearLayout login_with_email_button;

	public Button mGoogleLoginButton;
	public SignInButton mGoogleHiddenButton;

	private FirebaseUIPresenter mFirebaseUiPresenter;
	/**
	 * Created when the activity object is constructed, before onCreate; onActivityResult feeds
	 * every result into it.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();
	LoginButton fbButton;
	GoogleSignInOptions gso;

	/**
	 * Must run after setContentView, since it looks up views in the inflated layout.
	 */
	private void init() {

		mProgressbar = (ProgressWheel) findViewById(R.id.progress_loading);
		mFacebookLoginButton = (Button) findViewById(R.id.btn_facebook_signin);
		mSkipButton = (LinearLayout) findViewById(R.id.skip);
		login_with_mobile_button = (LinearLayout) findViewById(R.id.login_with_mobile_button);
		login_with_email_button = (LinearLayout) findViewById(R.id.login_with_email_button);
		mGoogleLoginButton = (Button) findViewById(R.id.btn_google_signin);
		mGoogleHiddenButton = (SignInButton) findViewById(R.id.google_sign_in_button);
		fbButton = (LoginButton) findViewById(R.id.btn_fb_login);

		mSkipButton.setOnClickListener(this);
		login_with_mobile_button.setOnClickListener(this);
		login_with_email_button.setOnClickListener(this);
		mFacebookLoginButton.setOnClickListener(this);
		mGoogleLoginButton.setOnClickListener(this);
		mGoogleHiddenButton.setOnClickListener(this);

		//Facebook logout
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
	}

	@Override
	public void onClick(View v) {
		// The hidden Google button has no branch here, so its clicks fall through to
		// super.onClick, as do clicks on any other id.
		int i = v.getId();
		if (i == R.id.skip) {
			onSkip();
		} else if (i == R.id.login_with_mobile_button) {
			loginWithMobile();
		} else if (i == R.id.login_with_email_button) {
			onEmailLogin();
		} else if (i == R.id.btn_facebook_signin) {
			onFacebookLogin();
		} else if (i == R.id.btn_google_signin) {
			onGooglePlusSignIn();
		} else {
			super.onClick(v);
		}
	}

	public void onGooglePlusSignIn() {
		// A cached Google account skips the sign-in UI and sends its ID token straight to the
		// presenter. Otherwise the sign-in intent is launched, and its result arrives in
		// onActivityResult under GOOGLE_SIGN_IN.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FirebaseUIActivity.this);
		if (account != null) {
			// Already signed in.
			mFirebaseUiPresenter.socialLoginForGoogle(account.getIdToken());
		} else {
			Intent signInIntent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
		}
	}

	public void loginWithMobile() {
		List<AuthUI.IdpConfig> providers = new ArrayList<>(1);

		// Only the phone provider is offered, with IN preselected as the default country; the
		// result comes back under ACCOUNT_KIT_LOGIN_REQUEST.
		providers.add(new AuthUI.IdpConfig.PhoneBuilder().setDefaultCountryIso("IN").build());
		// Create and launch sign-in intent
		startActivityForResult(AuthUI.getInstance()
										.createSignInIntentBuilder()
										.setAvailableProviders(providers)
										.setTheme(R.style.FirebaseAuthUITheme)
										.build(), ACCOUNT_KIT_LOGIN_REQUEST);
	}

	public void onEmailLogin() {
		EmailFragment emailFragment = EmailFragment.createEmailFragment();

		emailFragment.setEmailFragmentDialogCallback(new EmailFragment.EmailFragmentDialogCallback() {
			@Override
			public void handleSuccess() {
			}

			@Override
			public void handleFailure() {
			}

			@Override
			public void onBackClicked() {

			}
		});



		// The email dialog is shown through the base class's dialog loader under the tag
		// DIALOG_EMAIL_LOGIN.
		loadDialogFragment(emailFragment, "DIALOG_EMAIL_LOGIN");
	}

	List<AuthUI.IdpConfig> providers;

	public void onFacebookLogin() {
		// The presenter is told first, then the hidden Facebook LoginButton is clicked in code to
		// start the SDK login from the visible button.
		mFirebaseUiPresenter.onFacebookLoginInitialize();
		fbButton.performClick();
	}

	public void onSkip() {
		mFirebaseUiPresenter.onSkip();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: init needs the inflated layout, and the presenter must exist before
		// clicks, lifecycle forwarding or the deep-link login below can reach it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);


		// Pads the root view by the status-bar height at the top and the system-bar height at the
		// bottom, keeping the left and right padding. Returning the insets unconsumed passes them
		// on to child views.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_view), (v, windowInsets) -> {
			Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
			Insets systemBarsInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(v.getPaddingLeft(), systemBarsInsets.top, v.getPaddingRight(), systemBarsInset.bottom);
			return windowInsets;
		});

		// setDefaultNightMode applies to every AppCompat activity in the process, not just this
		// one.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

		init();
		mAuth = FirebaseAuth.getInstance();
		mFirebaseUiPresenter = new FirebaseUIPresenter(this);
		mFirebaseUiPresenter.onCreate();

		// Configure Google Sign In
		gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build();
// Build a GoogleSignInClient with the options specified by gso.
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);


		//get email ( for deeplink )
		Intent intent = getIntent();
		String action = intent.getAction();
		// A deep link with action email_login (compared case-insensitively) carrying a login_link
		// extra is completed here, using the email stored earlier through ClassicUtil. If either
		// value is empty, only a log line is written.
		if (intent != null && action != null && action.equalsIgnoreCase("email_login")) {
			String login_link = intent.getStringExtra("login_link");
			String email = ClassicUtil.getEmail(this);
			if (!TextUtils.isEmpty(login_link) && !TextUtils.isEmpty(email)) {
				Logger.d("Found email and link, Now going to login to our server");
				doLogin(email, login_link);
			} else {
				Logger.d("unable to find email/ link");
			}
		}
	}

	/**
	 * Checks the link, signs in with it and the stored email, then forces a fresh ID token with
	 * getIdToken(true). The presenter gets that token with social_id set to the Firebase uid and
	 * the user's email, under ACCOUNT_KIT_EMAIL. An invalid link shows a login-failed toast, while
	 * a failed sign-in is only logged and leaves the screen as it is.
	 */
	private void doLogin(String email, String login_link) {
		if (mAuth.isSignInWithEmailLink(login_link)) {
			mAuth.signInWithEmailLink(email, login_link)
					.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(@NonNull Task<AuthResult> task) {
							if (task.isSuccessful()) {
								Logger.d("Successfully signed in with email link!");
								if (task.getResult() != null && task.getResult().getUser() != null) {
									FirebaseUser firebaseUser = task.getResult().getUser();

									if (!TextUtils.isEmpty(firebaseUser.getUid()) && firebaseUser != null) {
										firebaseUser.getIdToken(true).addOnSuccessListener(getTokenResult -> {
											Logger.d("Got id token");
											Map<String, String> socialIdMap = new HashMap<>();
											socialIdMap.put("social_id", firebaseUser.getUid());
											socialIdMap.put("email", firebaseUser.getEmail());

											mFirebaseUiPresenter.socialLogin(getTokenResult.getToken(), socialIdMap, SocialLoginOption.ACCOUNT_KIT_EMAIL);

										});
									}
								}
							} else {
								Logger.d("unable to login with email link" + task.toString());
								// Error signing in with link.
							}
						}
					});
		} else {
			Logger.d("unable to login isSignInWithEmailLink = false");
			Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
		}


	}

	@Override
	public void showProgress(boolean show) {
		// GONE rather than INVISIBLE takes the wheel out of the layout while it is hidden.
		int vis = show ? View.VISIBLE : View.GONE;
		mProgressbar.setVisibility(vis);
	}

	@Override
	protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
	}

	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
	}


	@Override
	public void onDestroy() {
		// For destroy, resume and pause alike, the presenter callback runs before the superclass
		// call.
		mFirebaseUiPresenter.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mFirebaseUiPresenter.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFirebaseUiPresenter.onPause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Check if user is signed in (non-null) and update UI accordingly.
		FirebaseUser currentUser = mAuth.getCurrentUser();
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (currentUser != null) {
			updateUI(currentUser);
		}
	}

	private void revokeAccess() {
		mAuth.signOut();
	}

	private void updateUI(FirebaseUser currentUser) {
	}

	@Override
	public void startAccountActivityForResult() {
	}

	@Override
	public Activity getActivity() {
		// The activity serves as both the Activity and the Context the presenter asks for.
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Bundle getIntentBundle() {
		// getExtras returns null when the launching intent carried no extras, so callers can
		// receive null here.
		return getIntent().getExtras();
	}

	@Override
	public void launchHomeActivity(Bundle intentBundle) {
		// Playback is paused first, when a media controller with transport controls exists, before
		// the screen moves on.
		if (getSupportedMediaController() != null && getSupportedMediaController().getTransportControls() != null) {
			getSupportedMediaController().getTransportControls().pause();
		}

		// With the coupon flag set, home is reached only after the promotion check in
		// doCheckPramotionLink; otherwise it opens directly.
		boolean isCoupenAvailable = ClassicUtil.isPramotionCoupenAvailable(this);
		if (isCoupenAvailable) {
			doCheckPramotionLink(intentBundle);
		} else {
			showHome(intentBundle);
		}
	}

	private void showHome(Bundle intentBundle) {
		// Extras from intentBundle are copied when present, and finish removes this screen, so
		// Back does not return to the login screen.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);

		if (null != intentBundle)
			intent.putExtras(intentBundle);

		startActivity(intent);
		finish();
	}

	private void doCheckPramotionLink(Bundle intentBundle) {
		String social_id = "";
		// The social id sent is the stored phone when login_with is Account_Kit_Mobile, which is
		// also the default when the preference is unset. Otherwise it is the stored email. Either
		// may be null if it was never saved.
		String loginUsing = ClassicPrefUtils.getInstance(this).getPrefString("login_with", "Account_Kit_Mobile");
		if (loginUsing.equals("Account_Kit_Mobile")) {
			social_id = ClassicPrefUtils.getInstance(this).getPrefString("phone", null);
		} else {
			social_id = ClassicPrefUtils.getInstance(this).getPrefString("email", null);
		}

		String classic_pramotional_billid = ClassicPrefUtils.getInstance(this).getPrefString("user_id", null);

		NetworkManager.getInstance(this)
				.getClassicalPramotion(classic_pramotional_billid, social_id, new ResponseCallback<BaseModel>() {
					@Override
					public void onSuccess(BaseModel response) {

						// Only a response with base data clears the coupon flag and shows the
						// message dialog. A null response, missing data or a network failure goes
						// home directly and leaves the flag untouched.
						if (response != null) {
							if (response.getBaseData() != null) {
								String message = response.getBaseData().getMessage();
								Log.d("TAG", "promotion result = " + response.getBaseData().getResult());
								ClassicUtil.setPramotionCoupenAvailableStatus(FirebaseUIActivity.this, false);
								FullScreenDialog dialog = FullScreenDialog.createFullScreenDialog(true, null, message, true, false, false, false);
								// Skip and OK both continue to the home screen.
								dialog.setFullScreenDialogCallback(new FullScreenDialog.FullScreenDialogCallback() {
									@Override
									public void onSkipClicked() {
										showHome(intentBundle);
									}

									@Override
									public void onSubscribeClicked() {

									}

									@Override
									public void onOkClicked() {
										showHome(intentBundle);
									}
								});
								loadDialogFragment(dialog, "DialogClassicalPramotion");
							} else {
								showHome(intentBundle);
							}
						} else {
							showHome(intentBundle);
							Logger.d("found null response for promo");
						}
					}

					@Override
					public void onFailure(ErrorResponse errorResponse) {
						showHome(intentBundle);
					}
				});
	}

	@Override
	public void showDeLinkMessage(String title, String message) {
		// The close button is hidden and touches outside the dialog do not dismiss it. OK
		// dismisses the dialog and clears progress through the inherited hideProgress.
		View contentView = View.inflate(this, R.layout.view_success_dialog, null);
		contentView.findViewById(R.id.dlg_close_btn).setVisibility(View.GONE);
		((TextView) contentView.findViewById(R.id.alert_title)).setText(title);
		((TextView) contentView.findViewById(R.id.alert_message)).setText(message);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		contentView.findViewById(R.id.dlg_close_btn).setOnClickListener(v -> dialog.dismiss());
		contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
			dialog.dismiss();
			hideProgress();
		});
		dialog.show();
	}

	@Override
	public void requestPermission(String permission, byte receiverCode) {
		// A permission not yet granted is requested with receiverCode as the request code, and the
		// answer comes back through onRequestPermissionsResult. One already granted is reported to
		// the presenter at once as GRANTED, so both cases end in onPermissionStatusChanged.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, receiverCode);
		} else {
			mFirebaseUiPresenter.onPermissionStatusChanged(receiverCode, PackageManager.PERMISSION_GRANTED);
		}
	}

	@Override
	public void showPopupMessage(String title, String message) {
		ClassicUtil.showPopupMessage(this, title, message);
	}

	@Override
	public void showPopupMessage(String title, String message, String buttonTitle, final IDialogClickListener dialogClickListener) {
		// The listener is wrapped so that only its positive action is tied to the popup button.
		ClassicUtil.showPopupMessage(this, title, message, buttonTitle,
									 new View.OnClickListener() {
										 @Override
										 public void onClick(View v) {
											 dialogClickListener.onPositiveAction();
										 }
									 }, null);
	}

	@Override
	public void launchSettingsActivity() {
		// Opens this app's system details page, identified by a package URI built from
		// getPackageName.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void showSkipButton(int visibility) {
		// Takes a raw View visibility constant, unlike toggleSkipButtonVisibility, which maps a
		// boolean to VISIBLE or GONE.
		mSkipButton.setVisibility(visibility);
	}

	@Override
	public void toggleSkipButtonVisibility(boolean isVisible) {
		if (isVisible)
			mSkipButton.setVisibility(View.VISIBLE);
		else
			mSkipButton.setVisibility(View.GONE);
	}

	@Override
	public void showDeviceDeLinkDialog(String title, String message, final IDialogClickListener dialogClickListener) {
		// The positive button is the upper-cased delink label and the negative button is skip;
		// each forwards to the matching listener action.
		showAlertWithoutCloseButton(title, message, getString(R.string.delink).toUpperCase(), getString(R.string.skip),
									new AlertDialogFragment.AlertPositiveActionListener() {
										@Override
										public void onPositiveAction() {
											dialogClickListener.onPositiveAction();
										}
									}, () -> dialogClickListener.onNegativeAction(), false);
	}

	@Override
	public void launchDeviceDeLink(String deviceNumber, String deviceType) {
		// The device fragment is added over this screen in fragment_container with a fade-in and
		// pushed onto the back stack.
		ClassicLinkDevicesFragment fragment = ClassicLinkDevicesFragment.create(deviceNumber, deviceType);
		loadFragment(R.id.fragment_container, fragment, null, R.anim.fade_in, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Base handling and the Facebook callback manager are wrapped together, so an exception
		// from either is printed and the routing by request code below still runs.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}


//Phone login response
		if (requestCode == ACCOUNT_KIT_LOGIN_REQUEST) {
			// A successful phone sign-in reads the current Firebase user, forces a fresh ID token
			// and sends it with social_id set to the uid and the phone number, under
			// ACCOUNT_KIT_MOBILE. A cancelled result or a missing user sends nothing.
			if (resultCode == RESULT_OK) {
				FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
				updateUI(currentUser);
				if (currentUser != null) {
					currentUser.getIdToken(true).addOnSuccessListener(getTokenResult -> {
						Logger.d("Got id token");
						Map<String, String> socialIdMap = new HashMap<>();
						socialIdMap.put("social_id", currentUser.getUid());
						socialIdMap.put("phone", currentUser.getPhoneNumber());

						mFirebaseUiPresenter.socialLogin(getTokenResult.getToken(), socialIdMap, SocialLoginOption.ACCOUNT_KIT_MOBILE);

					});
				}
			}
		} else if (requestCode == GOOGLE_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException when Google sign-in failed, and that case is only
				// logged. A null account goes to the presenter's handleLoginFailure with no error
				// object.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				if (account != null) {
					Logger.d("Got response for gmail");
					mFirebaseUiPresenter.socialLoginForGoogle(account.getIdToken());
				} else {
					mFirebaseUiPresenter.handleLoginFailure(null);
				}


			} catch (ApiException e) {
				Logger.e("unable to login =", e);
				Logger.e("signInResult:failed code=" + e.getStatusCode());
				updateUI(null);
			}
		} else if (requestCode == EMAIL_SIGN_IN) {
			// The IdpResponse is only logged; the hand-off depends on resultCode and the current
			// Firebase user, in the same way as the email deep-link flow.
			IdpResponse response = IdpResponse.fromResultIntent(data);
			if (response != null) {
				Logger.d("Got IdP token");
				Logger.d("Got response");
			} else {
				Logger.d("Still getting Email error.");
			}
			if (resultCode == RESULT_OK) {
				Logger.d("Email login success with OK, Going to share details with server.");

				FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
				if (currentUser != null) {
					currentUser.getIdToken(true).addOnSuccessListener(getTokenResult -> {
						Logger.d("Got id token");
						Map<String, String> socialIdMap = new HashMap<>();
						socialIdMap.put("social_id", currentUser.getUid());
						socialIdMap.put("email", currentUser.getEmail());

						mFirebaseUiPresenter.socialLogin(getTokenResult.getToken(), socialIdMap, SocialLoginOption.ACCOUNT_KIT_EMAIL);

					});
				}

			}

		} else {
			if (resultCode == RESULT_OK) {
				//Getting current user info from firebase and assigning it to firebaseUser
				FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
			}
		}


		// Every result, whatever its request code, is also forwarded to the presenter after the
		// routing above.
		if (mFirebaseUiPresenter != null)
			mFirebaseUiPresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array notifies no one. Only the first entry is used, which matches the
		// single permission that requestPermission asks for.
		if (grantResults.length > 0) {
			mFirebaseUiPresenter.onPermissionStatusChanged(requestCode, grantResults[0]);
		}
	}

}
