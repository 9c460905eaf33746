/*
 * Lets a component hand out its support-library MediaControllerCompat to other components.
 */
package com.quavidor.classic.play;

import android.support.v4.media.session.MediaControllerCompat;

public interface MediaControllerProvider {
    public MediaControllerCompat getSupportableMediaController();
}
