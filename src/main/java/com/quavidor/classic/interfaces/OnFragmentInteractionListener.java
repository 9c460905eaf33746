/*
 * Fragment-to-host callbacks: a Uri interaction, or a switch request by int fragment type, with or
 * without an Object payload.
 */
package com.quavidor.classic.interfaces;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
    void onSwitchFragmentInteraction(int fragmentType, Object object);
    void onSwitchFragmentInteraction(int fragmentType);
}
