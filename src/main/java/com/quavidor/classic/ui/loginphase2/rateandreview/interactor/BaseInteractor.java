/*
 * Marker type for the rate-and-review interactors; it declares no methods.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.interactor;

public interface BaseInteractor {

}
