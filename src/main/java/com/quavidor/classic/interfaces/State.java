/*
 * Package-private three-step lifecycle: not initialized, initializing, then initialized.
 */
package com.quavidor.classic.interfaces;

enum State {
    NON_INITIALIZED,
    INITIALIZING,
    INITIALIZED
}
