/*
 * Dialog that lets the user pick a state from a spinner and saves the choice to the server and to
 * local preferences. `create` passes a `Location` in the arguments. `onCreateView` first fills the
 * spinner with a single entry, chosen from the saved, selected, current or default state.
 * `setAdapter` then replaces the list with a default prompt followed by all states and preselects
 * one. Spinner selections set `mUserLocation`. Confirm validates the token, PUTs the state, stores
 * it under the "city" preference, tells the `OnLocationUpdated` listener and dismisses the dialog.
 * Failures restore the controls and show a toast.
 */
package com.quavidor.classic.ui.discounts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.Location;
import com.quavidor.classic.model.LocationResponse;
import com.quavidor.classic.model.States;
import com.quavidor.classic.ui.common.BaseDialogFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.setting.LocationAdapter;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectLocationDialog extends BaseDialogFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    private static final String TAG = SelectLocationDialog.class.getSimpleName();
    private Spinner mSelectLocation;
    /**
     * Set only at the end of `setAdapter`; until then `onItemSelected` ignores selections,
     * including the spinner's first callback for the one-item list.
     */
    private Location mLocation;
    private ClassicTextView mOkButton;
    private LocationAdapter mLocationAdapter;
    private ProgressWheel mProgressWheel;
    /**
     * Holds the chosen state name; it stays null when the prompt at position 0 is chosen, and
     * confirm refuses to save then.
     */
    private String mUserLocation;


    /**
     * The location may be null; the dialog then shows only a fallback entry and never enables
     * selection tracking.
     */
    public static SelectLocationDialog create(Location location){
        SelectLocationDialog selectLocationDialog = new SelectLocationDialog();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("location",location);
        selectLocationDialog.setArguments(bundle);
        return selectLocationDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Untitled, transparent dialog with a custom animation that closes on an outside touch.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.full_Screen_dialog_animation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_location_dialog,container);
        initUi(view);
        // Order matters: `initLocationSelector` creates `mLocationAdapter`, which `setAdapter`
        // then refills with the full state list.
        initLocationSelector(view,(Location)getArguments().getParcelable("location"));
        setAdapter((Location)getArguments().getParcelable("location"));
        return view;
    }

    private void initUi(View view) {
        mSelectLocation = (Spinner)view.findViewById(R.id.location_spinner);
        mProgressWheel = (ProgressWheel)view.findViewById(R.id.progress_loading);
        mOkButton = (ClassicTextView) view.findViewById(R.id.btn_click_to_conform);
        view.findViewById(R.id.dlg_close_btn).setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    private void initLocationSelector(View view,Location location) {

        ArrayList<States> locationItems;

        // Precedence for the single initial entry is: saved preference, then the location's
        // selected, current and default state, and finally the string resource default.
        if (!TextUtils.isEmpty(getSavedLocation())) {
            locationItems = addPrompt(getSavedLocation());
        } else if (location != null && !TextUtils.isEmpty(location.getSelectedState())) {
            locationItems = addPrompt(location.getSelectedState());
        } else if (location != null && !TextUtils.isEmpty(location.getCurrentState())) {
            locationItems = addPrompt(location.getCurrentState());
        } else if (location != null && !TextUtils.isEmpty(location.getDefaultState())) {
            locationItems = addPrompt(location.getDefaultState());
        } else {
            locationItems = addPrompt(getResources().getString(R.string.default_location));
        }
        // The spinner and the adapter share `locationItems`, which `setAdapter` later replaces.
        mLocationAdapter = new LocationAdapter(getActivity(), R.layout.video_spinner_item, locationItems, LocationAdapter.DropDownType.payment);
        mLocationAdapter.setDropDownViewResource(R.layout.video_spinner_customlayout);
        mSelectLocation.setAdapter(mLocationAdapter);
        mSelectLocation.setOnItemSelectedListener(this);

    }

    /**
     * Rebuilds the list as the default prompt at index 0 followed by the server states, then marks
     * and selects the entry that matches the saved or current/default state.
     */
    private void setAdapter(@Nullable Location location) {
        if(location != null)
        {
            ArrayList<States> locationItems = addPrompt(getResources().getString(R.string.default_location));
            locationItems.addAll(location.getStates());

            String selectedState;
            // The saved preference wins. Without one, the current state is used, or the default
            // state when the current one is empty.
            if (TextUtils.isEmpty(getSavedLocation())) {
                if (!TextUtils.isEmpty(location.getCurrentState())) {
                    selectedState = location.getCurrentState();
                } else {
                    selectedState = location.getDefaultState();
                }
            }else
            {
                selectedState = getSavedLocation();
            }
            // Counts entries until a name matches. With a prompt plus states A and B, selecting B
            // stops at 2; if nothing matches, the counter ends at 3.
            int selectedPosition = 0;
            for(States state : locationItems)
            {
                if(state.getState().equals(selectedState))
                {
                    state.setSelected(true);
                    break;
                }
                selectedPosition = selectedPosition + 1;
            }
            // A counter equal to the list size means no match, so the prompt at 0 is selected.
            if (selectedPosition >= locationItems.size()) {
                selectedPosition = 0;
            }
            mLocationAdapter.setData(locationItems);
            mSelectLocation.setSelection(selectedPosition);

            mLocation = location;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Dialog dialog) {

    }

    private void validateTokenAndSaveLocations() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // The activity is captured now so `onFailed` can sign out through it later.
            final Context activity = getActivity();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    saveLocations();
                }
                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) activity).SignOut();

                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void saveLocations() {
        // Spinner and confirm are hidden while the wheel shows, so the user cannot resubmit until
        // the request finishes.
        mSelectLocation.setVisibility(View.INVISIBLE);
        mOkButton.setVisibility(View.INVISIBLE);
        mProgressWheel.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // Falls back to the default location text when no state is held.
        params.put("state", (TextUtils.isEmpty(mUserLocation)) ? getString(R.string.default_location) : mUserLocation);
        String url = UrlConstants.getLocationsUrl();
        GsonRequest<LocationResponse> volleyRequest = new GsonRequest<>(Request.Method.PUT, url,
                LocationResponse.class, params, null,
                handelLocationResponseSuccess(),
                handelLocationResponseError());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(volleyRequest);
    }

    private Response.ErrorListener handelLocationResponseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Skipped when the dialog is no longer attached, since resources and views are
                // then unavailable.
                if (!isAdded()) {
                    return;
                }
                handleLocationListFailureResponse();
            }
        };

    }

    private void handleLocationListFailureResponse() {
        // Reverses the hiding done in `saveLocations` so the user can try again.
        mProgressWheel.setVisibility(View.GONE);
        mSelectLocation.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(),getString(R.string.error_save_location),Toast.LENGTH_LONG).show();
    }

    private Response.Listener<LocationResponse> handelLocationResponseSuccess() {
        return new Response.Listener<LocationResponse>() {
            @Override
            public void onResponse(LocationResponse locationResponse) {
                if (!isAdded()) {
                    return;
                }
                // Saves locally and notifies the listener before closing, so the listener sees the
                // new city while the dialog still exists.
                saveLocation();
                getDialog().dismiss();
            }
        };
    }

    private void saveLocation() {
        ClassicPrefUtils classicPrefUtils= ClassicPrefUtils.getInstance(getContext());
        // Written under the same "city" key that `getSavedLocation` reads, so reopening the dialog
        // preselects this state.
        classicPrefUtils.editPrefString("city",mUserLocation);
        if(mOnLocationUpdated != null)
            mOnLocationUpdated.onLocationSelected(mUserLocation);
    }

    private String getSavedLocation() {
        ClassicPrefUtils classicPrefUtils = ClassicPrefUtils.getInstance(getContext());
        // Returns an empty string when nothing is saved, which lets the callers fall through to
        // the location's own states.
        return classicPrefUtils.getPrefString("city", "");
    }

    /**
     * Returns a new mutable list holding only the given name at index 0, so callers can append the
     * states after it.
     */
    private ArrayList<States> addPrompt(String city) {
        ArrayList<States> locationItems = new ArrayList<>();
        locationItems.add(0, new States(city, false, true));
        return locationItems;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.btn_click_to_conform)
        {
            // The prompt leaves `mUserLocation` null, so confirming with it chosen only shows a
            // toast.
            if(TextUtils.isEmpty(mUserLocation))
            {
                Toast.makeText(getContext(),getString(R.string.choose_location),Toast.LENGTH_LONG).show();
            }else {
                validateTokenAndSaveLocations();
            }

        } else if (viewId == R.id.dlg_close_btn)
        {
            getDialog().dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Returns when the spinner gives no item view.
        if (view == null) {
            return;
        }

        if (mLocation == null) {
            return;
        }

        // Writes the chosen name into the shown item and recolours it.
        TextView tex = (TextView) view.findViewById(R.id.text1);
        tex.setText(mLocationAdapter.getStates().get(position).getState());
        tex.setTextColor(getContext().getResources().getColor(R.color.contextmenu_divider));
        // Clears the previous flag before setting the new one, so one entry at a time is marked
        // selected.
        clearLastSelectedItem();
        mLocationAdapter.getStates().get(position).setSelected(true);

        // Position 0 is the prompt, so it clears the choice instead of storing the prompt text.
        if (position == 0) {
            mUserLocation = null;
        } else {
            mUserLocation = mLocationAdapter.getStates().get(position).getState();
        }
    }

    /**
     * Clears only the first flagged entry, which is enough while `onItemSelected` keeps at most
     * one flagged.
     */
    private void clearLastSelectedItem() {
        int location = 0;
        for (States state : mLocationAdapter.getStates()) {
            if (state.isSelected()) {
                mLocationAdapter.getStates().get(location).setSelected(false);
                break;
            }
            location++;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Implemented by the host and registered through `setLocationUpdateListener`; it receives the
     * chosen city only after the server save succeeds.
     */
    public interface OnLocationUpdated {
        public void onLocationSelected(String city);
    }

    private OnLocationUpdated mOnLocationUpdated;

    public void setLocationUpdateListener(OnLocationUpdated onLocationUpdated) {
        this.mOnLocationUpdated = onLocationUpdated;
    }
}
