/*
 * Two levels mirror the reply. getData is null when the reply has no data, and isActive reads
 * false when data lacks the key, so a missing flag looks inactive.
 */
package com.quavidor.classic.model;

/**
 * Reply of radios/{id} as the mini radio player reads it: only whether the radio is still
 * active. The key is the same isActive that RadioModel reads.
 */
public class RadioData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private boolean isActive;

        public boolean isActive() {
            return isActive;
        }
    }
}
