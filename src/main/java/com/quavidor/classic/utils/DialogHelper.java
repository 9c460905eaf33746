/*
 * Holds dialog identifier strings as constants; fields declared in an interface are implicitly
 * public, static and final, so each name has one fixed value. USER_STATUS has the same text as
 * EmailFragment's SHOW_USER_STATUS.
 */
package com.quavidor.classic.utils;

public interface DialogHelper {

	String DIALOG_WEB_VIEW = "DialogWebView";
	String USER_STATUS = "showUserStatus";
	String USER_STATUS_SUBSCRIBED = "USER_STATUS_SUBSCRIBED";
	String CAST_ADD_TO_QUEUE_DIALOG = "CastAddToQueueDialog";
	String DIALOG_EMAIL_LOGIN = "DIALOG_EMAIL_LOGIN";
	String DIALOG_CLASSICAL_PRAMOTION = "DialogClassicalPramotion";
    String DIALOG_SUBSCRIPTION_RESPONSE = "Dialog_SUBSCRIPTION_RESPONSE";
    String DIALOG_GIFT_ACTIVATED = "DIALOG_GIFT_ACTIVATED";
	String FEEDBACK_DIALOG = "feedbackDialog";
	String CHECK_AND_DISPLAY_OFFER_MESSAGE_DIALOG = "checkAndDisplayOfferMessageDialog";
	String SHOW_USAGE_OVER_DIALOG = "showUsageOverDialog";
	String RATING_DIALOG = "rating_dialog";
}
