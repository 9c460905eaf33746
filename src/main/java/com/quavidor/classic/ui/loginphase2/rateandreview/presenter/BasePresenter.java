/*
 * Presenter contract whose only member lets the owning screen detach itself.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.presenter;

public interface BasePresenter {
    void onDestroy();
}
