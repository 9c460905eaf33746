/*
 * Concrete login binding that finds the layout's views, wires one click handler and routes clicks
 * to the presenter. The static sViewsWithIds table gives each view with an ID a slot in the
 * bindings array filled by mapBindings, and the private constructor hands those slots to the
 * parent. State is a bit mask: invalidateAll and setPresenter set bits, and requestRebind
 * schedules executeBindings. executeBindings takes and clears the mask under the object's lock and
 * attaches the skip view's listener when bit 0x2 is set. Clicks then reach
 * _internalCallbackOnClick, which reads the current presenter each time.
 */
package com.quavidor.classic.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavidor.classic.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding implements com.quavidor.classic.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array; slots 0 and 1 are not listed here
        // and hold relView and skip, which are found through their binding tags rather than by ID.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fb_layout, 2);
        sViewsWithIds.put(R.id.btn_resend_email, 3);
        sViewsWithIds.put(R.id.btn_fb_login, 4);
        sViewsWithIds.put(R.id.btn_facebook_signin, 5);
        sViewsWithIds.put(R.id.google_sign_in_button, 6);
        sViewsWithIds.put(R.id.btn_google_signin, 7);
        sViewsWithIds.put(R.id.txtView_or, 8);
        sViewsWithIds.put(R.id.divider1, 9);
        sViewsWithIds.put(R.id.divider2, 10);
        sViewsWithIds.put(R.id.divider3, 11);
        sViewsWithIds.put(R.id.divider4, 12);
        sViewsWithIds.put(R.id.edit_txt_email, 13);
        sViewsWithIds.put(R.id.edit_txt_pwd, 14);
        sViewsWithIds.put(R.id.chk_remember_me, 15);
        sViewsWithIds.put(R.id.login_tv_forgot_password, 16);
        sViewsWithIds.put(R.id.login_with_mobile_button, 17);
        sViewsWithIds.put(R.id.login_with_email_button, 18);
        sViewsWithIds.put(R.id.progress_loading, 19);
        sViewsWithIds.put(R.id.fragment_container, 20);
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Allocates 21 slots, indices 0 through 20, the highest being the slot given to
        // fragment_container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero observable local fields; each cast picks the slot that sViewsWithIds or the
        // tag scheme assigned to that view, so the table and these indices must change together.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (com.facebook.login.widget.LoginButton) bindings[4]
            , (android.widget.Button) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.CheckBox) bindings[15]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.widget.EditText) bindings[13]
            , (android.widget.EditText) bindings[14]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[20]
            , (com.google.android.gms.common.SignInButton) bindings[6]
            , (com.quavidor.classic.ui.widgets.ClassicTextView) bindings[16]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (com.quavidor.classic.custom.ProgressWheel) bindings[19]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (com.quavidor.classic.ui.widgets.ClassicTextView) bindings[8]
            );
        // Clears the tags that marked these two views for binding, so the tag values do not stay
        // on the views.
        this.relView.setTag(null);
        this.skip.setTag(null);
        // Stores this binding on the root view so later bind calls on the same root can find it.
        setRootTag(root);
        // listeners
        mCallback1 = new com.quavidor.classic.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback1 is created, because the first executeBindings pass that this
        // schedules attaches that listener to skip.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so the all-ones starting value is replaced by bit
                // 0x2 alone, the bit that reattaches the skip listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including 0x1 from a presenter change that
            // executeBindings does not act on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted, as the presenter; any other id returns false so the
        // caller knows it was ignored, and an object of another type under id 1 fails the cast.
        if (1 == variableId) {
            setPresenter((com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(@Nullable com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x1 marks the presenter as changed; the click handler reads mPresenter directly,
            // so a new presenter takes effect on the next click even though executeBindings does
            // nothing for this bit.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property id 1 so observers of this binding learn that the presenter changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observable local fields there is nothing to react to, so this never triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the mask in one locked step, so bits set by another thread after
            // this point are kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIPresenter presenter = mPresenter;
        if ((dirtyFlags & 0x2L) != 0) {
            // Runs only when bit 0x2 is set, that is after invalidateAll, so the listener is
            // attached once per full invalidation and not on every presenter change.
            this.skip.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIPresenter presenter = mPresenter;

        // The presenter was read into a local once, so a concurrent setPresenter(null) cannot make
        // the check and the call see different values; with no presenter the click is ignored.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {
            presenter.onSkinping();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): null
    flag mapping end*/
}
