/*
 * Public static ints copied from the generated R.string, so other code can refer to string ids
 * through one class. The fields are not final, so any of them can be reassigned at run time to
 * point at another resource.
 */
package io.lorrerel.common;

import io.lorrerel.R;

/**
 * String resource ids held as plain ints, in the form of LorreRelResources.
 */
public final class StringRes {
    /**
     * Only static fields, so the private constructor keeps the class from being instantiated.
     */
    private StringRes() {
    }

    /**
     * Project id, store and domain configure the SDK; lorrerel_store names one LorreRelStore
     * constant.
     */
    public static int lorrerel_project_id = R.string.lorrerel_project_id;
    public static int lorrerel_store = R.string.lorrerel_store;
    public static int lorrerel_domain = R.string.lorrerel_domain;
    /**
     * Dashboard address, the same value ProjectInfoCallback's dashboard url handling deals with.
     */
    public static int dashboard_url = R.string.dashboard_url;
    public static int success_message = R.string.success_message;
    public static int withdraw_date = R.string.withdraw_date;
    public static int cancel = R.string.cancel;
    public static int restore = R.string.restore;
    public static int canceled = R.string.canceled;
    public static int detail = R.string.detail;
    /**
     * Shown when maintenance is reported without a message of its own.
     */
    public static int maintenance_default_message = R.string.maintenance_default_message;
    /**
     * Text for a canceled login, followed by one button label per login provider.
     */
    public static int login_canceled = R.string.login_canceled;
    public static int apple_login = R.string.apple_login;
    public static int google_login = R.string.google_login;
    public static int guest_login = R.string.guest_login;
    public static int line_login = R.string.line_login;
    public static int facebook_login = R.string.facebook_login;
    public static int twitter_login = R.string.twitter_login;
    public static int naver_login = R.string.naver_login;
    /**
     * Texts of the confirmation asked before canceling a payment: message, confirm and dismiss.
     */
    public static int stagePayCancelMessage = R.string.stagePayCancelMessage;
    public static int stagePayCancelConfirm = R.string.stagePayCancelConfirm;
    public static int stagePayCancelDismiss = R.string.stagePayCancelDismiss;

    /**
     * Default texts of the void account dialog; a LorreRelVoidBuilder given to
     * LorreRel.setVoidBuilder replaces them.
     */
    public static int void_title = R.string.void_title;
    public static int void_message = R.string.void_message;
    public static int void_close = R.string.void_close;

    /**
     * Texts of the agreement screen: header, footer, agree-all, terms, privacy, push and night
     * push, and the toasts shown for push choices.
     */
    public static int agree_header_title = R.string.agree_header_title;
    public static int agree_footer_title = R.string.agree_footer_title;
    public static int agree_all_message = R.string.agree_all_message;
    public static int agree_term_message = R.string.agree_term_message;
    public static int agree_privacy_message = R.string.agree_privacy_message;
    public static int agree_push_message = R.string.agree_push_message;
    public static int agree_night_push_message = R.string.agree_night_push_message;
    public static int agree_push_toast_message = R.string.agree_push_toast_message;
    public static int agree_night_push_toast_message = R.string.agree_night_push_toast_message;
    /**
     * Age check step: title, description and the over and under choices.
     */
    public static int agree_age_title = R.string.agree_age_title;
    public static int agree_age_description = R.string.agree_age_description;
    public static int agree_age_over = R.string.agree_age_over;
    public static int agree_age_under = R.string.agree_age_under;
    /**
     * Email step: title, descriptions, placeholder, send with its success and failure, confirm,
     * back, and the auth and validation failures.
     */
    public static int agree_email_title = R.string.agree_email_title;
    public static int agree_email_description = R.string.agree_email_description;
    public static int agree_email_sub_description = R.string.agree_email_sub_description;
    public static int agree_email_placeholder = R.string.agree_email_placeholder;
    public static int agree_email_send = R.string.agree_email_send;
    public static int agree_email_send_success = R.string.agree_email_send_success;
    public static int agree_email_send_fail = R.string.agree_email_send_fail;
    public static int agree_email_confirm = R.string.agree_email_confirm;
    public static int agree_email_back = R.string.agree_email_back;
    public static int agree_email_auth_fail = R.string.agree_email_auth_fail;
    public static int agree_email_validate_fail = R.string.agree_email_validate_fail;
    public static int agree_email_validate_format_error = R.string.agree_email_validate_format_error;
}
