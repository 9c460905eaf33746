/*
 * Lists the actions on a song as plain constants with no behavior.
 */
package com.quavidor.classic.utils;

public enum SongOptions {
    ADDTOPLAYLIST,PLAY,FAVORITE,OFFLINE,SHARE,DELETE,UNFAVORITE

}
