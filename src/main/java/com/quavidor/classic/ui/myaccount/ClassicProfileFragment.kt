/*
 * Shows the signed-in user's profile card and subscription state, and lets the user open
 * playlists, downloads, favourites and linked devices, or cancel, extend or restore a
 * subscription. onCreateView builds the toolbar, binds every view field in initUI and first draws
 * subscription dates from values cached through ClassicUtil. Each onResume then validates the
 * token through RenewTokenManager and fetches the subscription status. A successful response is
 * written back into ClassicUtil and redrawn as either the renewing or the non-renewing layout.
 * Every network callback returns early once the fragment is no longer added, so no view field is
 * touched after detach.
 */
package com.quavidor.classic.ui.myaccount

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton

import com.android.volley.Request
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.quavidor.classic.R
import com.quavidor.classic.analytics.ClassicTracker
import com.quavidor.classic.apiclient.GsonRequest
import com.quavidor.classic.apiclient.VolleyWrapper
import com.quavidor.classic.custom.ProgressWheel
import com.quavidor.classic.internal.Notification
import com.quavidor.classic.manager.AnalyticsManager
import com.quavidor.classic.manager.RenewTokenManager
import com.quavidor.classic.model.AutoRenewalResponse
import com.quavidor.classic.model.Subscription
import com.quavidor.classic.model.SubscriptionCancelResponse
import com.quavidor.classic.model.SubscriptionStatus
import com.quavidor.classic.model.UserDetails
import com.quavidor.classic.ui.common.BaseFragment
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity
import com.quavidor.classic.ui.custom.CropCircleTransformation
import com.quavidor.classic.ui.download.DownloadFragment
import com.quavidor.classic.ui.home.HomeActivity
import com.quavidor.classic.ui.myfavourites.FavoriteFragment
import com.quavidor.classic.ui.mylinkeddevices.ClassicLinkDevicesFragment
import com.quavidor.classic.ui.myplaylist.PlaylistFragment
import com.quavidor.classic.ui.widgets.ClassicTextView
import com.quavidor.classic.utils.ClassicPrefUtils
import com.quavidor.classic.utils.ClassicUrlUtils
import com.quavidor.classic.utils.ClassicUtil
import com.quavidor.classic.utils.DateTimeHelper
import com.quavidor.classic.utils.Log

import java.util.Arrays
import java.util.HashMap
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * One onClick handles every profile button by switching on the clicked view's id.
 */
class ClassicProfileFragment : BaseFragment(), View.OnClickListener {

    /**
     * Bound in initUI; its visibility also acts as a busy flag, since restoreSubscription returns
     * early while it is VISIBLE.
     */
    private var mProgressWheel: ProgressWheel? = null

    /**
     * Several methods write this button's visibility, and the last write wins. onCreateView calls
     * setRestoreSubscribeButtonVisibility after initUI, so guests end up with it hidden.
     */
    private var restoreSubscriptionBtn: ClassicTextView? = null


    /**
     * Only one of these two layouts is shown at a time: setSubscriptionDates shows the
     * non-renewing one, and setRenewingPaymentLayout shows the renewing one.
     */
    private var mRenewingLayout:LinearLayout? = null
    private var mNonRenewingLayout:LinearLayout? = null
    /**
     * Shown only for a stored payment mode without auto-renewal (see setSubscriptionDates);
     * setRenewingPaymentLayout always hides it.
     */
    private var mRenewBeforeDate:ClassicTextView? = null
    private var mNextBillingDate:ClassicTextView? = null

    /**
     * Glide's shared bitmap pool; onCreate clears it and initUI hands it to
     * CropCircleTransformation for the round avatar.
     */
    private var mPool: BitmapPool? = null
    private var mToolbar: Toolbar? = null
    private var mMediaRouteButton: MediaRouteButton? = null
    private var subscribedDate: ClassicTextView? = null
    private var subscribedExpiryDate: ClassicTextView? = null
    private var subscribeTitle: ClassicTextView? = null
    var mToolbarTitle: ClassicTextView? = null

    private var playlistCount: ClassicTextView? = null

    /**
     * Its displayed text decides what onClick does, so the labels set in setSubscriptionDates and
     * setRenewingPaymentLayout also act as state.
     */
    private var btnListening: TextView? = null


    /**
     * setHasOptionsMenu(true) makes onPrepareOptionsMenu run for this fragment. Clearing the
     * bitmap pool here frees cached bitmaps before the avatar is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val args = arguments
        mPool = Glide.get(requireActivity()).bitmapPool
        mPool!!.clearMemory()
    }

    /**
     * The safe calls let a menu that lacks either item pass without error.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val notification = menu.findItem(R.id.action_notification)
        val search = menu.findItem(R.id.action_search)
        notification?.isVisible = false
        search?.isVisible = false
    }

    /**
     * BaseFragment hooks that this screen leaves as no-ops.
     */
    override fun initializeUi() {

    }

    override fun updateLeftDrawerSelection(fragment: Fragment) {

    }

    override fun castIconVisibility(status: Boolean) {

    }

    /**
     * The order matters. initializeToolBar assigns mMediaRouteButton before setMediaRouteButton
     * dereferences it with !!, and initUI binds restoreSubscriptionBtn before the visibility check
     * uses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        initializeToolBar(rootView)
        setMediaRouteButton(mMediaRouteButton!!)
        initUI(rootView)
        setRestoreSubscribeButtonVisibility()
        logScreenVisitEvent()
        return rootView
    }

    /**
     * Records an app-browse analytics event with screen_type "account" and the localized profile
     * title as screen_name.
     */
    private fun logScreenVisitEvent() {
        val bundle = Bundle()
        bundle.putString("screen_type", "account")
        bundle.putString("screen_name", getString(R.string.my_profile))
        AnalyticsManager.getInstance(activity).logAppBrowseEvent(bundle)
    }

    /**
     * A subscribed user or a guest gets no restore button; everyone else sees it.
     */
    private fun setRestoreSubscribeButtonVisibility() {
        if (ClassicUtil.getIsUserSubscribed(activity) || ClassicUtil.isGuestLoggedIn(activity)) {
            restoreSubscriptionBtn!!.visibility = View.GONE
        } else {
            restoreSubscriptionBtn!!.visibility = View.VISIBLE
        }
    }

    /**
     * Redraws the notification badge on the fragment's root view with the new count.
     */
    override fun updateNotificationCount(count: Int) {
        setNotificationCount(view, count)
    }

    override fun onDownloadStatusChanged(notificationName: Notification, data: Bundle?) {

    }

    override fun updateDownloadInfo() {

    }

    /**
     * Casts the host to both HomeActivity and BaseMiniPlayerActivity, so the fragment only works
     * inside an activity that is both. It unlocks the drawer, installs the toolbar as the support
     * action bar and sets the menu icon. It writes the title text and hides the search icon, the
     * notification badge and the cast button.
     */
    protected fun initializeToolBar(view: View) {
        mToolbar = view.findViewById<View>(R.id.toolbar) as Toolbar

        if (mToolbar != null) {
            mToolbar?.setNavigationIcon(R.drawable.menu_icon)
            // The !! throws if the fragment has no activity at this point.
            if ((activity as HomeActivity?)!!.drawerLayoutInstance != null) {

                val mHomeActivity = activity as HomeActivity?
                mHomeActivity?.drawerLayoutInstance?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

            }
            (activity as BaseMiniPlayerActivity).setSupportActionBar(mToolbar)
        }

        // The built-in title is turned off because the custom title_toolbar view shows the screen
        // name instead.
        val actionBar = (activity as BaseMiniPlayerActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        mToolbar!!.setNavigationIcon(R.drawable.menu_icon)

        mToolbarTitle = mToolbar!!.findViewById<View>(R.id.title_toolbar) as ClassicTextView
        mToolbarTitle!!.text = getString(R.string.my_profile)

        val searchIcon = mToolbar!!.findViewById<View>(R.id.search_toolbar) as ImageView
        mToolbar!!.findViewById<View>(R.id.notification_badge).visibility = View.GONE

        searchIcon.visibility = View.GONE
        // Kept in a field so onCreateView can pass it to setMediaRouteButton right after this
        // method returns.
        mMediaRouteButton = mToolbar!!.findViewById<View>(R.id.media_route_button) as MediaRouteButton
        mMediaRouteButton!!.visibility = View.GONE
    }

    /**
     * Binds every view field, wires the click listeners, fills the profile card, and then draws
     * subscription data from cached values. The screen therefore shows something before onResume's
     * network refresh finishes.
     */
    private fun initUI(view: View) {
        val count = ClassicUtil.getNotificationCount(activity)
        setNotificationCount(view, count)

        subscribedDate = view.findViewById<View>(R.id.txt_subscribed_date) as ClassicTextView
        subscribedExpiryDate = view.findViewById<View>(R.id.txt_expiry_date) as ClassicTextView
        subscribeTitle = view.findViewById<View>(R.id.subscription_title) as ClassicTextView
        restoreSubscriptionBtn = view.findViewById<View>(R.id.btn_restore_Subscription) as ClassicTextView
        playlistCount = view.findViewById<View>(R.id.playlistCount) as ClassicTextView
        btnListening = view.findViewById<View>(R.id.btn_continue_listen) as TextView
        mProgressWheel = view.findViewById<View>(R.id.profile_progress_loading) as ProgressWheel
        mRenewingLayout = view.findViewById<View>(R.id.renewing_subscription_layout) as LinearLayout
        mNonRenewingLayout = view.findViewById<View>(R.id.non_renewing_subscription_layout) as LinearLayout
        mRenewBeforeDate = view.findViewById<View>(R.id.renew_before_date) as ClassicTextView
        mNextBillingDate = view.findViewById<View>(R.id.next_billing_date) as ClassicTextView

        // Info Card
        val prefs = ClassicPrefUtils.getInstance(activity).prefs
        val userImage = view.findViewById<View>(R.id.img_user_profile_pic) as ImageView
        val userName = view.findViewById<View>(R.id.txt_user_name) as ClassicTextView
        val userCity = view.findViewById<View>(R.id.txt_user_location) as ClassicTextView
        // Playlist
        view.findViewById<View>(R.id.btn_playlist).setOnClickListener(this)
        // Offline
        view.findViewById<View>(R.id.btn_offline_tracks).setOnClickListener(this)
        // Favourites
        view.findViewById<View>(R.id.btn_favourites).setOnClickListener(this)
        // Linked devices
        view.findViewById<View>(R.id.btn_link_devices).setOnClickListener(this)

        btnListening!!.setOnClickListener(this)
        restoreSubscriptionBtn!!.setOnClickListener(this)




        // Built once and reused by both Glide branches below, drawing into the shared bitmap pool.
        val composite = CropCircleTransformation(mPool!!)
        // With a stored "profile_image" value, that image loads with default_bg as placeholder.
        // Otherwise the bundled profile_default drawable is shown. Both paths are center-cropped,
        // then circle-cropped, with a cross-fade.
        if (prefs.contains("profile_image")) {
            Glide.with(requireActivity()).load(prefs.getString("profile_image", "")).apply(RequestOptions().centerCrop()).apply(RequestOptions().transform(composite)).apply(RequestOptions().placeholder(R.drawable.default_bg)).transition(DrawableTransitionOptions().crossFade()).into(userImage)
        } else {
            Glide.with(requireActivity()).load(R.drawable.profile_default).apply(RequestOptions().centerCrop()).apply(RequestOptions().transform(composite)).transition(DrawableTransitionOptions().crossFade()).into(userImage)
        }


        // An empty display name leaves the layout's own text in place.
        val displayName = ClassicUtil.getDisplayProfileName(activity)
        if (!TextUtils.isEmpty(displayName)) {
            userName.text = displayName
        }

        // Only a null value is skipped, so an empty stored city still replaces the label with
        // blank text.
        val city = prefs.getString("city", "")
        if (city != null) {
            userCity.text = city
        }

        setSubscriptionDates()

        // Considers only subscribed status; onCreateView later applies the guest rule as well.
        setRestoreButtonVisibility()

    }

    /**
     * Navigation buttons push a child fragment. The continue/extend button acts on its current
     * label, and the restore button starts a restore.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_playlist -> launchPlaylist()
            R.id.btn_offline_tracks -> launchMyDownload()
            R.id.btn_favourites -> launchMyFavourites()
            R.id.btn_link_devices -> launchMyLinkedDevices()
            R.id.btn_continue_listen -> {
                val buttonText = (v as TextView).text.toString()
                // Compares with a fixed English label case-insensitively. For example, with
                // payment mode "ios" the user gets the ios_alert dialog, with "android" the
                // android_alert dialog, and any other mode opens purchases in HomeActivity.
                if (buttonText.equals("Extend Subscription", ignoreCase = true)) {
                    if ("iOS".equals(ClassicUtil.getSubscriptionPaymentMode(activity), ignoreCase = true)) {
                        val iosMessage = resources.getString(R.string.ios_alert)
                        showSwitchOffIdsSubscription(iosMessage)
                    } else if ("android".equals(ClassicUtil.getSubscriptionPaymentMode(activity), ignoreCase = true)) {
                        val androidMessage = resources.getString(R.string.android_alert)
                        showSwitchOffIdsSubscription(androidMessage)
                    } else {
                        (activity as HomeActivity).launchPurchases()
                    }
                    return
                }
                // Any label containing the localized cancel word, compared lowercase, opens the
                // confirmation dialog. Other labels, such as the subscribe text, open purchases.
                if (buttonText.lowercase(Locale.getDefault()).contains(getString(R.string.cancel).lowercase(Locale.getDefault()))) {
                    val message = getString(R.string.cancel_subscription)
                    val rationale = getString(R.string.paytm_cancel_confirmation)
                    showCancelConfirmationDialog(message, rationale)
                } else {
                    (activity as HomeActivity).launchPurchases()
                }
            }

        R.id.btn_restore_Subscription -> {
            restoreSubscription()
        }

        }
    }



    /**
     * Builds a borderless custom dialog with a transparent background and the rationale rendered
     * as HTML. Outside taps do not close it. Yes dismisses it, shows the progress wheel and starts
     * token validation plus cancellation; close and No only dismiss. An exception from show() is
     * printed and otherwise ignored.
     */
    private fun showCancelConfirmationDialog(message: String, rationale: String) {

        val view = View.inflate(activity, R.layout.view_yes_no_dialog, null)

        val alertTitle = view.findViewById<View>(R.id.alert_title) as TextView
        alertTitle.text = message
        val alertMessage = view.findViewById<View>(R.id.alert_message) as TextView
        alertMessage.text = Html.fromHtml(rationale)

        val alertDialogBuilder = Dialog(requireActivity())
        alertDialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)

        alertDialogBuilder.setContentView(view)

        val window = alertDialogBuilder.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialogBuilder.setCanceledOnTouchOutside(false)

        view.findViewById<View>(R.id.dlg_close_btn).setOnClickListener {
            alertDialogBuilder.dismiss()
        }

        view.findViewById<View>(R.id.btn_yes).setOnClickListener {
            alertDialogBuilder.dismiss()
            showProgressWheel()

            validateTokenAndCancelSubscription()
        }

        view.findViewById<View>(R.id.btn_no).setOnClickListener {
            alertDialogBuilder.dismiss()
        }

        try {
            alertDialogBuilder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The token is checked first, so the cancel request goes out only after RenewTokenManager
     * reports success. A failed validation hides the wheel and signs the user out. When offline,
     * the wheel shown by the dialog is hidden again and the no-network dialog appears.
     */
    private fun validateTokenAndCancelSubscription() {

        if (ClassicUtil.isNetworkConnected(activity)) {
            RenewTokenManager.getInstance().validateToken(activity, object : RenewTokenManager.IRenewTokenListener {
                override fun onSuccess() {
                    if (!isAdded) {
                        return
                    }
                    cancelSubscription()
                }

                override fun onFailed() {
                    if (!isAdded) {
                        return
                    }

                    hideProgressWheel()
                    (activity as BaseMiniPlayerActivity).SignOut()
                }
            }, TAG)

        } else {
            hideProgressWheel()
            mFragmentInteractionListener.showNoNetworkDialog()
        }

    }

    /**
     * Picks the cancel endpoint by stored payment mode: "paytm" in any case uses the Paytm URL,
     * and any other mode, including null, uses the CCAvenue URL. It POSTs mode=off. On success,
     * the success popup shows the stored expiry date for a "subscribed" user, or else the server's
     * meta currentDate, both without time. The status is then fetched again to redraw the screen.
     * On error the method only hides the wheel.
     */
    private fun cancelSubscription() {

        if (ClassicUtil.isNetworkConnected(activity)) {
            val url = if (ClassicUtil.getSubscriptionPaymentMode(activity).equals("paytm", ignoreCase = true))
                ClassicUrlUtils.getPaytmCancelSubscriptionUrl()
            else
                ClassicUrlUtils.getCcavenueCancelUrl()
            val params = HashMap<String, String>()
            params["mode"] = "off"
            val builder = Uri.parse(url).buildUpon()
            val gsonRequest = GsonRequest(Request.Method.POST, builder.toString(), SubscriptionCancelResponse::class.java, params, null,
                    Response.Listener { response ->
                        if (!isAdded) {
                            return@Listener
                        }
                        hideProgressWheel()
                        var expiryDate = ""
                        if ("subscribed".equals(ClassicUtil.getUserStatus(activity), true)) {
                            expiryDate = DateTimeHelper.getDateWithoutTime(ClassicUtil.getSubscriptionExpiryDate(activity))
                        } else {
                            val expiry = response.meta.currentDate
                            expiryDate = DateTimeHelper.getDateWithoutTime(expiry)
                        }


                        ClassicUtil.showPopupMessage(activity, getString(R.string.cancel_subscription), getString(R.string.paytm_cancel_success, expiryDate))
                        getSubscriptionInformation()
                    },
                    Response.ErrorListener {
                        if (!isAdded) {
                            return@ErrorListener
                        }
                        hideProgressWheel()

                    })

            VolleyWrapper.getInstance(activity).addToRequestQueue(gsonRequest)
        } else {
            hideProgressWheel()
            mFragmentInteractionListener.showNoNetworkDialog()
        }

    }

    /**
     * A visible progress wheel means work is in flight, so repeated taps are ignored. Only a
     * "paytm" payment mode goes on to validation and restore. For any other mode, including null,
     * the only effect is that the wheel is shown.
     */
    private fun restoreSubscription() {
        if (mProgressWheel!!.visibility == View.VISIBLE) {
            return
        }
        val paymentMode = ClassicUtil.getSubscriptionPaymentMode(activity)
        if (paymentMode != null && paymentMode.equals("paytm", ignoreCase = true)) {
            validateTokenAndRestoreSubscription()
        }else{
            showProgressWheel()
        }
    }

    /**
     * Same token-first pattern as cancellation, but no progress wheel is shown on this path. A
     * failed validation signs out, and offline shows the no-network dialog.
     */
    private fun validateTokenAndRestoreSubscription() {
        if (ClassicUtil.isNetworkConnected(activity)) {

            RenewTokenManager.getInstance().validateToken(activity, object : RenewTokenManager.IRenewTokenListener {
                override fun onSuccess() {
                    if (!isAdded) {
                        return
                    }

                    restorePaytmSubscription()

                }

                override fun onFailed() {
                    if (!isAdded) {
                        return
                    }

                    (activity as BaseMiniPlayerActivity).SignOut()

                }
            }, TAG)

        } else {

            mFragmentInteractionListener.showNoNetworkDialog()

        }

    }

    /**
     * Each launcher adds its fragment into sub_frame_child_container and onto the back stack; only
     * linked devices uses the fade_in animation.
     */
    private fun launchMyLinkedDevices() {
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container,ClassicLinkDevicesFragment(), null, R.anim.fade_in, 0,BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD)

    }

    private fun launchMyFavourites() {

        // is_from_profile=true tells the opened screen it was entered from the profile; the
        // downloads and playlist launchers below pass the same flag.
        val fragment = FavoriteFragment.newInstance()
        val args = Bundle()
        args.putBoolean("is_from_profile", true)
        fragment.arguments = args
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container,fragment, null, 0, 0,BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD)

    }

    private fun launchMyDownload() {


        val fragment =  DownloadFragment.newInstance()
        val args = Bundle()
        args.putBoolean("is_from_profile", true)
        fragment.arguments = args
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container,fragment, null, 0, 0,BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD)
    }

    private fun launchPlaylist() {


        val fragment =  PlaylistFragment()
        val args = Bundle()
        args.putBoolean("is_from_profile", true)
        fragment.arguments = args
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container,fragment, null, 0, 0,BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD)

    }

    /**
     * Informational dialog with no title, a fullscreen flag and a transparent background; a tap
     * outside cancels it. The message and listeners are set after show(), and both the close icon
     * and the okay button only dismiss it.
     */
    private fun showSwitchOffIdsSubscription(message: String) {

        val alertDialogBuilder = Dialog(requireActivity())
        alertDialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialogBuilder.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        alertDialogBuilder.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
        alertDialogBuilder.setCanceledOnTouchOutside(true)
        alertDialogBuilder.setContentView(R.layout.switch_off_ios_subscriotion)
        try {
            alertDialogBuilder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val alertMessage: ClassicTextView = alertDialogBuilder.findViewById(R.id.alert_message)
        alertMessage.text = message

        val closeImage: ImageView = alertDialogBuilder.findViewById(R.id.dlg_close_btn)
        closeImage.setOnClickListener { alertDialogBuilder.dismiss() }

        val okayButton: Button = alertDialogBuilder.findViewById(R.id.btn_click_to_conform)
        okayButton.setOnClickListener { alertDialogBuilder.dismiss() }


    }

    /**
     * The delay equals the fragment_transition_duration integer resource, so setup waits for the
     * enter transition.
     */
    override fun getInitialDelay(): Int {
        return resources.getInteger(R.integer.fragment_transition_duration)
    }

    /**
     * A trial user missing either the cached trial start or the cached trial expiry triggers a
     * user-details fetch. For example, status "trial" with an empty expiry runs both
     * getUserDetails and getSubscriptionInformation. The status fetch itself runs on every resume.
     */
    override fun onResume() {
        super.onResume()
        if ("trial" == ClassicUtil.getUserStatus(activity) && (TextUtils.isEmpty(ClassicUtil.getTrialExpiry(activity)) || TextUtils.isEmpty(ClassicUtil.getTrialStartlDate(activity)))) {
            getUserDetails()
        }
        getSubscriptionInformation()
    }

    /**
     * Validates the token, then asks for the subscription status. A failed validation signs out.
     * When offline, only the no-network dialog is shown, and the dates drawn from cache stay on
     * screen.
     */
    fun getSubscriptionInformation() {

        if (ClassicUtil.isNetworkConnected(activity)) {

            RenewTokenManager.getInstance().validateToken(activity, object : RenewTokenManager.IRenewTokenListener {
                override fun onSuccess() {
                    if (!isAdded) {
                        return
                    }
                    checkSubscriptionStatus()
                }

                override fun onFailed() {
                    if (!isAdded) {
                        return
                    }

                    (activity as BaseMiniPlayerActivity).SignOut()
                }
            }, TAG)

        } else {
            mFragmentInteractionListener.showNoNetworkDialog()
        }

    }

    /**
     * GETs the status URL and parses it as SubscriptionStatus. Success stores and redraws the
     * data. Any error redraws from the locally stored values, so the screen stays consistent with
     * what was cached.
     */
    fun checkSubscriptionStatus() {
        val subscriptionStatusUrl = ClassicUrlUtils.getSubscriptionStatus(activity)
        val headerParams = HashMap<String, String>()
        headerParams["Authorization"] = "Bearer " + ClassicUtil.getAccessToken(activity)
        val builder = Uri.parse(subscriptionStatusUrl).buildUpon()
        val gsonRequest = GsonRequest(Request.Method.GET, builder.toString(), SubscriptionStatus::class.java, null,
                Response.Listener { response ->
                    if (!isAdded) {
                        return@Listener
                    }
                    handelSubscriptionResponseSuccess(response)
                },
                Response.ErrorListener {
                    if (!isAdded) {
                        return@ErrorListener
                    }
                    handelSubscriptionResponseError()
                })
        VolleyWrapper.getInstance(activity).addToRequestQueue(gsonRequest)

    }

    /**
     * Depends only on the stored subscribed flag; guests are not considered here.
     */
    private fun setRestoreButtonVisibility() {
        if (ClassicUtil.getIsUserSubscribed(activity)) {
            restoreSubscriptionBtn!!.visibility = View.GONE
        } else {
            restoreSubscriptionBtn!!.visibility = View.VISIBLE
        }
    }

    /**
     * POSTs to the Paytm restore URL. The response has the same SubscriptionStatus shape, so the
     * common success handler stores it and redraws. Errors get an empty listener, so nothing on
     * screen changes.
     */
    private fun restorePaytmSubscription() {

        if (ClassicUtil.isNetworkConnected(activity)) {

            val restoreUrl = ClassicUrlUtils.getPaytmRestoreSubscriptionUrl()
            val headerParams = HashMap<String, String>()
            headerParams["Authorization"] = "Bearer " + ClassicUtil.getAccessToken(activity)
            var builder = Uri.parse(restoreUrl).buildUpon()
            var gsonRequest = GsonRequest(Request.Method.POST, builder.toString(), SubscriptionStatus::class.java, null,
                    Response.Listener { response ->
                        if (!isAdded) {
                            return@Listener
                        }
                        handelSubscriptionResponseSuccess(response)
                    },
                    Response.ErrorListener {
                    })

            VolleyWrapper.getInstance(activity).addToRequestQueue(gsonRequest)
        } else {

            mFragmentInteractionListener.showNoNetworkDialog()
        }
    }

    private fun handelSubscriptionResponseError() {
        setSubscriptionDates()
    }

    /**
     * Acts only when meta.code is 0 and data is present; any other response changes nothing.
     * Timestamps are stored only when non-empty, so a blank field keeps its previous value. Two
     * distinct flags are read: autoRenewal logs a renewal event and sends the auto-renewal
     * request, while isAutorenewal picks the layout. For example, isAutorenewal=false redraws
     * through setSubscriptionDates, which reads the values just stored.
     */
    private fun handelSubscriptionResponseSuccess(response: SubscriptionStatus?) {
        if (response != null && response.meta.code == 0 && response.data != null) {
            val createdTime = response.data.createdTimestamp
            val expTime = response.data.expireTimestamp
            if (!TextUtils.isEmpty(createdTime)) {
                ClassicUtil.setSubscriptionDate(activity, createdTime)
            }

            if (!TextUtils.isEmpty(expTime)) {
                ClassicUtil.setSubscriptionExpiryDate(activity, expTime)
            }
            ClassicUtil.setIsUserSubscribed(activity, true)
            ClassicUtil.setSubscriptionPaymentMode(activity, response.data.paymentMode)
            ClassicUtil.setSubscriptionAutoRenewalStatus(activity, response.data.isAutorenewal)
            if (response.data.autoRenewal) {
                ClassicTracker.get().logRenewalEvent()
                turnOffAutoRenewal()
            }
            if (response.data.isAutorenewal) {
                val data=response.data
                setRenewingPaymentLayout(data)
            } else {
                setSubscriptionDates()
            }

        }

    }

    /**
     * Always switches to the non-renewing layout, then branches on the stored user status. "trial"
     * and "subscribed" must match exactly, "expired" is matched ignoring case, and every other
     * value, including null, shows "--" dates and leaves the button label as it was.
     */
    fun setSubscriptionDates() {
        mNonRenewingLayout!!.visibility = View.VISIBLE
        mRenewingLayout!!.visibility = View.GONE
        val userStatus = ClassicUtil.getUserStatus(activity)
        if ("trial" == userStatus) {
            subscribeTitle!!.text = "Your Trial Pack"
            val tcreatedTime = ClassicUtil.getCreatedTimeStamp(activity)
            // The created timestamp only gates this branch; the text shown is the cached trial
            // start string.
            if (tcreatedTime != null) {
                val tstartDate = ClassicUtil.getTrialStartlDate(activity)
                if (!TextUtils.isEmpty(tstartDate)) {
                    subscribedDate!!.text = tstartDate
                }
            }
            val texpiryTime = ClassicUtil.getTrialExpiry(activity)
            if (texpiryTime != null) {
                val expiryDate = ClassicUtil.getTrialExpiry(activity)
                if (!TextUtils.isEmpty(expiryDate)) {
                    subscribedExpiryDate!!.text = expiryDate
                }
            }
        } else if ("subscribed" == userStatus) {
            val expiryTime = ClassicUtil.getSubscriptionExpiryDate(activity)
            // Dates are drawn only while a stored expiry exists and has not passed. Otherwise the
            // title reads not subscribed, but the button still becomes extend below.
            if (expiryTime != null && !ClassicUtil.isSubscriptionExpired(activity)) {
                subscribeTitle!!.text = "Your subscription"
                val createdTime = ClassicUtil.getSubscriptionDate(activity)
                if (createdTime != null) {
                    // getStartDate formats the stored raw timestamp for display; the expiry line
                    // below goes through the same formatter.
                    val formateDate = ClassicUtil.getStartDate(ClassicUtil.getSubscriptionDate(activity))
                    if (!TextUtils.isEmpty(formateDate)) {
                        subscribedDate!!.text = formateDate
                    }
                }

                val experyTime = ClassicUtil.getSubscriptionExpiryDate(activity)
                if (experyTime != null) {
                    val expiryFormateDate = ClassicUtil.getStartDate(ClassicUtil.getSubscriptionExpiryDate(activity))
                    if (!TextUtils.isEmpty(expiryFormateDate)) {
                        subscribedExpiryDate!!.text = expiryFormateDate
                    }
                }
                restoreSubscriptionBtn!!.visibility = View.GONE
            } else {
                subscribeTitle!!.text = "You are not subscribed"
            }

            var mPaymentMod = ClassicUtil.getSubscriptionPaymentMode(activity)
            var mIsAutoRenewal = ClassicUtil.getSubscriptionAutoRenewStatus(activity)
            // For example, payment mode "paytm" with auto-renewal off shows "renew before" plus
            // the expiry date without time. With auto-renewal on, the line keeps whatever
            // visibility it already had.
            if (!TextUtils.isEmpty(mPaymentMod) && !mIsAutoRenewal){
                mRenewBeforeDate!!.visibility = View.VISIBLE

                var expiryDate = ClassicUtil.getStartDate(ClassicUtil.getSubscriptionExpiryDate(activity));
                if(!TextUtils.isEmpty(expiryDate)){
                    mRenewBeforeDate!!.text = getString(R.string.renew_subscription_before,DateTimeHelper.getExpiryDateWithoutTime(expiryDate))
                }
            }
            // onClick recognizes this label by comparing it with "Extend Subscription".
            btnListening!!.setText(getString(R.string.extend_subscription))
        } else if("expired".equals(userStatus, true)){
            subscribeTitle!!.text = "You are not subscribed"
            btnListening!!.text = getString(R.string.subscribe)
            subscribedExpiryDate!!.text = "--"
            subscribedDate!!.text = "--"
        } else {
            subscribeTitle!!.text = "You are not subscribed"
            subscribedExpiryDate!!.text = "--"
            subscribedDate!!.text = "--"
        }
    }



    /**
     * On meta code 0, formats the trial start and expiry, caches them and redraws. Once both are
     * non-empty, onResume's trial check stops refetching. On error, a response body is decoded as
     * UTF-8 JSON and its "meta" object is passed to ClassicUtil.getErrorMessage; malformed JSON is
     * caught and printed.
     */
    fun getUserDetails() {
        val userDetailsUrl = ClassicUrlUtils.getUserDetails(activity, ClassicUtil.getUserId(activity))
        val headerParams = HashMap<String, String>()
        headerParams["Authorization"] = "Bearer " + ClassicUtil.getAccessToken(activity)
        val builder = Uri.parse(userDetailsUrl).buildUpon()
        val gsonRequest = GsonRequest(Request.Method.GET, builder.toString(), UserDetails::class.java, null,
                Response.Listener { response ->
                    if (!isAdded) {
                        return@Listener
                    }
                    if (response != null) {
                        if (response.meta.code == 0) {
                            val startDate = ClassicUtil.getStartDate(response.data.trialStartDate)
                            val endDate = ClassicUtil.getStartDate(response.data.trialExpiry)
                            ClassicUtil.setTrialStartlDate(activity, startDate)
                            ClassicUtil.setTrialExpiry(activity, endDate)
                            setSubscriptionDates()
                        }
                    }

                },
                Response.ErrorListener {
                    if (!isAdded) {
                        return@ErrorListener
                    }
                    Log.d("PROFILE", "REFRESH TOKEN FAILED" + it)
                    // A body is parsed only when the server sent one; failures with no network
                    // response, such as a timeout, are only logged.
                    if (it?.networkResponse != null && it.networkResponse.data != null) {
                        Log.d("PROFILE", "REFRESH TOKEN FAILED" + Arrays.toString(it.networkResponse.data))
                        val jsonString = String(it.networkResponse.data, Charsets.UTF_8)
                        try {
                            val rootJsonObject = JSONObject(jsonString)
                            val metaObject = rootJsonObject.getJSONObject("meta")
                            ClassicUtil.getErrorMessage(metaObject)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })

        VolleyWrapper.getInstance(activity).addToRequestQueue(gsonRequest)
    }

    /**
     * Sent when the status says autoRenewal is on. Its result is only logged, split into meta code
     * 0 and anything else; it changes neither the views nor the stored state.
     */
    fun turnOffAutoRenewal() {
        val autoRenewalUrl = ClassicUrlUtils.getAutoRenewalUrl(activity)
        val headerParams = HashMap<String, String>()
        headerParams["Authorization"] = "Bearer " + ClassicUtil.getAccessToken(activity)
        val builder = Uri.parse(autoRenewalUrl).buildUpon()
        val gsonRequest = GsonRequest(Request.Method.GET, builder.toString(), AutoRenewalResponse::class.java, null,
                Response.Listener { response ->
                    if (!isAdded) {
                        return@Listener
                    }
                    if (response != null) {
                        if (response.meta.code == 0) {
                            Log.d("AUTO RENEWAL", "Auto Renewal Turned Off")
                        } else {
                            Log.d("AUTO RENEWAL", "Auto Renewal Turned Off Failed")
                        }
                    }

                },
                Response.ErrorListener {
                    if (!isAdded) {
                        return@ErrorListener
                    }
                    Log.d("PROFILE", "REFRESH TOKEN FAILED" + it)
                    if (it?.networkResponse != null && it.networkResponse.data != null) {
                        Log.d("PROFILE", "REFRESH TOKEN FAILED" + Arrays.toString(it.networkResponse.data))
                        val jsonString = String(it.networkResponse.data, Charsets.UTF_8)
                        try {
                            val rootJsonObject = JSONObject(jsonString)
                            val metaObject = rootJsonObject.getJSONObject("meta")
                            ClassicUtil.getErrorMessage(metaObject)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                })

        VolleyWrapper.getInstance(activity).addToRequestQueue(gsonRequest)
    }

    /**
     * INVISIBLE keeps the wheel's layout space, and restoreSubscription tests for VISIBLE, so
     * hiding here lets a new restore through.
     */
    fun hideProgressWheel() {
        mProgressWheel!!.visibility = View.INVISIBLE
    }

    fun showProgressWheel() {
        mProgressWheel!!.visibility = View.VISIBLE
    }

    companion object {

        /**
         * Passed to RenewTokenManager as the tag for every token validation started here.
         */
        private val TAG = ClassicProfileFragment::class.java.simpleName

        /**
         * Returns a fragment whose arguments bundle is empty.
         */
        fun newInstance(param1: String, param2: String): ClassicProfileFragment {
            val fragment = ClassicProfileFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }



    /**
     * Case-insensitive match against android, paytm, oxigen, mobikwik or the localized iOS string.
     * A null mode yields false, because Kotlin's nullable equals compares null against each
     * non-null literal.
     */
    private fun isRenewingPayment(paymentMode: String?): Boolean {
        return paymentMode.equals("android", ignoreCase = true) || paymentMode.equals("paytm", ignoreCase = true) || paymentMode.equals("oxigen", ignoreCase = true) || paymentMode.equals("mobikwik", ignoreCase = true) || paymentMode.equals(getString(R.string.ios), ignoreCase = true)
    }

    /**
     * Shows the renewing layout with the plan title and the next billing date, taken from the
     * expiry just stored by handelSubscriptionResponseSuccess. It then configures the action
     * button according to payment mode and status. The restore button starts hidden, and only the
     * Pending branch shows it again.
     */
    private fun setRenewingPaymentLayout(subscriptionStatus: Subscription) {
        val planText = subscriptionStatus.planText
        val paymentMode = subscriptionStatus.paymentMode
        val status = subscriptionStatus.status
        val subscriptionExpiryDate = ClassicUtil.getSubscriptionExpiryDate(activity)

        mNonRenewingLayout!!.visibility = View.GONE
        mRenewingLayout!!.visibility = View.VISIBLE

        restoreSubscriptionBtn!!.visibility = View.GONE
        btnListening!!.visibility = View.VISIBLE
        mNextBillingDate!!.visibility = View.VISIBLE


        subscribeTitle!!.text = getString(R.string.current_plan, planText)
        if (!TextUtils.isEmpty(subscriptionExpiryDate)) {
            mNextBillingDate!!.text =getString(R.string.next_billing_date, DateTimeHelper.getDateWithoutTime(subscriptionExpiryDate))
        }

        // onClick opens the cancel dialog only when this label contains the R.string.cancel text.
        val cancelText: String
        when {
            paymentMode.equals("paytm", true) -> cancelText = getString(R.string.cancel_paytm_subscription)
            paymentMode.equals("mobikwik", true) -> cancelText = getString(R.string.cancel_mobikwik_subscription)
            paymentMode.equals("oxigen", true) -> cancelText = getString(R.string.cancel_oxigen_subscription)
            else -> cancelText = getString(R.string.cancel_subscription)
        }

        // For android and iOS payment modes the action button is hidden whatever the status.
        if (paymentMode.equals("android", true) || paymentMode.equals(getString(R.string.ios), true)) {
            btnListening!!.visibility = View.GONE
        } else {
            // For grace and gracepause the billing line becomes an overdue notice. Only the exact,
            // case-sensitive "ccavenueSI" mode gets its own message; any other mode is named in
            // the generic one.
            if (status.equals("grace", true) || status.equals("gracepause", true)) {
                if("ccavenueSI".equals(paymentMode)){
                    mNextBillingDate!!.text = getString(R.string.ccavenue_overdue_message)
                }else{
                    mNextBillingDate!!.text = getString(R.string.overdue_message,paymentMode)
                }
                subscribeTitle!!.text = getString(R.string.current_plan, planText)
                btnListening!!.text = cancelText
            } else if (status.equals("subscribed", true) && subscriptionStatus.isAutorenewal) {
                btnListening!!.text = cancelText
            } else if (status.equals("subscribed", true) && !subscriptionStatus.isAutorenewal) {
                btnListening!!.text = getString(R.string.extend_subscription)
            } else if (status.equals("Pending", true)) {
                btnListening!!.visibility = View.GONE
                restoreSubscriptionBtn!!.visibility = View.VISIBLE

                val userStatus = ClassicUtil.getUserStatus(activity)
                if (userStatus.equals("trial", ignoreCase = true) || userStatus.equals("expired", ignoreCase = true)) {
                    mNonRenewingLayout!!.visibility = View.VISIBLE
                    mRenewingLayout!!.visibility = View.GONE
                    setSubscriptionDates()
                } else if (userStatus.equals("subscribed", ignoreCase = true)) {
                    mNextBillingDate!!.visibility = View.GONE
                }

                mNextBillingDate!!.visibility = View.GONE
            }
        }

        // Set last, after every branch, so the renew-before line is never shown in the renewing
        // layout.
        mRenewBeforeDate!!.visibility = View.GONE


    }


}
