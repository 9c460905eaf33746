/*
 * Binds a list of Device objects to rows that show the device name, a link/delink toggle, a "this
 * device" label and a tick. When a toggle changes, the adapter calls ILinkDevices.linkDevice or
 * deLinkDevice with the device and its row position. The host can silence these callbacks with
 * setIsMaximumDevicesLinked, which stays set until changed, or setIsDeviceLinkCancelled. The
 * cancel flag lasts for one use only: every toggle callback and every row bind sets it back to
 * false.
 */
package com.quavidor.classic.ui.mylinkeddevices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.ILinkDevices;
import com.quavidor.classic.model.Device;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;

public class ClassicLinkedDevicesAdapter extends BaseAdapter {

    private Context        context;
    private ArrayList<Device> linkedDeviceList;
    private Boolean        mMaximumDevicesLinked;
    private ILinkDevices   mLinkDevices;
    private Boolean        mDeviceLinkCancelled;

    public ClassicLinkedDevicesAdapter(Context context, ArrayList<Device> linkedDeviceList, ILinkDevices linkDevices) {
        this.context = context;
        this.linkedDeviceList = linkedDeviceList;
        this.mLinkDevices = linkDevices;
        // Both flags start false, so toggles are passed on to mLinkDevices until the host says
        // otherwise.
        mMaximumDevicesLinked = mDeviceLinkCancelled = false;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no views from it.
        return linkedDeviceList == null ? 0 : linkedDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return linkedDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when devices are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are recycled, so every bind below must reset the text, checked state, listener
            // and visibility it may have inherited from another device.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_link_devices, null);
        }

        ClassicTextView deviceName = (ClassicTextView) convertView.findViewById(R.id.txt_device_name);

        CompoundButton deviceStatus = (CompoundButton) convertView.findViewById(R.id.device_status);

        deviceName.setText(linkedDeviceList.get(position).getName());

        if (deviceStatus != null) {
            // Detach the listener so that restoring the checked state does not trigger link/delink
            deviceStatus.setOnCheckedChangeListener(null);
            if (linkedDeviceList.get(position).isLinked()) {
                deviceStatus.setChecked(true);
                deviceStatus.setText(R.string.delink);
            } else {
                deviceStatus.setChecked(false);
                deviceStatus.setText(R.string.link);
            }
        }

        // A new listener is set on each bind so that the captured position always matches the
        // device this recycled row now shows.
        deviceStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When either flag is set, the switch still flips on screen but neither callback
                // runs. For example, the host sets the cancel flag and then calls setChecked to
                // revert a switch: that revert is swallowed, and the line below clears the flag so
                // the next real toggle goes through.
                if (!mDeviceLinkCancelled && !mMaximumDevicesLinked) {
                    if ( isChecked) {
                        mLinkDevices.linkDevice(linkedDeviceList.get(position), position);

                    } else {
                        mLinkDevices.deLinkDevice(linkedDeviceList.get(position), position);
                    }
                }
                mDeviceLinkCancelled = false;
            }
        });

        // Clears any pending cancel at every bind, so a cancel set before a redraw does not
        // swallow a later user toggle.
        mDeviceLinkCancelled = false;

        // The row for the phone running the app hides its toggle and greys out its name, so it
        // cannot be delinked from here.
        if (linkedDeviceList.get(position).getDeviceId().equals(ClassicUtil.getCurrentDeviceID(context))) {
            convertView.findViewById(R.id.txt_this_device).setVisibility(View.VISIBLE);
            deviceStatus.setVisibility(View.GONE);
            deviceName.setEnabled(false);
        } else {
            convertView.findViewById(R.id.txt_this_device).setVisibility(View.GONE);
            deviceStatus.setVisibility(View.VISIBLE);
            deviceName.setEnabled(true);
        }

        if (linkedDeviceList.get(position).isLinked()) {
            convertView.findViewById(R.id.img_tick).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a
            // device is linked.
            convertView.findViewById(R.id.img_tick).setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setIsMaximumDevicesLinked(boolean isMaximumDevicesLinked) {
        mMaximumDevicesLinked = isMaximumDevicesLinked;
    }

    public void setIsDeviceLinkCancelled(boolean isDeviceLinkCancelled) {
        mDeviceLinkCancelled = isDeviceLinkCancelled;
    }

}
