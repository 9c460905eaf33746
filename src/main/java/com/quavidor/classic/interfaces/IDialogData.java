/*
 * Hands a dialog selection back as an untyped Object, which receivers must cast.
 */
package com.quavidor.classic.interfaces;

public interface IDialogData {
    void onSelectedRagas(Object object);
}
