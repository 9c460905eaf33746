/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavidor.classic;

public class DataBindingTriggerClass {
}
