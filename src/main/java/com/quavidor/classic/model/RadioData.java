package com.quavidor.classic.model;

/**
 * Reply of radios/{id}; the mini radio player only checks data.isActive.
 */
public class RadioData {

    private RadioModel data;

    public RadioModel getData() {
        return data;
    }
}
