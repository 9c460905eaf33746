/*
 * Shared base for the app's screens: it takes the host activity's callbacks on attach, builds the
 * UI either at once or after a delay the subclass picks, and keeps download state fresh while
 * visible. Between onResume and onPause a handler calls updateDownloadInfo every two seconds.
 * onResume also registers the fragment with the NotificationManager singleton for download, count
 * and toolbar-menu events, and onDestroy unregisters it. update sends those events to subclass
 * hooks. A single open/closed flag tracks the toolbar drop-down menu and drives the arrow's
 * selected state, while helpers size the toolbar title after layout and set up the cast button.
 */
package com.quavidor.classic.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.quavidor.classic.R;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.ui.chromecast.CustomMediaRouteDialogFactory;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.OnToolbarClickListener;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.Utils;

public abstract class BaseFragment extends Fragment implements NotificationManager.Observer {
    protected IFragmentInteractionListener mFragmentInteractionListener;
    /**
     * Handler and runnable of the two-second download poll, kept so onPause can remove that exact
     * runnable.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private ImageView mDropDownIndicator;
    /**
     * Whether the toolbar drop-down menu is shown; it is flipped by a toolbar click and forced
     * false by closeToolbarMenu.
     */
    private boolean mIsToolbarMenuOpen = false;
    /**
     * Stays null unless the host is a HomeActivity.
     */
    protected OnToolbarClickListener mOnToolbarClickListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Activities containing this fragment must implement its callbacks.
        try {
            // A host that lacks the interface fails here, on attach, instead of later at first
            // use.
            mFragmentInteractionListener = (IFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof HomeActivity) {
            try {
                mOnToolbarClickListener = (OnToolbarClickListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement OnToolbarClickListener");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Local handler and runnable, separate from the download-poll fields of the same names, so
        // removeDownloadCallback does not reach this post.
        final Handler mHandler = new Handler();

        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                initializeUi();
            }
        };
        int delay = getInitialDelay();

        // A delay of zero or less builds the UI on this call; a positive delay, in milliseconds,
        // defers it to the main-thread queue, so the drawer update below runs before initializeUi
        // in that case.
        if (delay > 0)
            mHandler.postDelayed(mRunnable, delay);
        else
            initializeUi();

        updateLeftDrawerSelection(this);
    }

    protected abstract void initializeUi();

    protected abstract int getInitialDelay();

    protected abstract void updateLeftDrawerSelection(Fragment fragment);

    /**
     * Each call makes a fresh handler and runnable; the runnable reposts itself after each
     * updateDownloadInfo, so polling runs every 2000 ms until removeDownloadCallback removes it.
     */
    protected void updateDownloadStatus() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            public void run() {
                updateDownloadInfo();
                mHandler.postDelayed(this, 2000);
            }
        };
        mHandler.postDelayed(mRunnable, 2000);
    }

    protected abstract void updateDownloadInfo();

    /**
     * The null check covers a pause that comes before any resume has started the poll.
     */
    private void removeDownloadCallback() {
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Without a toolbar the arrow stays null, and toggleDropDownIndicator then does
            // nothing.
            mDropDownIndicator = toolbar.findViewById(R.id.drop_down_arrow);
        }
    }

    private void toggleDropDownIndicator() {
        if (mDropDownIndicator != null) {
            mDropDownIndicator.setSelected(mIsToolbarMenuOpen);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Observers are added on every resume but removed only in onDestroy.
        addNotificationObserver();
        updateDownloadStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeDownloadCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager.getInstance().removeObserver(this);
    }

    @Override
    public void update(Notification notification, Bundle bundle) {
        switch (notification) {
            // Every download-related event refreshes the offline track list before the subclass
            // hook runs, so the hook sees the updated list.
            case DOWNLOAD_STARTED:
            case ENCRYPTION_COMPLETE:
            case ENCRYPTION_FAILED:
            case DOWNLOAD_FAILED:
            case DOWNLOAD_DELETED:
                MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());
                onDownloadStatusChanged(notification, bundle);
                break;
            case UPDATE_NOTIFICATION_COUNT:
                // A missing count key reads as 0, which setNotificationCount shows by hiding the
                // badge.
                int notificationCount = bundle.getInt("notification_count", 0);
                updateNotificationCount(notificationCount);
                break;
            case CLOSE_TOOLBAR_MENU:
                closeToolbarMenu();
                break;
        }
    }

    private void addNotificationObserver() {
        NotificationManager.getInstance().addObserver(Notification.ENCRYPTION_COMPLETE, this);
        NotificationManager.getInstance().addObserver(Notification.ENCRYPTION_FAILED, this);
        NotificationManager.getInstance().addObserver(Notification.DOWNLOAD_FAILED, this);
        NotificationManager.getInstance().addObserver(Notification.DOWNLOAD_DELETED, this);
        NotificationManager.getInstance().addObserver(Notification.DOWNLOAD_STARTED, this);
        NotificationManager.getInstance().addObserver(Notification.UPDATE_NOTIFICATION_COUNT, this);
        NotificationManager.getInstance().addObserver(Notification.CLOSE_TOOLBAR_MENU, this);
    }

    public void hideSoftKeyBord() {
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected abstract void onDownloadStatusChanged(Notification notification, Bundle bundle);

    protected abstract void updateNotificationCount(int notificationCount);

    /**
     * Only a positive count shows the badge: 3 shows the text "3", while 0 or a negative count
     * hides the view with GONE, which also frees its space. A missing root view or badge view is
     * skipped.
     */
    protected void setNotificationCount(View rootView, int notificationCount) {
        if (rootView != null) {
            TextView notificationCountView = rootView.findViewById(R.id.notification_count);
            if (notificationCountView != null) {
                if (notificationCount > 0) {
                    notificationCountView.setVisibility(View.VISIBLE);
                    notificationCountView.setText(String.valueOf(notificationCount));
                } else {
                    notificationCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void onToolbarClicked(String category) {
        // An empty subcategory is passed, so only the category picks the position.
        int position = CategoryUtil.getCategoryPosition(getActivity(), category, "");
        closeOrOpenToolbarMenu(position);
    }

    protected void onToolbarClicked(String category, String subCategory) {
        int position = CategoryUtil.getCategoryPosition(getActivity(), category, subCategory);
        closeOrOpenToolbarMenu(position);
    }

    /**
     * Flips the flag before telling the listener, so the arrow already matches the new state; this
     * needs the HomeActivity listener set in onAttach.
     */
    private void closeOrOpenToolbarMenu(int position) {
        mIsToolbarMenuOpen = !mIsToolbarMenuOpen;
        toggleDropDownIndicator();
        mOnToolbarClickListener.onToolbarClicked(position);
    }

    /**
     * Unlike the toggle, this always ends closed, so calling it on a closed menu keeps it closed.
     */
    public void closeToolbarMenu() {
        mIsToolbarMenuOpen = false;
        toggleDropDownIndicator();
        if (mOnToolbarClickListener != null)
            mOnToolbarClickListener.closeToolbarMenu();
    }

    public void setMediaRouteButton(MediaRouteButton mMediaRouteButton) {
        // The selector limits discovered routes to cast receivers running the app id from
        // resources; it is built even when the button is null.
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.chrome_cast_app_id)))
                .build();

        if (mMediaRouteButton != null) {
            mMediaRouteButton.setRouteSelector(mediaRouteSelector);
            // Route picking then goes through the app's own dialog factory rather than the
            // library's default dialog.
            mMediaRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());
        }
    }


    public enum FragmentType {MY_FAVORITE, MY_OFFLINE, MY_PLAYLIST_AUDIO, MY_PLAYLIST_VIDEO, MY_PLAYLIST, MY_PLAYLIST_DETAIL,
        GENERAL, MY_RECOMMENDATION, MY_RECOMMENDATIONS, WHATS_NEW, FILM, THEME_OF_DAY, THEMES_OF_DAY, CLASSICAL_TALENT
    }

    public enum FragmentTransactionType {ADD, REPLACE, ADD_TO_BACK_STACK_AND_REPLACE,
        POP_BACK_STACK_AND_REPLACE, CLEAR_BACK_STACK_AND_REPLACE, ADD_TO_BACK_STACK_AND_ADD}

    protected void calculateAndSetToolbarTitleWidth(Toolbar toolbar) {
        final LinearLayout toolbarTitleContainer = toolbar.findViewById(R.id.toolbar_title_container);
        final TextView toolbarTitle = toolbar.findViewById(R.id.title_toolbar);
        if (toolbarTitleContainer != null && toolbarTitle != null) {
            // The title stays hidden until its width limit is set, so it never shows at an
            // unbounded width.
            toolbarTitle.setVisibility(View.GONE);
            toolbarTitleContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // getResources needs an attached fragment; when detached it returns
                            // before removing the listener, so the next layout pass tries again.
                            if (!isAdded()) {
                                return;
                            }
                            if (Utils.hasJELLYBEAN()) {
                                // Removing the listener makes the sizing run once, on the first
                                // layout where the fragment is attached.
                                toolbarTitleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                toolbarTitleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // The measured container width minus a 20 dp margin, truncated to
                            // whole pixels: a 300 px container with the dimension at 40 px gives a
                            // 260 px maximum.
                            final int toolbarTitleWidth = (int) (toolbarTitleContainer.getMeasuredWidth() - getResources().getDimension(R.dimen.dimen_20_dp));
                            toolbarTitle.setMaxWidth(toolbarTitleWidth);
                            toolbarTitle.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }
    }

    protected void calculateAndSetToolbarTitleWidthForPlaylist(Toolbar toolbar) {
        final LinearLayout toolbarTitleContainer = toolbar.findViewById(R.id.toolbar_title_container);
        final TextView toolbarTitle = toolbar.findViewById(R.id.title_toolbar);
        if (toolbarTitleContainer != null && toolbarTitle != null) {
            toolbarTitle.setVisibility(View.GONE);
            toolbarTitleContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!isAdded()) {
                                return;
                            }
                            if (Utils.hasJELLYBEAN()) {
                                toolbarTitleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                toolbarTitleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // This variant reserves room for the playlist count instead: its text
                            // size plus a margin. A 300 px container with those at 36 px and 12 px
                            // gives a 252 px maximum.
                            final int toolbarTitleWidth = (int) (toolbarTitleContainer.getMeasuredWidth() -
                                    (getResources().getDimension(R.dimen.playlist_count_text_size) + getResources().getDimension(R.dimen.margin_s_sl)));
                            toolbarTitle.setMaxWidth(toolbarTitleWidth);
                            toolbarTitle.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }
    }

    /**
     * Shows or hides the subclass's cast icon, as isVisible says.
     */
    protected abstract void castIconVisibility(boolean isVisible);
}
