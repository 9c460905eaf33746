/*
 * Lifecycle of a provider's list; providers set INITIALIZED after loading one.
 */
package com.quavidor.classic.provider;

enum State {
  NON_INITIALIZED, INITIALIZING, INITIALIZED
}
