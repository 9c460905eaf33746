/*
 * Callbacks for linking or delinking a Device at a list position, plus a visibility toggle.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.Device;

public interface ILinkDevices {
    void linkDevice(Device device, int position);

    void deLinkDevice(Device device, int position);

    void deLink(boolean visibility);

}
