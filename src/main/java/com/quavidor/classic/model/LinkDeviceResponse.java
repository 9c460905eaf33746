/*
 * Response wrapper whose data payload is a single DelinkDevice.
 */
package com.quavidor.classic.model;

public class LinkDeviceResponse {

    private DelinkDevice data;

    public DelinkDevice getData() {
        return data;
    }

}
