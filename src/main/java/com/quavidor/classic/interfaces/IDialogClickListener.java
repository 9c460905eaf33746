/*
 * Callback pair for a dialog's positive and negative actions, carrying no data.
 */
package com.quavidor.classic.interfaces;

public interface IDialogClickListener {
	void onPositiveAction();
	void onNegativeAction();
}
