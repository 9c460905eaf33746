/*
 * View contract; handleError is what the presenter calls when there is no network connection.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.ui;

public interface BaseView {
    void handleError();
}
