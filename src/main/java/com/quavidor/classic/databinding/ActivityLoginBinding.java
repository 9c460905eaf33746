/*
 * Holds typed references to every view with an ID in the login layout, plus a bindable presenter
 * variable, and offers static ways to get an instance. The inflate overloads build the layout from
 * R.layout.activity_login, and the bind overloads wrap a view of that layout that is already
 * inflated. Both routes end in ViewDataBinding, which returns the concrete subclass. The view
 * fields are final and set once in the constructor, while the presenter is stored by the
 * subclass's setPresenter and read back through getPresenter.
 */
package com.quavidor.classic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIPresenter;
import com.quavidor.classic.ui.widgets.ClassicTextView;

public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button btnFacebookSignin;

  @NonNull
  public final LoginButton btnFbLogin;

  @NonNull
  public final Button btnGoogleSignin;

  @NonNull
  public final TextView btnResendEmail;

  @NonNull
  public final CheckBox chkRememberMe;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final EditText editTxtEmail;

  @NonNull
  public final EditText editTxtPwd;

  @NonNull
  public final LinearLayout fbLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final SignInButton googleSignInButton;

  @NonNull
  public final ClassicTextView loginTvForgotPassword;

  @NonNull
  public final LinearLayout loginWithEmailButton;

  @NonNull
  public final LinearLayout loginWithMobileButton;

  @NonNull
  public final ProgressWheel progressLoading;

  @NonNull
  public final RelativeLayout relView;

  @NonNull
  public final LinearLayout skip;

  @NonNull
  public final ClassicTextView txtViewOr;

  @Bindable
  protected FirebaseUIPresenter mPresenter;

  /**
   * Receives views that the subclass has already located in the inflated hierarchy and cast; each
   * argument is assigned as given with no lookup, so its position must match the field it is meant
   * for.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnFacebookSignin, LoginButton btnFbLogin, Button btnGoogleSignin,
      TextView btnResendEmail, CheckBox chkRememberMe, View divider1, View divider2,
      View divider3, View divider4, EditText editTxtEmail, EditText editTxtPwd,
      LinearLayout fbLayout, FrameLayout fragmentContainer, SignInButton googleSignInButton,
      ClassicTextView loginTvForgotPassword, LinearLayout loginWithEmailButton,
      LinearLayout loginWithMobileButton, ProgressWheel progressLoading, RelativeLayout relView,
      LinearLayout skip, ClassicTextView txtViewOr) {
    // The base class keeps the binding component, the root view and the count of observable local
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFacebookSignin = btnFacebookSignin;
    this.btnFbLogin = btnFbLogin;
    this.btnGoogleSignin = btnGoogleSignin;
    this.btnResendEmail = btnResendEmail;
    this.chkRememberMe = chkRememberMe;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.editTxtEmail = editTxtEmail;
    this.editTxtPwd = editTxtPwd;
    this.fbLayout = fbLayout;
    this.fragmentContainer = fragmentContainer;
    this.googleSignInButton = googleSignInButton;
    this.loginTvForgotPassword = loginTvForgotPassword;
    this.loginWithEmailButton = loginWithEmailButton;
    this.loginWithMobileButton = loginWithMobileButton;
    this.progressLoading = progressLoading;
    this.relView = relView;
    this.skip = skip;
    this.txtViewOr = txtViewOr;
  }

  /**
   * Left abstract so the concrete binding can both store the value and mark it dirty for the next
   * rebind.
   */
  public abstract void setPresenter(@Nullable FirebaseUIPresenter presenter);

  @Nullable
  public FirebaseUIPresenter getPresenter() {
    // Returns whatever was last passed to setPresenter, or null before the first call.
    return mPresenter;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new hierarchy is added to root; with false, root only supplies
    // layout params and the caller adds the view itself.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned root view has no parent and the
    // caller must place it in a hierarchy.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, null, false, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    // Same as the two-argument bind, using the default component from DataBindingUtil.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an inflated activity_login layout.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
