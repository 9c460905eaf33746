/*
 * Minimal login-screen contracts: a View that shows progress, supplies a Context and shows popup
 * messages, and a Presenter driven by the host's lifecycle callbacks.
 */
package com.quavidor.classic.ui.loginphase2;

import android.content.Context;

import com.quavidor.classic.interfaces.IDialogClickListener;

public interface BaseContract {
	interface View{
		void showProgress(boolean show);
		Context getContext();
		void showPopupMessage(String title, String message);
		void showPopupMessage(String title, String message, String buttonTitle, IDialogClickListener listener);
	}
	
	interface Presenter{
		void onCreate();
		void onDestroy();
		void onPause();
		void onResume();
	}
}
