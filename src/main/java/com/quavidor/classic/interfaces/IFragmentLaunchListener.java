/*
 * Callback that receives a Fragment instance once it has been created.
 */
package com.quavidor.classic.interfaces;

import androidx.fragment.app.Fragment;

public interface IFragmentLaunchListener {
     void onFragmentCreated(Fragment frag);
}
