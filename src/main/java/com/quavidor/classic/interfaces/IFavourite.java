/*
 * Parameterless notification callback; receivers get no data and must re-read any state they need.
 */
package com.quavidor.classic.interfaces;

public interface IFavourite {
    void FavouriteNotify();
}
