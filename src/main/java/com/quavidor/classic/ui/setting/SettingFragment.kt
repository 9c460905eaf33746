/*
 * Runs the settings screen: it shows and edits the user's profile (name, state, picture), stores
 * playback and download preferences, and moves offline media between phone storage and the SD
 * card. onCreate registers the camera result handler, onCreateView builds the toolbar, widgets and
 * a one-entry location prompt, and onResume re-checks the SD card and fetches the state list once
 * the token is valid. Editing is a two-step flow: Edit unlocks the fields, picking a photo only
 * stores imageFile, and Done validates the token and then sends the name, the chosen state and
 * that file through APIClient. The upload callback locks the fields, writes name, city and picture
 * to preferences and notifies SETTINGS_CHANGED observers; mUserSelectedLocation, imageFile,
 * isEditable and mLocation carry state between these steps.
 */
package com.quavidor.classic.ui.setting

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.logger.Logger
import com.quavidor.classic.ClassicApplication
import com.quavidor.classic.R
import com.quavidor.classic.analytics.ClassicTracker
import com.quavidor.classic.apiclient.APIClient
import com.quavidor.classic.apiclient.GsonRequest
import com.quavidor.classic.apiclient.VolleyWrapper
import com.quavidor.classic.dboperation.DatabaseHelper
import com.quavidor.classic.dialogfragments.DialogWebView
import com.quavidor.classic.interfaces.IFragmentLaunchListener
import com.quavidor.classic.internal.Notification
import com.quavidor.classic.internal.UrlConstants
import com.quavidor.classic.manager.AnalyticsManager
import com.quavidor.classic.manager.NotificationManager
import com.quavidor.classic.manager.RenewTokenManager
import com.quavidor.classic.model.Location
import com.quavidor.classic.model.LocationResponse
import com.quavidor.classic.model.MediaModel
import com.quavidor.classic.model.ProfilePicData
import com.quavidor.classic.model.States
import com.quavidor.classic.model.UserProfile
import com.quavidor.classic.ui.common.BaseFragment
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity
import com.quavidor.classic.ui.custom.CropCircleTransformation
import com.quavidor.classic.ui.download.MediaDownloadManager
import com.quavidor.classic.ui.home.HomeActivity
import com.quavidor.classic.ui.widgets.ClassicTextView
import com.quavidor.classic.utils.CarvaanFileManager
import com.quavidor.classic.utils.ClassicPrefUtils
import com.quavidor.classic.utils.ClassicUtil
import com.quavidor.classic.utils.Constants
import com.quavidor.classic.utils.StorageHelper
import com.quavidor.classic.utils.Utils
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import retrofit2.Response

/**
 * Acts as its own listener for several widget types: onClick handles the two SD-card transfer
 * labels, onItemSelected handles the state spinner, and onCheckedChanged does nothing because each
 * toggle gets its own lambda in initUi.
 */
class SettingFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private var mToolbar: Toolbar? = null
    private var mTitle: ClassicTextView? = null
    var btnEdit: TextView? = null
    var mButtonDone: TextView? = null
    private var mSelectLocation: Spinner? = null
    private var mSelectLocationDropDown: ImageView? = null
    private var mVolleyQueue: RequestQueue? = null
    public var txt_profile_name: EditText? = null
    private var profile_image: ImageView? = null

    private var mCbMediumQuality: RadioButton? = null
    private var mCbHighQuality: RadioButton? = null
    private var mWifiSettingButton: ToggleButton? = null
    private var mVideoWifiSettingButton: ToggleButton? = null
    private var txt_changeProfilePicture: ClassicTextView? = null
    private var mMoveToSdCardContainer: RelativeLayout? = null
    private var mMoveToSdCardToggle: ToggleButton? = null
    private var mOfflineSdCardOption: LinearLayout? = null
    private var mSdToPhone: ClassicTextView? = null
    private var mPhoneToSd: ClassicTextView? = null
    private var mLocationAdapter: LocationAdapter? = null
    /**
     * Stays null until a server location response arrives; onItemSelected ignores every selection
     * while it is null, so the prompt-only list shown before that is never recorded as a choice.
     */
    private var mLocation: Location? = null
    /**
     * Null until the server list is shown or the user picks a state; uploadProfileDetails falls
     * back to the saved "city" preference while it is null.
     */
    private var mUserSelectedLocation: String? = null
    private var txtEmail: EditText? = null
    private var mFragmentLaunchListener: IFragmentLaunchListener? = null
    private var webViewDialog: DialogFragment? = null
    private val TAG = SettingFragment::class.java.simpleName
    private var mProgressDialog: ProgressDialog? = null
    private var mPool: BitmapPool? = null

    private var mBitMap: Bitmap? = null
    /**
     * Holds the picked or captured photo between the pick and the Done tap; a null value makes
     * uploadProfileDetails use the upload call without an image.
     */
    var imageFile: File? = null
    /**
     * True from an Edit tap until Done starts the upload, and set back to true when Done finds the
     * name empty so the next Done tap retries.
     */
    var isEditable = false

    /**
     * Declared as a property initializer so it is registered while the fragment is constructed,
     * before it is created, as the activity-result API requires; a grant calls openCamera again,
     * which now passes its permission check.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                openCamera()
            } else {
                Toast.makeText(requireContext(), "Permission denied", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Assigned in onCreate, so calling openCamera before onCreate has run throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraLauncher: ActivityResultLauncher<Intent>

    /**
     * Opens the system photo picker limited to images; the chosen URI comes back to
     * pickMediaLauncher.
     */
    private fun galleryIntent() {
        pickMediaLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    /**
     * A null URI means the picker was closed without a choice; otherwise the content URI is turned
     * into a file path by CarvaanFileManager.getPath, then previewed and stored for the next
     * upload.
     */
    private val pickMediaLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            getImageFromGalleryAndUpload(CarvaanFileManager.getPath(requireContext(), uri))
        } else {
            Log.d("PhotoPicker", "No media selected")
        }
    }
    /**
     * Launches the capture intent without an output URI, so the result carries only a small bitmap
     * in its extras, which getImageFromCameraAndUpload reads; without the CAMERA permission it
     * asks first and the grant callback comes back here.
     */
    fun openCamera() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraLauncher.launch(intent)
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Receives the outcome of both upload calls in uploadProfileDetails; each branch that touches
     * views goes through runOnUiThread, and every path ends by hiding the progress dialog opened
     * by showProgress.
     */
    private val retrofitCallbackListener: APIClient.RetrofitCallbackListener = object : APIClient.RetrofitCallbackListener {
        override fun onSuccessResponseListener(response: Response<Any>) {
            Logger.d("ras response = $response")
            // A non-successful response or an empty body only hides the progress dialog: the name
            // field and spinner stay enabled and no message is shown.
            if (response.isSuccessful) {
                if (response.body() != null) {
                    try {
                        // When this listener already runs on the UI thread the block runs at once
                        // and the catch below covers it; otherwise it is queued, and the finally
                        // hides progress before the block runs.
                        activity!!.runOnUiThread {
                            val userProfileResponse = response.body() as UserProfile
                            mButtonDone!!.visibility = View.GONE
                            txt_profile_name!!.isEnabled = false
                            mSelectLocation!!.isEnabled = false
                            mSelectLocationDropDown!!.visibility = View.INVISIBLE
                            // Writes the server's values so savedLocation, the drawer name and the
                            // picture read back what the server accepted; the "city" key is the
                            // one savedLocation reads.
                            ClassicPrefUtils.getInstance(activity).editPrefString("name", userProfileResponse.getData().getName())
                            ClassicPrefUtils.getInstance(activity).editPrefString("city", userProfileResponse.getData().getState())
                            ClassicPrefUtils.getInstance(activity).editPrefString("profile_image", userProfileResponse.getData().getProfilePic())
                            logSettingChangedEvent(userProfileResponse.getData())
                            // Tells other registered observers that profile settings changed,
                            // passing no extra data.
                            NotificationManager.getInstance().notifyObservers(Notification.SETTINGS_CHANGED,null)
                            if (activity != null) ClassicUtil.showPopupMessage(activity, getString(R.string.edit_profile),
                                    getString(R.string.profile_update_message))
                        }
                    } catch (e: Exception) {
                        Logger.d(e.toString())
                    } finally {
                        doHideProgressOnMainThread()
                    }
                } else {
                    doHideProgressOnMainThread()
                }
            } else {
                doHideProgressOnMainThread()
            }
        }

        // On a failed call the screen returns to read-only mode and shows the error popup; Done
        // was already swapped for Edit when the upload started.
        override fun onFailureResponseListener() {
            activity!!.runOnUiThread {
                hideProgress()
                mButtonDone!!.visibility = View.GONE
                mSelectLocationDropDown!!.visibility = View.INVISIBLE
                txt_profile_name!!.isEnabled = false
                mSelectLocation!!.isEnabled = false
                ClassicUtil.showPopupMessage(activity, getString(R.string.edit_profile),
                        getString(R.string.profile_update_error))
            }
        }
    }

    /**
     * BaseFragment hooks this screen gives no behavior; it asks for no initial delay.
     */
    override fun castIconVisibility(status: Boolean) {}
    override fun initializeUi() {}
    override fun getInitialDelay(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turning on options-menu callbacks is what makes onPrepareOptionsMenu run, where the
        // notification and search items are hidden.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before the fragment is started, as the result API requires; a
        // cancelled capture or a result without data leaves the current picture unchanged.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                data?.let {
                    getImageFromCameraAndUpload(it)
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.activity_settings, container, false)
        // Makes the host rebuild its menu so onPrepareOptionsMenu hides the items this screen does
        // not show.
        requireActivity().invalidateOptionsMenu()
        // Order matters: initUi wires listeners on btnEdit and mButtonDone found by
        // initializeToolBar, and initLocationSelector sets an adapter on mSelectLocation found by
        // initUi.
        initializeToolBar(rootView)
        initUi(rootView)
        initLocationSelector(rootView)
        logScreenVisitEvent()
        return rootView
    }

    private fun logScreenVisitEvent() {
        // Records the visit twice: once with ClassicTracker and once as a browse event through
        // AnalyticsManager with the screen name and type.
        ClassicTracker.get().logScreenVisits("Settings", null, true)
        val params = Bundle()
        params.putString("screen_name", this@SettingFragment.getString(R.string.settings))
        params.putString("screen_type", "setting")
        AnalyticsManager.getInstance(activity).logAppBrowseEvent(params)
    }

    /**
     * Starts in read-only mode with Edit shown and Done gone, then installs the fragment's toolbar
     * as the support action bar with its built-in title hidden, since the title is drawn by a
     * custom text view.
     */
    private fun initializeToolBar(rootView: View) {
        mToolbar = rootView.findViewById<View>(R.id.toolbar) as Toolbar
        mToolbar!!.setNavigationIcon(R.drawable.menu_icon)
        mTitle = mToolbar!!.findViewById<View>(R.id.title_toolbar) as ClassicTextView?
        btnEdit = mToolbar!!.findViewById<View>(R.id.btn_edit) as TextView
        mButtonDone = mToolbar!!.findViewById<View>(R.id.btn_done) as TextView
        mSelectLocationDropDown = rootView.findViewById<View>(R.id.arrow_dark) as ImageView
        btnEdit!!.visibility = View.VISIBLE
        mButtonDone!!.visibility = View.GONE
        mTitle?.setText(getString(R.string.settings))
        mTitle?.setVisibility(View.VISIBLE)
        (activity as AppCompatActivity?)!!.setSupportActionBar(mToolbar)
        val actionBar: ActionBar? = (activity as AppCompatActivity?)!!.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
    }


    private fun initUi(rootView: View) {
        mVolleyQueue = Volley.newRequestQueue(activity)
        // mPool must be set before setProfileImage runs a few lines below, because the circle-crop
        // transformation is built from it.
        mPool = Glide.get(requireActivity()).bitmapPool
        setNotificationCount(rootView, ClassicUtil.getNotificationCount(activity))
        setLinks(rootView)
        val prefs: SharedPreferences = ClassicPrefUtils.getInstance(activity).prefs
        txt_profile_name = rootView.findViewById<EditText>(R.id.profile_name_edt_txt)
        txt_changeProfilePicture = rootView.findViewById(R.id.txt_change_pic)
        txtEmail = rootView.findViewById<EditText>(R.id.txt_email)
        txtEmail!!.setClickable(false)
        profile_image = rootView.findViewById<ImageView>(R.id.img_profile)
        // Only loads a stored picture when the key exists; setProfileImage draws the default
        // profile image for an empty value.
        if (prefs.contains("profile_image")) {
            setProfileImage(prefs.getString("profile_image", ""))
        }
        mSelectLocation = rootView.findViewById(R.id.artist_spinner)
        mWifiSettingButton = rootView.findViewById<View>(R.id.toggleButton) as ToggleButton
        // The listener is attached before the stored value is applied, so restoring a value that
        // differs from the layout's initial state calls it, which writes the same value back and
        // logs a Setting_Changed event.
        mWifiSettingButton!!.setOnCheckedChangeListener { compoundButton, b ->
            ClassicUtil.setWiFiEnaled(activity, b)
            logPreferenceChangedEvent("Offline_Audio_Wifi_Only", b)
        }
        mWifiSettingButton!!.isChecked = ClassicUtil.getWiFiEnaled(activity)
        mVideoWifiSettingButton = rootView.findViewById<View>(R.id.video_toggleButton) as ToggleButton
        mVideoWifiSettingButton!!.setOnCheckedChangeListener { compoundButton, b ->
            ClassicUtil.setVideoWiFiEnabled(activity, b)
            logPreferenceChangedEvent("Offline_Video_Wifi_Only", b)
        }
        mVideoWifiSettingButton!!.isChecked = ClassicUtil.getVideoWiFiEnabled(activity)
        mMoveToSdCardContainer = rootView.findViewById<View>(R.id.offline_video_sd_card) as RelativeLayout
        mMoveToSdCardToggle = rootView.findViewById<View>(R.id.sd_card_toggle) as ToggleButton
        mOfflineSdCardOption = rootView.findViewById<View>(R.id.offline_sd_card_options) as LinearLayout
        // Unlike the two Wi-Fi toggles, this one only persists the flag and logs no event.
        mMoveToSdCardToggle!!.setOnCheckedChangeListener { compoundButton, b -> ClassicUtil.setSaveToSdCardEnabled(activity, b) }
        mMoveToSdCardToggle!!.setChecked(ClassicUtil.getSaveToSdCardEnabled(activity))
        mSdToPhone = rootView.findViewById(R.id.sd_to_phone)
        mPhoneToSd = rootView.findViewById(R.id.phone_to_sd)
        // Both transfer labels route to onClick, which tells them apart by view id.
        mSdToPhone?.setOnClickListener(this)
        mPhoneToSd?.setOnClickListener(this)
        mCbMediumQuality = rootView.findViewById<View>(R.id.cb_medium_quality) as RadioButton
        mCbHighQuality = rootView.findViewById<View>(R.id.high_quality) as RadioButton
        // These initial states are applied before the radio listeners exist, so they write no
        // preference.
        if (ClassicUtil.getMediumQualityBitrate()) {
            mCbMediumQuality!!.isChecked = true
        } else {
            mCbMediumQuality!!.isChecked = false
        }
        if (ClassicUtil.getHighQualityBitrate()) {
            mCbHighQuality!!.isChecked = true
        } else {
            mCbHighQuality!!.isChecked = false
        }
        // The two radios are kept exclusive by hand: each listener unchecks the other and stores
        // its bitrate string, high as "128" and medium as "64"; the unchecked one's listener then
        // sees itself unchecked and does nothing.
        mCbHighQuality!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mCbHighQuality!!.isChecked) {
                mCbMediumQuality!!.isChecked = false
                ClassicUtil.setBitrate(activity, "128")
            }
        }
        mCbMediumQuality!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mCbMediumQuality!!.isChecked) {
                mCbHighQuality!!.isChecked = false
                ClassicUtil.setBitrate(activity, "64")
            }
        }
        // The stored bitrate then overrides the flags above. Example: a stored "128" checks high,
        // whose listener unchecks medium; null or any other string checks medium, and if medium
        // was already checked no listener fires and nothing is written.
        if (ClassicUtil.getBitrate(activity) != null) {
            if (ClassicUtil.getBitrate(activity) == "128") mCbHighQuality!!.isChecked = true else mCbMediumQuality!!.isChecked = true
        } else {
            mCbMediumQuality!!.isChecked = true
        }
        // Everything starts locked; only the Edit button unlocks it.
        txt_profile_name!!.isEnabled = false
        mSelectLocation!!.isEnabled = false
        profile_image!!.isEnabled = false

        // Editing needs a network connection; offline, the host's no-network dialog is shown and
        // the screen stays read-only.
        btnEdit!!.setOnClickListener {
            if (ClassicUtil.isNetworkConnected(activity)) {
                isEditable = true
                if (txt_changeProfilePicture != null) txt_changeProfilePicture!!.visibility = View.VISIBLE
                profile_image!!.isEnabled = true
                txt_profile_name!!.isEnabled = true
                mSelectLocation!!.isEnabled = true
                btnEdit!!.visibility = View.GONE
                mButtonDone!!.visibility = View.VISIBLE
                mSelectLocationDropDown!!.visibility = View.VISIBLE
            } else mFragmentInteractionListener!!.showNoNetworkDialog()
        }
        // Done hides the change-picture label and disables the picture, then validates the access
        // token; only a valid token leads to the upload, and a failed renewal signs the user out
        // through the host cast to HomeActivity.
        mButtonDone!!.setOnClickListener {
            if (ClassicUtil.isNetworkConnected(activity)) {
                if (isEditable) {
                    isEditable = false
                    if (txt_changeProfilePicture != null) txt_changeProfilePicture!!.visibility = View.GONE
                    profile_image!!.isEnabled = false
                    RenewTokenManager.getInstance().validateToken(activity, object : RenewTokenManager.IRenewTokenListener {
                        override fun onSuccess() {
                            // An empty name keeps Done visible and blocks the upload; any
                            // non-empty text, even spaces only, is sent.
                            if (!TextUtils.isEmpty(txt_profile_name!!.text.toString())) {
                                // Passes the file stored by uploadProfilePic; null selects the
                                // upload without an image.
                                uploadProfileDetails(imageFile)
                                mButtonDone!!.visibility = View.GONE
                                btnEdit!!.visibility = View.VISIBLE
                            } else {
                                ClassicUtil.showPopupMessage(activity, "Update Profile", "Please enter name")
                                isEditable = true
                            }
                        }

                        override fun onFailed() {
                            (activity as HomeActivity?)!!.SignOut()
                        }
                    }, TAG)
                } else mFragmentInteractionListener!!.showNoNetworkDialog()
            } else mFragmentInteractionListener!!.showNoNetworkDialog()
        }
        txt_profile_name!!.setText(ClassicUtil.getDisplayProfileName(activity))
        txtEmail!!.setText(getEmail())
        // Both open the camera-or-gallery chooser; the image only reacts while enabled and the
        // label is only visible in edit mode.
        txt_changeProfilePicture?.setOnClickListener {
            showProfilePicAlert()
        }
        profile_image!!.setOnClickListener {
            showProfilePicAlert()
        }
        // Guests cannot edit; INVISIBLE keeps the button's space in the toolbar.
        if (ClassicUtil.isGuestLoggedIn(activity)) {
            btnEdit!!.visibility = View.INVISIBLE
        } else {
            btnEdit!!.visibility = View.VISIBLE
        }
    }

    /**
     * Until server data arrives the spinner holds one prompt entry built from the saved city, or
     * from the default location string when nothing is saved.
     */
    private fun initLocationSelector(rootView: View) {
        val states: ArrayList<States>
        states = if (!TextUtils.isEmpty(savedLocation)) {
            addPrompt(savedLocation)
        } else {
            val defaultLocation: String = resources.getString(R.string.default_location)
            addPrompt(defaultLocation)
        }
        mLocationAdapter = LocationAdapter(activity, R.layout.setting_location_prompt,
                states, LocationAdapter.DropDownType.setting)
        mLocationAdapter!!.setDropDownViewResource(R.layout.video_spinner_customlayout)
        mSelectLocation!!.adapter = mLocationAdapter
        mSelectLocation!!.setOnItemSelectedListener(this@SettingFragment)
    }

    /**
     * Logs a toggle change with the preference name and "On" or "Off".
     */
    private fun logPreferenceChangedEvent(preferenceName: String, isSwitchedOn: Boolean) {
        val params: MutableMap<String, String?> = HashMap()
        params["Name"] = preferenceName
        params["Status"] = if (isSwitchedOn) "On" else "Off"
        ClassicTracker.get().logEvent("Setting", "Setting_Changed", "", params, true)
    }

    /**
     * Runs on every resume because the SD card may have been inserted or removed and the state
     * list may have changed while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        handelSdCardButton()
        validateTokenAndGetLocations()

    }

    /**
     * Relies on the fragment's view, which is null before onCreateView and after the view is
     * destroyed.
     */
    override fun updateNotificationCount(count: Int) {
        setNotificationCount(view, count)
    }

    override fun updateDownloadInfo() {}
    /**
     * Forwards only when a listener was set through setFragmentLaunchListener; otherwise the call
     * does nothing.
     */
    override fun updateLeftDrawerSelection(fragment: Fragment) {

        if (mFragmentLaunchListener != null) {
            mFragmentLaunchListener!!.onFragmentCreated(fragment)
        }
    }

    /**
     * Offline, the spinner is reset to the prompt entry; online, the locations are fetched only
     * after the token is confirmed, and a failed renewal signs out through the host cast to
     * BaseMiniPlayerActivity.
     */
    private fun validateTokenAndGetLocations() {
        if (ClassicUtil.isNetworkConnected(activity)) {
            RenewTokenManager.getInstance().validateToken(activity, object : RenewTokenManager.IRenewTokenListener {
                override fun onSuccess() {
                    getLocations()
                }

                override fun onFailed() {
                    (activity as BaseMiniPlayerActivity?)!!.SignOut()
                }
            }, TAG)
        } else {
            handleLocationListFailureResponse()
        }
    }

    /**
     * Sends a GET with no extra headers through the shared VolleyWrapper queue; GsonRequest parses
     * the body into LocationResponse and the two listeners below handle the outcome.
     */
    private fun getLocations() {
        val getLocationsRequest = GsonRequest<LocationResponse>(Request.Method.GET,
                UrlConstants.getLocationsUrl(), LocationResponse::class.java, null,
                handelLocationResponseSuccess(), handelLocationResponseError())
        VolleyWrapper.getInstance(activity).addToRequestQueue(getLocationsRequest)
    }

    private fun handelLocationResponseError(): com.android.volley.Response.ErrorListener {
        // The response can arrive after the fragment is detached, when resources can no longer be
        // read, so the fallback only runs while it is added.
        return com.android.volley.Response.ErrorListener { if (!isAdded) return@ErrorListener else handleLocationListFailureResponse() }
    }

    /**
     * Replaces the adapter contents with the single prompt entry, built the same way as in
     * initLocationSelector.
     */
    private fun handleLocationListFailureResponse() {
        val states: ArrayList<States>
        states = if (!TextUtils.isEmpty(savedLocation)) {
            addPrompt(savedLocation)
        } else {
            val defaultLocation: String = resources.getString(R.string.default_location)
            addPrompt(defaultLocation)
        }
        mLocationAdapter!!.setData(states)
    }

    /**
     * setStates is called before updateLocationSpinner reads the states list, and mLocation is
     * assigned only after the spinner is filled, which is what lets onItemSelected start recording
     * picks.
     */
    private fun handelLocationResponseSuccess(): com.android.volley.Response.Listener<LocationResponse?> {
        return com.android.volley.Response.Listener { locationResponse ->
            if (!isAdded) {
                return@Listener
            }
            if (locationResponse != null && locationResponse.data != null) {
                val data = locationResponse.data
                data.setStates()
                updateLocationSpinner(data)
                mLocation = data
            }
        }
    }

    /**
     * Chooses the state to show and selects it in the spinner. With no saved city it uses the
     * server's selected, then current, then default state. With a saved city, a non-empty server
     * selectedState is first written to the "city" preference, and the getter then reads it back,
     * so the server value wins: saved "A" and server "B" gives "B", while an empty server value
     * keeps "A".
     */
    private fun updateLocationSpinner(location: Location) {

        // Copies the server list so the adapter gets its own ArrayList.
        val states = ArrayList(location.states)
        val savedLocation: String
        var selectedPosition = 0
        savedLocation = if (TextUtils.isEmpty(this.savedLocation)) {
            if (!TextUtils.isEmpty(location.selectedState)) {
                location.selectedState
            } else if (!TextUtils.isEmpty(location.currentState)) {
                location.currentState
            } else {
                location.defaultState
            }
        } else {
            if (!TextUtils.isEmpty(location.selectedState)) {
                ClassicPrefUtils.getInstance(activity).editPrefString("city", location.selectedState)
            }
            this.savedLocation
        }
        // Marks the first state whose name matches and counts its index. Example: states [X, Y, Z]
        // with "Y" gives position 1; with "W" nothing matches, the count ends at 3 and the
        // selection falls back to 0.
        for (state in states) {
            if (state.state == savedLocation) {
                state.setSelected(true)
                break
            }
            selectedPosition++
        }

        mLocationAdapter!!.setData(states)
        // The state shown is the one saved when the user does not pick another.
        mUserSelectedLocation = savedLocation
        mSelectLocation!!.setSelection(if (selectedPosition < states.size) selectedPosition else 0)
    }

    /**
     * Re-reads the "city" preference on every access and returns an empty string when it is
     * absent, so a write to that key is seen by the next read.
     */
    private val savedLocation: String
        private get() {
            val userLocation = ClassicPrefUtils.getInstance(context).getPrefString("city", "")
            return userLocation!!
        }

    /**
     * Builds the one-entry list shown before, or instead of, the server's states.
     */
    private fun addPrompt(promptText: String): ArrayList<States> {
        val states: ArrayList<States> = ArrayList()
        states.add(0, States(promptText, false, true))
        return states
    }

    /**
     * Hides the notification and search actions whenever they are present in the menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (menu.findItem(R.id.action_notification) != null) menu.findItem(R.id.action_notification).isVisible = false
        if (menu.findItem(R.id.action_search) != null) menu.findItem(R.id.action_search).isVisible = false
    }

    /**
     * Shows the SD-card toggle and transfer options only while StorageHelper reports external
     * storage as available.
     */
    private fun handelSdCardButton() {
        if (StorageHelper.isExternalStorageIsAvailable(activity)) {
            showSdCardOption(View.VISIBLE)
        } else {
            showSdCardOption(View.GONE)
        }
    }

    /**
     * When the options are hidden, the save-to-SD preference is also switched off, so it never
     * stays on while the user cannot see or change it.
     */
    private fun showSdCardOption(visibility: Int) {
        if (visibility == View.GONE && ClassicUtil.getSaveToSdCardEnabled(activity)) {
            ClassicUtil.setSaveToSdCardEnabled(activity, false)
        }
        mMoveToSdCardContainer!!.visibility = visibility
        mOfflineSdCardOption!!.visibility = visibility
    }

    //Select Location Spinner
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Ignores selections until server locations exist; afterwards it writes the state name into
     * the selected row's text view (the row may be null), moves the selected flag to this entry
     * and records the state for the next upload.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedText = view?.findViewById<View>(R.id.text1) as TextView?
        if (mLocation == null) {
            return
        }
        selectedText?.text = mLocationAdapter!!.getStates()[position].getState()
        clearLastSelectedItem()
        mLocationAdapter!!.getStates()[position].setSelected(true)
        // The state picked here replaces the one shown when the server locations arrived;
        // uploadProfileDetails sends it.
        mUserSelectedLocation = mLocationAdapter!!.getStates()[position].getState()
    }

    /**
     * Clears only the first entry flagged as selected and stops; since onItemSelected and
     * updateLocationSpinner flag one entry at a time, that is the previous choice.
     */
    private fun clearLastSelectedItem() {
        for ((index, state) in mLocationAdapter!!.getStates().withIndex()) {
            if (state.isSelected) {
                mLocationAdapter!!.getStates()[index].setSelected(false)
                return
            }
        }
    }

    /**
     * Returns an empty string when no email is stored.
     */
    fun getEmail(): String {
        val email = ClassicPrefUtils.getInstance(activity).getPrefString("email", "")
        return email!!
    }

    /**
     * Returns an empty string when no name is stored.
     */
    private fun getUserName(): String {
        val userName = ClassicPrefUtils.getInstance(activity).getPrefString("name", "")
        return userName!!
    }

    /**
     * The terms, privacy and about labels each open the in-app web view dialog with their own
     * title; the catch opens a browser page when the dialog path throws ActivityNotFoundException.
     * The rate label goes to the store page.
     */
    private fun setLinks(rootView: View) {
        val txt_tern_of_services: ClassicTextView = rootView.findViewById<View>(R.id.txt_terms_of_service) as ClassicTextView
        txt_tern_of_services.setOnClickListener {
            try {
                showWebView("Terms of Service")
            } catch (e: ActivityNotFoundException) {
                val openLinkIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.co.in/"))
                startActivity(openLinkIntent)
            }
        }
        val privacy: ClassicTextView = rootView.findViewById<View>(R.id.txt_privacy) as ClassicTextView
        privacy.setOnClickListener {
            try {
                showWebView("Privacy Policy")
            } catch (e: ActivityNotFoundException) {
                val openLinkIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.co.in/"))
                startActivity(openLinkIntent)
            }
        }
        val aboutUs: ClassicTextView = rootView.findViewById<View>(R.id.txt_about_us) as ClassicTextView
        aboutUs.setOnClickListener {
            try {
                showWebView("About Us")
            } catch (e: ActivityNotFoundException) {
                val openLinkIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.co.in/"))
                startActivity(openLinkIntent)
            }
        }
        val rateUs: ClassicTextView = rootView.findViewById<View>(R.id.txt_rate_us) as ClassicTextView
        rateUs.setOnClickListener { gotoPlayStoreApp() }
    }


    /**
     * Creates a new dialog on each tap and passes the title under "webview_title", which the
     * dialog uses to pick its content.
     */
    private fun showWebView(title: String) {
        webViewDialog = DialogWebView()
        val bundle = Bundle()
        bundle.putString("webview_title", title)
        webViewDialog!!.setArguments(bundle)
        webViewDialog!!.show(requireActivity().supportFragmentManager, "webview_dialog")
    }

    /**
     * The chosen entry is matched by its label text, so renaming an item in the array also
     * requires changing the comparisons below.
     */
    private fun showProfilePicAlert() {
        val items = arrayOf<CharSequence>("Launch Camera", "Picture")
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Take Profile Pic")
        builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
            if (items[item].equals("Launch Camera")) {
                openCamera()
            } else if (items[item].equals("Picture")) {
                galleryIntent()
            }
        })
        builder.show()
    }

    /**
     * Both branches crop the image into a circle with the shared bitmap pool; an empty URL loads
     * the bundled default profile drawable instead of a remote image.
     */
    private fun setProfileImage(url: String?) {
        val transformation: Transformation<Bitmap> = CropCircleTransformation(mPool!!)
        if (!TextUtils.isEmpty(url)) Glide.with(requireActivity()).load(url)
                .apply(RequestOptions().centerCrop())
                .apply(RequestOptions().transform(transformation))
                .apply(RequestOptions().placeholder(R.drawable.default_bg))
                .transition(DrawableTransitionOptions().crossFade())
                .into(profile_image!!) else Glide.with(requireActivity()).load(R.drawable.profile_default)
                .apply(RequestOptions().centerCrop())
                .apply(RequestOptions().transform(transformation))
                .apply(RequestOptions().placeholder(R.drawable.profile_default))
                .transition(DrawableTransitionOptions().crossFade())
                .into(profile_image!!)
    }

    /**
     * Shows the blocking progress dialog and builds request headers: a Bearer Authorization header
     * only when an access token exists, the app's version name under both "versionName" and
     * "version" when it can be read, and "platform" always. The state sent is the user's choice,
     * or the saved city when no choice was recorded.
     */
    internal fun uploadProfileDetails(imageFile: File?) {
        showProgress()
        com.quavidor.classic.utils.Log.d("UploadURL", Constants.BASE_URL + "users/" + ClassicUtil.getUserId(activity))
        ClassicUtil.getAccessToken(activity)
        val headerMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(ClassicApplication.getContext()))) {
            headerMap["Authorization"] = "Bearer " + ClassicUtil.getAccessToken(ClassicApplication.getContext())
        }
        if (ClassicUtil.getApplicationVersionName(ClassicApplication.getContext()) != null) {
            headerMap["versionName"] = ClassicUtil.getApplicationVersionName(ClassicApplication.getContext())
            headerMap["version"] = ClassicUtil.getApplicationVersionName(ClassicApplication.getContext())
        }
        headerMap["platform"] = "android"
        if (imageFile != null) {
            APIClient.doUploadProfileWithImage(headerMap, ClassicUtil.getUserId(activity), txt_profile_name!!.text.toString(), mUserSelectedLocation ?: savedLocation, imageFile, retrofitCallbackListener)
        } else {
            APIClient.doUploadProfileWithOutImage(headerMap, ClassicUtil.getUserId(activity), txt_profile_name!!.text.toString(), mUserSelectedLocation ?: savedLocation, retrofitCallbackListener)
        }
    }

    /**
     * requireActivity throws if the fragment has been detached by the time the upload answers.
     */
    private fun doHideProgressOnMainThread() {
        requireActivity().runOnUiThread(Runnable { hideProgress() })
    }

    /**
     * Logs the profile data the server returned; the picture URL is included only when it is not
     * null.
     */
    private fun logSettingChangedEvent(profilePicData: ProfilePicData) {
        val params: MutableMap<String, String?> = HashMap()
        params["Name"] = profilePicData.name
        params["Location"] = profilePicData.city
        if (profilePicData.profilePic != null) {
            params["Profile_Pic_URL"] = profilePicData.profilePic
        }
        ClassicTracker.get().logEvent("Setting", "User_Data_Changed", "", params, true)
    }

    /**
     * Builds a new non-cancelable dialog on every call and keeps only the latest reference, so
     * each showProgress needs one matching hideProgress.
     */
    protected fun showProgress() {
        mProgressDialog = ProgressDialog(activity)
        mProgressDialog!!.setCancelable(false)
        mProgressDialog!!.setMessage("Loading...")
        mProgressDialog!!.show()
    }

    /**
     * Dismisses the most recent dialog, if one was created.
     */
    protected fun hideProgress() {
        if (null != mProgressDialog) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Opens the store listing for this app's own package through a market: URI and falls back to
     * the store's web page when no app handles that scheme.
     */
    private fun gotoPlayStoreApp() {
        val itemId: String = requireActivity().getPackageName()
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$itemId")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$itemId")))
        }
    }

    /**
     * Skips empty or null paths. The file is decoded with 300 by 300 passed as the requested size,
     * and only a successful decode leads to the preview and to storing the file for the next Done
     * tap.
     */
    fun getImageFromGalleryAndUpload(destinationPath: String?) {
        if (profile_image != null && destinationPath != null && destinationPath.isNotEmpty()) {
            mBitMap = Utils.decodeSampledBitmapFromFile(
                destinationPath,
                300,
                300
            )

            if (mBitMap != null) {
                val matrix = Matrix()
                val rotatedBitMap = Bitmap.createBitmap(
                    mBitMap!!,
                    0,
                    0,
                    mBitMap!!.width,
                    mBitMap!!.height,
                    matrix,
                    true
                )

                // The preview is drawn from the decoded bitmap with a circle crop; nothing is sent
                // to the server at this point.
                Glide.with(activity!!)
                    .load(mBitMap)
                    .apply(RequestOptions.circleCropTransform())
                    .into(profile_image!!)

                uploadProfilePic(File(destinationPath))
            }
        }
    }

    /**
     * Reads the capture's thumbnail from the extras under the key held in R.string.data, shows it,
     * then saves it to the media store so it has a file path that can be uploaded on Done; without
     * extras nothing happens.
     */
    fun getImageFromCameraAndUpload(data: Intent) {
        data.extras?.let { extras ->
            mBitMap = extras.get(getString(R.string.data)) as Bitmap
            Glide.with(activity!!).load(mBitMap)
                .into(profile_image!!)
            // Inserting into the media store adds the photo to the device's image collection as a
            // side effect of obtaining a path.
            val imageUri: Uri = getImageUri(mBitMap!!)
            val destinationPath = getPath(imageUri)
            if (destinationPath != null && destinationPath.isNotEmpty()) {
                uploadProfilePic(File(destinationPath))
            }
        }
    }
    fun getImageUri(inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String = MediaStore.Images.Media.insertImage(requireContext().contentResolver, inImage, "profile_image", null)
        return Uri.parse(path)
    }

   /**
    * Reads the DATA column of the first row for the URI; it returns null when the query yields no
    * rows, and the cursor is closed by use either way.
    */
   fun getPath(uri: Uri?): String? {
       val projection = arrayOf(MediaStore.Images.Media.DATA)
       val cursor = requireActivity().contentResolver.query(uri!!, projection, null, null, null)
       var path: String? = null

       cursor!!.use {
           if (it.moveToFirst()) {
               val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
               path = it.getString(columnIndex)
           }
       }
       return path
   }

    /**
     * Draws a circle as wide as half the bitmap's width, centred on the bitmap, then draws the
     * bitmap with SRC_IN so only pixels inside that circle are kept; the rest stays transparent.
     */
    fun getCroppedBitmap(bitmap: Bitmap): Bitmap? {
        val output = Bitmap.createBitmap(bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawCircle((bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat(),
                (bitmap.width / 2).toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Returns null when the resolver gives no cursor; otherwise it reads the DATA column after
     * moving to the first row, and the finally closes the cursor on every path.
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri?): String? {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(
                contentUri!!,
                proj,
                null,
                null,
                null
            )
            if (cursor == null) {
                return null
            }
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        } finally {
            cursor?.close()
        }
    }

    /**
     * Only records the file; the upload itself happens when Done calls uploadProfileDetails with
     * this field.
     */
    private fun uploadProfilePic( imageFile: File?) {
        this.imageFile = imageFile
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {}

    /**
     * Stores the listener used by updateLeftDrawerSelection.
     */
    fun setFragmentLaunchListener(listener: IFragmentLaunchListener) {
        mFragmentLaunchListener = listener
    }

    override fun onDownloadStatusChanged(type: Notification, data: Bundle?) {}

    /**
     * On a grant it starts the capture or the picker with the legacy request codes 0 and 1; on a
     * denial it shows a popup whose button opens this app's system settings page.
     */
    fun onRequestPermissionsResult(requestCode: Int, isPermissionGranted: Boolean) {
        // 125: camera request, 126: gallery request
        when (requestCode) {
            125 -> {
                if (isPermissionGranted) {
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0)
                } else {
                    ClassicUtil.showPopupMessage(activity, getString(R.string.permission_required),
                            getString(R.string.storage_permission_for_saving_image), getString(R.string.go_to_settings),
                            {
                                startActivity(Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", requireActivity().packageName, null)))
                            }, null)
                }
            }
            126 -> {
                if (isPermissionGranted) {
                    startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1)
                } else {
                    ClassicUtil.showPopupMessage(activity, getString(R.string.permission_required),
                            getString(R.string.storage_permission_for_accessing_sd_card), getString(R.string.go_to_settings),
                            {
                                startActivity(Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", requireActivity().packageName, null)))
                            }, null)
                }
            }
        }
    }

    /**
     * Both directions run the same three checks on the user's downloaded media: nothing on the
     * source storage shows a no-content message, a download still running shows an in-progress
     * message, and otherwise a Yes/No confirmation leads to the move.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.sd_to_phone -> {
                val userOfflinedMedia: ArrayList<MediaModel> = DatabaseHelper.getHelperInstance(activity).getDownloadMediaInfo(ClassicUtil.getUserId(activity))

                if (checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE, userOfflinedMedia) == 0L) {
                    val error = getString(R.string.transfer_failed)
                    val message = getString(R.string.no_offline_content_sd)
                    showMessage(error, message)
                } else if (!checkForOnGoingDownload(userOfflinedMedia)) {
                    val error = getString(R.string.transfer_failed)
                    val message = getString(R.string.offline_in_progress)
                    showMessage(error, message)
                } else {
                    val title = getString(R.string.transfer_offlined_content)
                    val message = getString(R.string.phone_transfer_conformation)
                    showConformationMessage(title, message, OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE)
                }
            }
            R.id.phone_to_sd -> {
                val userOfflinedMedia: ArrayList<MediaModel> = DatabaseHelper.getHelperInstance(activity).getDownloadMediaInfo(ClassicUtil.getUserId(activity))

                if (checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD, userOfflinedMedia) == 0L) {
                    val error = getString(R.string.transfer_failed)
                    val message = getString(R.string.no_offline_content_phone)
                    showMessage(error, message)
                } else if (!checkForOnGoingDownload(userOfflinedMedia)) {
                    val error = getString(R.string.transfer_failed)
                    val message = getString(R.string.offline_in_progress)
                    showMessage(error, message)
                } else {
                    val title = getString(R.string.transfer_offlined_content)
                    val message = getString(R.string.sd_card_transfer_conformation)
                    showConformationMessage(title, message, OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD)
                }
            }
        }
    }

    /**
     * Fails early when there is no phone download path, then compares free phone space with the
     * size of media on the SD card; equal values count as full, so 500 free against 500 needed
     * still shows the memory-full message. Both folders are created before the transfer dialog
     * opens.
     */
    private fun moveOfflineDataToPhone() {
        val externalMemoryDownloadPath = StorageHelper.getExternalMemoryDownloadPath(activity)
        val phoneMemoryDownloadPath = StorageHelper.getPhoneEternalMemoryDownloadPath(activity)
        val userOfflinedMedia: ArrayList<MediaModel> = DatabaseHelper.getHelperInstance(activity).getDownloadMediaInfo(ClassicUtil.getUserId(activity))
        if (TextUtils.isEmpty(phoneMemoryDownloadPath)) {
            val error = getString(R.string.transfer_failed)
            val message = getString(R.string.unable_to_move_phone)
            showMessage(error, message)
        } else {
            if (StorageHelper.getAvailablePhoneExternalMemorySize(activity) <= checkUserOfflineDataInPhoneOrSdCard(OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE,
                            userOfflinedMedia)) {
                val error = getString(R.string.memory_full)
                val message = getString(R.string.no_free_space_in_phone)
                showMessage(error, message)
            } else {
                createDirectoryIfNotPresent(externalMemoryDownloadPath!!)
                createDirectoryIfNotPresent(phoneMemoryDownloadPath!!)
                showOfflineFileTransferDialog(OfflineDataTransferDialog.OfflineMoveType.SD_TO_PHONE, externalMemoryDownloadPath,
                        phoneMemoryDownloadPath)
            }
        }
    }

    /**
     * Returns true when no item has status 3, including for a null or empty list; the first item
     * with that status ends the loop with false.
     */
    private fun checkForOnGoingDownload(userOfflineData: ArrayList<MediaModel>?): Boolean {
        var isSuccess = true
        if (userOfflineData != null) {
            for (media in userOfflineData) {
                // status 3: download still in progress
                if (media.getDownloadStatus() == 3) {
                    isSuccess = false
                    break
                }
            }
        }
        return isSuccess
    }

    /**
     * Mirror of moveOfflineDataToPhone: it needs an SD-card download path and checks free SD-card
     * space against the size of media stored on the phone.
     */
    private fun moveOfflineDataToSdCard() {
        val sdCardDownloadPath = StorageHelper.getExternalMemoryDownloadPath(activity)
        val phoneDownloadPath = StorageHelper.getPhoneEternalMemoryDownloadPath(activity)
        val userOfflinedMedia: ArrayList<MediaModel> = DatabaseHelper.getHelperInstance(activity).getDownloadMediaInfo(ClassicUtil.getUserId(activity))
        if (TextUtils.isEmpty(sdCardDownloadPath)) {
            val error = getString(R.string.transfer_failed)
            val message = getString(R.string.unable_to_move_sd)
            showMessage(error, message)
        } else {
            if (StorageHelper.getAvailableExternalMemorySize(activity) <= checkUserOfflineDataInPhoneOrSdCard(
                    OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD,
                    userOfflinedMedia)) {
                val error = getString(R.string.memory_full)
                val message = getString(R.string.no_free_space_in_sd_card)
                showMessage(error, message)
            } else {
                createDirectoryIfNotPresent(sdCardDownloadPath!!)
                createDirectoryIfNotPresent(phoneDownloadPath!!)
                showOfflineFileTransferDialog(OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD, sdCardDownloadPath,
                        phoneDownloadPath)
            }
        }
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as is.
     */
    private fun createDirectoryIfNotPresent(sdCardDownloadPath: String) {
        val file = File(sdCardDownloadPath)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Returns 0 when the user has no downloads or when MediaDownloadManager finds none on the
     * source storage for this direction; otherwise the total size from StorageHelper, which the
     * move methods compare with free space.
     */
    private fun checkUserOfflineDataInPhoneOrSdCard(offlineMoveType: OfflineDataTransferDialog.OfflineMoveType, userOfflinedMedia: ArrayList<MediaModel>): Long {
        if (userOfflinedMedia.isEmpty()) return 0
        val storageSpecificOfflinedMedia = MediaDownloadManager.getSelectedStorageOfflinedMedia(offlineMoveType, userOfflinedMedia)
        if (storageSpecificOfflinedMedia.size == 0) return 0
        return calculateUserOfflineDataSize(storageSpecificOfflinedMedia)
    }

    /**
     * A null or empty list sums to 0 without calling StorageHelper.
     */
    private fun calculateUserOfflineDataSize(userOfflinedMedia: ArrayList<MediaModel>?): Long {
        return if (userOfflinedMedia == null || userOfflinedMedia.isEmpty()) 0 else StorageHelper.getUserOfflineDataSize(userOfflinedMedia)
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so it stays up until the dialog
     * itself closes it.
     */
    private fun showOfflineFileTransferDialog(offlineMoveType: OfflineDataTransferDialog.OfflineMoveType, sdCardDownloadPath: String,
                                              phoneDownloadPath: String) {
        val newFragment: DialogFragment = OfflineDataTransferDialog().newInstance(offlineMoveType, sdCardDownloadPath, phoneDownloadPath)
        newFragment.isCancelable = false
        newFragment.show(requireActivity().supportFragmentManager, TAG)
    }

    /**
     * Shows an alert with only an OK button; the empty string leaves out the negative button.
     */
    private fun showMessage(title: String, message: String) {
        mFragmentInteractionListener!!.showAlert(title, message, getString(R.string.ok), "", { }, null, false)
    }

    /**
     * Yes starts the move for the given direction: PHONE_TO_SD moves to the SD card and any other
     * type moves to the phone.
     */
    private fun showConformationMessage(title: String, message: String, offlineMoveType: OfflineDataTransferDialog.OfflineMoveType) {
        mFragmentInteractionListener!!.showAlert(title, message, getString(R.string.yes), getString(R.string.no),
                {
                    if (offlineMoveType === OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD) {
                        moveOfflineDataToSdCard()
                    } else {
                        moveOfflineDataToPhone()
                    }
                }, null, false)
    }
}
