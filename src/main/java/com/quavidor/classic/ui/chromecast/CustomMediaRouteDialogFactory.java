/*
 * Adds nothing to the androidx MediaRouteDialogFactory, so cast buttons using it show the
 * library's default chooser and controller dialogs.
 */
package com.quavidor.classic.ui.chromecast;

import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * The dialog factory set on the app's cast (MediaRoute) buttons; it creates the standard route
 * chooser and route controller dialogs.
 */
public class CustomMediaRouteDialogFactory extends MediaRouteDialogFactory {

    public CustomMediaRouteDialogFactory() {
        super();
    }
}
