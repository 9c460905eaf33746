package com.quavidor.classic.interfaces;

/**
 * Interface to notify when any function is not available like
 * search
 *
 */
public interface IAppNotAvailable {
    /**
     * Receives a message text for the feature that cannot be used.
     */
    void AppNotAvailable(String msg);
}
