/*
 * Lists the devices linked to a user account and lets the user link or unlink them, each through a
 * confirmation dialog and a Volley request to URLs from ClassicUrlUtils. It runs in one of two
 * modes chosen by the arguments. Created through create, it works from a login and uses the passed
 * user id and bearer token. Otherwise it uses the stored user id and first validates the session
 * through RenewTokenManager. The adapter calls back into linkDevice and deLinkDevice, which record
 * the chosen device and row in fields that the dialogs and request handlers read later. In login
 * mode, a successful unlink of another device is followed by linking this device, and the outcome
 * is sent to observers either when the user acknowledges success or when the fragment is
 * destroyed.
 */
package com.quavidor.classic.ui.mylinkeddevices;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.ILinkDevices;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.Device;
import com.quavidor.classic.model.LinkDeviceResponse;
import com.quavidor.classic.model.LinkDevices;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ILinkDevices listener, so the adapter's row actions come back to the methods
 * below.
 */
public class ClassicLinkDevicesFragment extends BaseFragment implements ILinkDevices {

    /**
     * Passed as the tag to every token validation and log call in this class.
     */
    private static String TAG = "ClassicLinkDevicesFragment";

    private ListView deviceListView;

    // ui components
    private Toolbar mToolbar;
    /**
     * Callback given to each new adapter; onAttach sets it to this fragment, so it is null until
     * the fragment is attached.
     */
    private ILinkDevices mlinkdevices;
    private ProgressWheel mLoadingProgress;
    private MediaRouteButton mMediaRouteButton;

    private ClassicLinkedDevicesAdapter devicesAdapter;

    /**
     * selectedDevice is the device from the last row action, set by linkDevice and deLinkDevice
     * and read by the dialogs, request bodies and success messages. mThisDevice is the listed
     * entry whose id matches this device, set only in login mode by the list fetch.
     */
    private Device selectedDevice, mThisDevice;
    /**
     * Adapter row of selectedDevice; every success, error and cancel path looks up the row by this
     * index, so it must still match the adapter's data when a response arrives.
     */
    private int selectedDevicePosition;

    /**
     * mIsFromLogin is true only through create's arguments; mDeLinkSuccess is set when the user
     * acknowledges the login success message and is checked in onDestroy.
     */
    private boolean mIsFromLogin, mDeLinkSuccess;
    /**
     * Read only in login mode, for the user id in the URL and for the Authorization header.
     */
    private String mAccessToken, mUserId;

    /**
     * Builds the login-mode instance. Its arguments always set from_login to true, so a fragment
     * made without them runs in the ordinary mode with the stored user id and session.
     */
    public static ClassicLinkDevicesFragment create(String accessToken, String userId) {
        ClassicLinkDevicesFragment fragment = new ClassicLinkDevicesFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_login", true);
        args.putString("access_token", accessToken);
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults of false and null, which selects the
        // ordinary mode.
        if (getArguments() != null) {
            mIsFromLogin = getArguments().getBoolean("from_login");
            mAccessToken = getArguments().getString("access_token");
            mUserId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_devices, container, false);
        initToolbar(view);
        deviceListView = (ListView) view.findViewById(R.id.lst_link_devices);
        mLoadingProgress = (ProgressWheel) view.findViewById(R.id.progress_loading);

        // To ensure the 'notification' count is correctly updated here
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));

        // Login mode already holds a token from the caller, so it fetches straight away; the
        // ordinary mode validates the stored session first.
        if (mIsFromLogin) {
            getLinkedDevices();
        } else {
            getUserLinkedDeviceList();
        }
        // Hands the toolbar button to the base class after initToolbar has set its starting
        // visibility.
        setMediaRouteButton(mMediaRouteButton);
        logScreenVisitEvent();

        return view;
    }

    /**
     * Validates the stored token before fetching. A failed validation signs out through the host
     * activity, which must be a BaseMiniPlayerActivity. When offline, no fetch is made and a
     * no-network dialog is shown.
     */
    private void getUserLinkedDeviceList() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    getLinkedDevices();
                }

                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }


    private void logScreenVisitEvent() {
        Bundle params = new Bundle();
        // The screen name comes from the same string resource as the toolbar title.
        params.putString("screen_name", getString(R.string.linked_devices));
        params.putString("screen_type", "linkedDevice");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent( params);
    }

    private void initToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ImageView back = (ImageView) mToolbar.findViewById(R.id.back_btn);
        ClassicTextView title = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        title.setText(R.string.linked_devices);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        // Hidden by default; login mode uses INVISIBLE instead, which keeps the button's space in
        // the toolbar layout without drawing it.
        mMediaRouteButton.setVisibility(View.GONE);
        if (mIsFromLogin) {
            mMediaRouteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * GETs the device list and installs a fresh adapter. The progress wheel is hidden after both
     * success and error, but a null body leaves the previous adapter in place.
     */
    private void getLinkedDevices() {
        showProgressWheel();
        Map<String, String> params = new HashMap();
        Map<String, String> headerMap = new HashMap<>();

        // In ordinary mode the header map stays empty and the user id comes from stored app data.
        String userId = "";
        // If from login then userid, header need to be set from passed params.
        if (mIsFromLogin) {
            userId = mUserId;
            headerMap.put("Authorization", "Bearer " + mAccessToken);
        } else {
            userId = ClassicUtil.getUserId(getActivity());
        }
        // The URL depends only on the user id; nothing is appended through the builder, and params
        // stays empty for this GET.
        Uri parsedUri = Uri.parse(ClassicUrlUtils.getLinkedDevicesListUrl(userId));
        Uri.Builder buildUri = parsedUri.buildUpon();

        // build the request and add it to queue.
        GsonRequest<LinkDevices> getDevicesRequest = new GsonRequest<LinkDevices>(Request.Method.GET, buildUri.toString(), LinkDevices.class, params, headerMap,
                new Response.Listener<LinkDevices>() {

                    @Override
                    public void onResponse(LinkDevices linkDevices) {
                        // Volley still delivers a response after the fragment is detached;
                        // getActivity would then be null and resources unavailable, so the handler
                        // stops here.
                        if (!isAdded()) {
                            return;
                        }
                        if (linkDevices != null) {
                            ArrayList<Device> devicesList = linkDevices.getData();
                            ArrayList<Device> devices = new ArrayList<>();
                            // Non-matching devices are appended, because at step i the new list
                            // already holds i items, while a device whose id equals this device's
                            // id goes to the front. For [A, B, C] with B current, the list grows
                            // to [A], then [B, A], then [B, A, C].
                            if (!devicesList.isEmpty()) {
                                // Makes current device as first item in the list
                                for (int i = 0; i < devicesList.size(); i++) {
                                    if (devicesList.get(i).getDeviceId().equals(ClassicUtil.getCurrentDeviceID(getActivity()))) {
                                        // The match is stored only in login mode, where
                                        // linkSelectedDevice reads mThisDevice.
                                        if (mIsFromLogin) {
                                            mThisDevice = devicesList.get(i);
                                        }
                                        devices.add(0, devicesList.get(i));
                                    } else {
                                        devices.add(i, devicesList.get(i));
                                    }
                                }
                            }
                            // set adapter
                            devicesAdapter = new ClassicLinkedDevicesAdapter(getActivity(), devices, mlinkdevices);
                            // The adapter receives mlinkdevices, which is this fragment, so row
                            // actions call back into linkDevice and deLinkDevice.
                            deviceListView.setAdapter(devicesAdapter);
                        }
                        // hide progress wheel
                         hideProgressWheel();
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // hide progress wheel
                 hideProgressWheel();
            }

        }
        );

        // add request to queue
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getDevicesRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The adapter callback is the fragment itself, not the host context.
            mlinkdevices = this;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle info) {
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    protected void updateNotificationCount(int newCount) {
        // Redraws the badge on the current root view; onCreateView uses the same helper to set the
        // starting count.
        setNotificationCount(getView(), newCount);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void castIconVisibility(boolean isGone) {
    }

    @Override
    protected void initializeUi() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Invoked by the adapter for a row; a null or already linked device is ignored. The token is
     * validated before the confirmation dialog appears, so the later request starts with a valid
     * session. When offline, the list is redrawn from the adapter's unchanged data.
     */
    @Override
    public void linkDevice(Device device, int position) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (device != null && !device.isLinked()) {
                selectedDevicePosition = position;
                selectedDevice = device;

                RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                    @Override
                    public void onSuccess() {
                        showLinkDialog(getActivity(), getResources().getString(R.string.link_title),
                                String.format(getResources().getString(R.string.link_device_conformation), selectedDevice.getName()));
                    }

                    @Override
                    public void onFailed() {
                        ((BaseMiniPlayerActivity) getActivity()).SignOut();
                    }
                }, TAG);
            }
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
            devicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishes or reverts an unlink that deLinkDevice started. When confirmed,
     * deLinkSelectedDevice sends the request after token validation, and the row is marked
     * unlinked at once, before any answer arrives. When declined, the row is marked linked again.
     */
    @Override
    public void deLink(boolean isConfirmed) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (isConfirmed) {
                // The row update below runs whether or not this check passes.
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            deLinkSelectedDevice();
                        }

                        @Override
                        public void onFailed() {
                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }

                // Set before the request completes; the unlink error handler also leaves the row
                // unlinked.
                Device deSelectedDevice = (Device) devicesAdapter.getItem(selectedDevicePosition);
                deSelectedDevice.setIsLinked(false);
                devicesAdapter.notifyDataSetChanged();
            } else {
                Device deSelectedDevice = (Device) devicesAdapter.getItem(selectedDevicePosition);
                deSelectedDevice.setIsLinked(true);
                devicesAdapter.notifyDataSetChanged();
            }
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
            devicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records the row and asks for confirmation. The message quotes the device name before the
     * description, so a device named Kitchen TV gives 'Kitchen TV' followed by the resource text.
     */
    @Override
    public void deLinkDevice(Device device, int position) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (device != null) {
                selectedDevicePosition = position;
                selectedDevice = device;
                showDelinkDialog(getActivity(), getResources().getString(R.string.delink_title),
                        "'" + selectedDevice.getName() + "' " +
                                getResources().getString(R.string.delink_description), device.getName());
            }
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
            devicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Yes/no confirmation for linking. Yes validates the token again and then sends the link
     * request; No and the close button both call linkSelectedDevice(false), which sends nothing
     * and marks the row as cancelled.
     */
    private void showLinkDialog(Context context, String title, String message) {
        // The message is parsed as HTML, so markup in the string resources is rendered.
        View checkCallDialog = View.inflate(context, R.layout.view_yes_no_dialog, null);
        ((TextView) checkCallDialog.findViewById(R.id.alert_title)).setText(title);
        ((TextView) checkCallDialog.findViewById(R.id.alert_message)).setText(Html.fromHtml(message));

        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(checkCallDialog);
        if (alertDialog.getWindow() != null) {
            // A transparent window background lets only the inflated layout's own background show.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A touch outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);

        checkCallDialog.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                linkSelectedDevice(false);
            }
        });

        checkCallDialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                    @Override
                    public void onSuccess() {
                        linkSelectedDevice(true);
                    }

                    @Override
                    public void onFailed() {
                        ((BaseMiniPlayerActivity) getActivity()).SignOut();
                    }
                }, TAG);
            }
        });

        checkCallDialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                linkSelectedDevice(false);
            }
        });
        // Dialog.show can throw when the host window is no longer valid; the exception is printed
        // and the dialog does not appear.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation for unlinking; No and close call deLink(false) to restore the row.
     */
    private void showDelinkDialog(Context context, String title, String message, String deviceName) {
        View checkCallDialog = View.inflate(context, R.layout.view_yes_no_dialog, null);
        ((TextView) checkCallDialog.findViewById(R.id.alert_title)).setText(title);
        ((TextView) checkCallDialog.findViewById(R.id.alert_message)).setText(Html.fromHtml(message));

        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(checkCallDialog);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.setCanceledOnTouchOutside(false);

        checkCallDialog.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                deLink(false);
            }
        });

        checkCallDialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Login mode sends the request right away with the passed token. Ordinary mode
                // goes through delinkDevice, where deLink(true) validates the token again before
                // sending.
                if (mIsFromLogin) {
                    deLinkSelectedDevice();
                } else {
                    delinkDevice();
                }
            }
        });

        checkCallDialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                deLink(false);
            }
        });
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ordinary-mode confirm path. On a valid token, deLink(true) sends the unlink and marks the
     * row unlinked; on failure the user is signed out.
     */
    private void delinkDevice() {
        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                deLink(true);
            }

            @Override
            public void onFailed() {
                ((BaseMiniPlayerActivity) getActivity()).SignOut();
            }
        }, TAG);

    }

    /**
     * POSTs an unlink for selectedDevice with deviceId, deviceName and optOutAvailable=false, plus
     * loginLink=false in login mode. In login mode, success immediately calls
     * linkSelectedDevice(true) to link this device; in ordinary mode a popup shows the server's
     * message.
     */
    private void deLinkSelectedDevice() {

        showProgressWheel();
        if (selectedDevice != null) {
            Map<String, String> headerMap = new HashMap<>();
            final Map<String, String> params = new HashMap();

            String userId = "";
            // If from login then userid, header need to be set from passed params.
            if (mIsFromLogin) {
                userId = mUserId;
                headerMap.put("Authorization", "Bearer " + mAccessToken);
                // loginLink is sent only in login mode, where it is false for the unlink and true
                // for the link that follows.
                params.put("loginLink", "false");
            } else {
                userId = ClassicUtil.getUserId(getActivity());
            }
            Uri parsedUri = Uri.parse(ClassicUrlUtils.getDelinkDeviceUrl(userId));

            Uri.Builder buildUri = parsedUri.buildUpon();

            params.put("deviceId", selectedDevice.getDeviceId());
            params.put("deviceName", selectedDevice.getName());
            params.put("optOutAvailable", "false");

            // build the request and add it to queue.
            GsonRequest<LinkDeviceResponse> linkDeviceRequest = new GsonRequest<LinkDeviceResponse>(Request.Method.POST, buildUri.toString(), LinkDeviceResponse.class, params, headerMap,
                    response -> {
                        // Same detach guard as the list fetch; getString and getActivity need an
                        // attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        // hide progress wheel
                         hideProgressWheel();
                        if (response != null) {
                            Log.d(TAG, "DeLink Devices Success" + response.getData().toString());
                            if (mIsFromLogin) {
                                linkSelectedDevice(true);
                            } else {
                                ClassicUtil.showPopupMessage(getActivity(), getString(R.string.device_delinked), response.getData().getMessage());
                            }
                        }
                    }, error -> {
                        if (!isAdded()) {
                            return;
                        }
                         hideProgressWheel();
                        // Only errors that carry an HTTP response are handled here. The body is
                        // read as JSON, and the debug message of its meta object is shown. A body
                        // that is not such JSON is only logged, but the row is still marked
                        // unlinked. Errors without a response, such as a timeout, only hide the
                        // wheel.
                        if (error != null && error.networkResponse != null) {
                            String errorResponse = new String(error.networkResponse.data);
                            try {
                                JSONObject jsonObject = new JSONObject(errorResponse);
                                JSONObject metaObject = jsonObject.getJSONObject("meta");
                                ClassicUtil.getErrorMessage(metaObject);
                                ClassicUtil.showPopupMessage(getActivity(), getString(R.string.delink_devices), ClassicUtil.getErrorMessage(metaObject).getDebugMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Device deSelectedDevice = (Device) devicesAdapter.getItem(selectedDevicePosition);
                            deSelectedDevice.setIsLinked(false);
                            devicesAdapter.notifyDataSetChanged();
                        }
                    });
            // add request to queue
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(linkDeviceRequest);
        }
    }

    /**
     * With true, POSTs a link request; with false, nothing is sent and the row is marked unlinked
     * and cancelled. Login mode describes mThisDevice with loginLink=true and the passed
     * credentials, while ordinary mode describes selectedDevice for the stored user. The body is
     * built before the flag is checked, so the device for the current mode must be non-null even
     * for false.
     */
    private void linkSelectedDevice(boolean linkDevice) {

        showProgressWheel();
        Map<String, String> params = new HashMap();
        Map<String, String> headerMap = new HashMap<>();
        String userId = "";
        // If from login then userid, header need to be set from passed params.
        if (mIsFromLogin) {
            Log.d(TAG, "Device Id =" + mThisDevice.getDeviceId());
            params.put("deviceId", mThisDevice.getDeviceId());
            params.put("deviceName", mThisDevice.getName());
            params.put("loginLink", "true");
            userId = mUserId;
            headerMap.put("Authorization", "Bearer " + mAccessToken);
        } else {
            userId = ClassicUtil.getUserId(getActivity());
            params.put("deviceId", selectedDevice.getDeviceId());
            params.put("deviceName", selectedDevice.getName());
        }
        Uri parsedUri = Uri.parse(ClassicUrlUtils.getLinkDeviceUrl(userId));

        Uri.Builder buildUri = parsedUri.buildUpon();

        if (linkDevice) {
            // build the request and add it to queue.
            GsonRequest<LinkDeviceResponse> linkDeviceRequest = new GsonRequest<LinkDeviceResponse>(Request.Method.POST, buildUri.toString(), LinkDeviceResponse.class, params, headerMap,
                    response -> {
                        if (!isAdded()) {
                            return;
                        }
                        // hide progress wheel
                         hideProgressWheel();
                        // In login mode the success message names selectedDevice, which is the
                        // device unlinked just before, not the one being linked.
                        if (response != null && response.getData() != null) {
                            if (mIsFromLogin) {
                                showLoginSuccessMessage(getString(R.string.device_delinked).toUpperCase(), String.format(getString(R.string.device_delink), selectedDevice.getName()));
                            } else {
                                ClassicUtil.showPopupMessage(getActivity(), getString(R.string.link_devices), response.getData().getMessage());
                            }
                            //set maximum devices linked status
                            devicesAdapter.setIsMaximumDevicesLinked(false);
                            // In both modes the row at selectedDevicePosition is marked linked;
                            // the local variable hides the field of the same name.
                            Device selectedDevice = (Device) devicesAdapter.getItem(selectedDevicePosition);
                            selectedDevice.setIsLinked(true);
                            devicesAdapter.notifyDataSetChanged();
                        }
                    }, error -> {
                        if (!isAdded()) {
                            return;
                        }
                        // Errors with no HTTP response only hide the wheel and leave the row as it
                        // was.
                        if (error != null) {
                             hideProgressWheel();
                            if (error.networkResponse != null) {
                                String errorResponse = new String(error.networkResponse.data);
                                try {
                                    JSONObject jsonObject = new JSONObject(errorResponse);
                                    JSONObject metaObject = jsonObject.getJSONObject("meta");
                                    // Set to true before the popup appears; showLinkedPopupMessage
                                    // resets it to false from either of its buttons.
                                    devicesAdapter.setIsMaximumDevicesLinked(true);
                                    // The meta object's error message becomes the popup title and
                                    // its debug message the body.
                                    showLinkedPopupMessage(getActivity(), ClassicUtil.getErrorMessage(metaObject).getErrorMessage(), ClassicUtil.getErrorMessage(metaObject).getDebugMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Device deSelectedDevice = (Device) devicesAdapter.getItem(selectedDevicePosition);
                                deSelectedDevice.setIsLinked(false);
                                devicesAdapter.setIsDeviceLinkCancelled(true);
                                devicesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            // add request to queue
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(linkDeviceRequest);
        } else {
            // Declined or closed dialog: no request is sent, the row goes back to unlinked, and
            // the adapter is told the link was cancelled.
            hideProgressWheel();
            Device deSelectedDevice = (Device) devicesAdapter.getItem(selectedDevicePosition);
            deSelectedDevice.setIsLinked(false);
            devicesAdapter.setIsDeviceLinkCancelled(true);
            devicesAdapter.notifyDataSetChanged();
        }
    }

    // This method popup the max link popup
    private void showLinkedPopupMessage(Context context, String title, String message) {
        // Single-button result dialog; both of its buttons clear the adapter's maximum-linked flag
        // that the link error handler set.
        View checkCallDialog = View.inflate(context, R.layout.view_success_dialog, null);
        ((TextView) checkCallDialog.findViewById(R.id.alert_title)).setText(title);
        ((TextView) checkCallDialog.findViewById(R.id.alert_message)).setText(Html.fromHtml(message));

        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(checkCallDialog);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.setCanceledOnTouchOutside(false);

        checkCallDialog.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                devicesAdapter.setIsMaximumDevicesLinked(false);
            }
        });

        checkCallDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                devicesAdapter.setIsMaximumDevicesLinked(false);
            }
        });
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgressWheel() {
        // mLoadingProgress is assigned in onCreateView, so both toggles need the view to exist.
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Login-mode success notice with only an OK action. OK sets mDeLinkSuccess and posts
     * LOGIN_DEVICES_DELINK with no extras, which lets onDestroy skip its own notice.
     */
    private void showLoginSuccessMessage(String title, String message) {
        mFragmentInteractionListener.showAlertWithoutCloseButton(title, message, getString(R.string.ok), "", () -> {
            mDeLinkSuccess = true;
            // Notify add device for login device delink
            NotificationManager.getInstance().notifyObservers(Notification.LOGIN_DEVICES_DELINK, null);
        }, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Coming from login without a successful delink: report it as a back press
        if (mIsFromLogin) {
            // Observers can tell the outcomes apart: success arrives with a null bundle from
            // showLoginSuccessMessage, and any other exit arrives with back_pressed set to true
            // from here.
            if (mDeLinkSuccess) {
                return;
            } else {
                // Notify add device for login device delink
                Bundle bundle = new Bundle();
                bundle.putBoolean("back_pressed", true);
                NotificationManager.getInstance().notifyObservers(Notification.LOGIN_DEVICES_DELINK, bundle);
            }

        }
    }
}
