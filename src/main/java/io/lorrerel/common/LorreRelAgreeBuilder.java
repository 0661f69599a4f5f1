/*
 * Holds the agree dialog's options. The caller sets these fields before showing the dialog, the
 * dialog reads them back, and the dialog also sets the detail URLs and the country while it runs.
 * Only the step and row flags, the country and the URLs can be set. Every colour is a final field,
 * every text is looked up from a string resource on each call, and every icon is a fixed drawable
 * resource, so those getters return the same values on every instance.
 */
package io.lorrerel.common;

/**
 * How the agree dialog looks and which steps and rows it shows. Texts come from the string
 * resources when read, colours are ARGB ints, gradients are two ARGB ints (top, bottom) and icons
 * are drawable ids. The detail URLs, the country and the EU and night push flags start empty or
 * false; the dialog fills them from the server's GDPR info.
 */
public class LorreRelAgreeBuilder {
    /**
     * The defaults are: not cancelable, no close button, no age step, not material, push row
     * shown, night push row hidden, no push status toast, and not an EU country.
     */
    private boolean cancelable = false;
    private boolean showCloseButton = false;
    private boolean ageCertificationShow = false;
    private boolean material = false;
    private boolean showPush = true;
    private boolean showNightPush = false;
    private boolean showToastPushStatus = false;
    private boolean euCountry = false;

    /**
     * The country starts as an empty string, but the URLs start as null, so readers must check
     * URLs for null rather than for empty.
     */
    private String currentCountry = "";
    private String termDetailUrl = null;
    private String privacyDetailUrl = null;
    private String gdprDetailURL = null;
    private String adCustomDetailURL = null;
    private String adNoCustomDetailURL = null;
    private String pushDetailURL = null;
    private String nightPushDetailURL = null;
    private String parentsURL = null;

    // Light panels with dark text; the main button is blue with white text.
    private final int[] headerBackGradient = new int[]{0xFFFFFFFF, 0xFFF5F7FA};
    /**
     * Colours are written as 0xAARRGGBB. Every one here has alpha FF, so all are fully opaque.
     */
    private final int headerTitleColor = 0xFF212121;
    private final int headerBottomColor = 0xFF1E88E5;
    private final int[] contentBackGradient = new int[]{0xFFFFFFFF, 0xFFFFFFFF};
    private final int contentTitleColor = 0xFF333333;
    private final int contentCheckColor = 0xFF1E88E5;
    private final int contentShowColor = 0xFF9E9E9E;
    private final int contentIconColor = 0xFFECEFF1;
    private final int contentBottomColor = 0xFFE0E0E0;
    private final int[] footerBackGradient = new int[]{0xFFF5F7FA, 0xFFF5F7FA};
    /**
     * Each gradient is read as {top, bottom}, so the main button runs from the lighter blue
     * 0xFF2196F3 at the top to 0xFF1976D2 at the bottom.
     */
    private final int[] footerButtonGradient = new int[]{0xFF2196F3, 0xFF1976D2};
    private final int footerButtonOutlineColor = 0xFF1565C0;
    private final int footerTitleColor = 0xFFFFFFFF;
    private final int[] footerOtherButtonGradient = new int[]{0xFFFFFFFF, 0xFFEEEEEE};
    private final int footerOtherButtonOutlineColor = 0xFFBDBDBD;
    private final int footerOtherTitleColor = 0xFF333333;
    private final int checkIconColor = 0xFFFFFFFF;
    private final int backIconColor = 0xFF333333;

    public LorreRelAgreeBuilder() {
    }

    /**
     * Looked up again on every call and never cached here, so each text getter returns whatever
     * LorreRelUtils.getStringByRes gives for its id at that moment.
     */
    private static String text(int resId) {
        return LorreRelUtils.getStringByRes(resId);
    }

    // Steps and rows

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    /**
     * With age certification the dialog opens on the age question.
     */
    public boolean isAgeCertificationShow() {
        return ageCertificationShow;
    }

    public void setAgeCertificationShow(boolean ageCertificationShow) {
        this.ageCertificationShow = ageCertificationShow;
    }

    /**
     * The material style uses the material check images untinted and hides the content icon.
     */
    public boolean isMaterial() {
        return material;
    }

    public void setMaterial(boolean material) {
        this.material = material;
    }

    public boolean isShowPush() {
        return showPush;
    }

    public void setShowPush(boolean showPush) {
        this.showPush = showPush;
    }

    public boolean isShowNightPush() {
        return showNightPush;
    }

    public void setShowNightPush(boolean showNightPush) {
        // Nothing in this class ties this flag to showPush, so a builder can ask for the night
        // push row while the push row is hidden.
        this.showNightPush = showNightPush;
    }

    public boolean isShowToastPushStatus() {
        return showToastPushStatus;
    }

    public void setShowToastPushStatus(boolean showToastPushStatus) {
        this.showToastPushStatus = showToastPushStatus;
    }

    public boolean isEUCountry() {
        return euCountry;
    }

    public void setEUCountry(boolean euCountry) {
        this.euCountry = euCountry;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(String currentCountry) {
        // Accepts null, in which case getCurrentCountry returns null instead of the empty default.
        this.currentCountry = currentCountry;
    }

    // Detail URLs

    public String getTermDetailUrl() {
        // The URL setters keep whatever they are given, null included, without checking or
        // trimming it.
        return termDetailUrl;
    }

    public void setTermDetailUrl(String termDetailUrl) {
        this.termDetailUrl = termDetailUrl;
    }

    public String getPrivacyDetailUrl() {
        return privacyDetailUrl;
    }

    public void setPrivacyDetailUrl(String privacyDetailUrl) {
        this.privacyDetailUrl = privacyDetailUrl;
    }

    public String getGDPRDetailURL() {
        return gdprDetailURL;
    }

    public void setGDPRDetailURL(String gdprDetailURL) {
        this.gdprDetailURL = gdprDetailURL;
    }

    public String getAdCustomDetailURL() {
        return adCustomDetailURL;
    }

    public void setAdCustomDetailURL(String adCustomDetailURL) {
        this.adCustomDetailURL = adCustomDetailURL;
    }

    public String getAdNoCustomDetailURL() {
        return adNoCustomDetailURL;
    }

    public void setAdNoCustomDetailURL(String adNoCustomDetailURL) {
        this.adNoCustomDetailURL = adNoCustomDetailURL;
    }

    public String getPushDetailURL() {
        return pushDetailURL;
    }

    public void setPushDetailURL(String pushDetailURL) {
        this.pushDetailURL = pushDetailURL;
    }

    public String getNightPushDetailURL() {
        return nightPushDetailURL;
    }

    public void setNightPushDetailURL(String nightPushDetailURL) {
        this.nightPushDetailURL = nightPushDetailURL;
    }

    public String getParentsURL() {
        return parentsURL;
    }

    public void setParentsURL(String parentsURL) {
        this.parentsURL = parentsURL;
    }

    // Texts

    public String getHeaderTitle() {
        // Each text getter below maps to one string resource and reads it anew on each call, so a
        // dialog rebuilt later gets the current resource value.
        return text(StringRes.agree_header_title);
    }

    public String getFooterTitle() {
        return text(StringRes.agree_footer_title);
    }

    public String getAllMessage() {
        return text(StringRes.agree_all_message);
    }

    public String getTermMessage() {
        return text(StringRes.agree_term_message);
    }

    public String getPrivacyMessage() {
        return text(StringRes.agree_privacy_message);
    }

    public String getPushMessage() {
        return text(StringRes.agree_push_message);
    }

    public String getNightPushMessage() {
        return text(StringRes.agree_night_push_message);
    }

    public String getPushToastMsg() {
        return text(StringRes.agree_push_toast_message);
    }

    public String getNightPushToastMsg() {
        return text(StringRes.agree_night_push_toast_message);
    }

    public String getAgeTitle() {
        return text(StringRes.agree_age_title);
    }

    public String getAgeDescription() {
        return text(StringRes.agree_age_description);
    }

    public String getAgeOverMessage() {
        return text(StringRes.agree_age_over);
    }

    public String getAgeUnderMessage() {
        return text(StringRes.agree_age_under);
    }

    public String getEmailTitle() {
        return text(StringRes.agree_email_title);
    }

    public String getEmailDescription() {
        return text(StringRes.agree_email_description);
    }

    public String getEmailSubDescription() {
        return text(StringRes.agree_email_sub_description);
    }

    public String getEmailPlaceHolder() {
        return text(StringRes.agree_email_placeholder);
    }

    public String getEmailSend() {
        return text(StringRes.agree_email_send);
    }

    public String getEmailSendSuccess() {
        return text(StringRes.agree_email_send_success);
    }

    public String getEmailSendFail() {
        return text(StringRes.agree_email_send_fail);
    }

    public String getEmailConfirm() {
        return text(StringRes.agree_email_confirm);
    }

    public String getEmailBack() {
        return text(StringRes.agree_email_back);
    }

    public String getEmailAuthFail() {
        return text(StringRes.agree_email_auth_fail);
    }

    public String getEmailValidateFail() {
        return text(StringRes.agree_email_validate_fail);
    }

    public String getEmailValidateFormatError() {
        return text(StringRes.agree_email_validate_format_error);
    }

    // Colours

    public int[] getHeaderBackGradient() {
        // Returns the field's array itself, not a copy. final only fixes the reference, so a
        // caller that writes into the array changes the gradient for every later read from this
        // builder.
        return headerBackGradient;
    }

    public int getHeaderTitleColor() {
        return headerTitleColor;
    }

    /**
     * 0 hides the line under the header.
     */
    public int getHeaderBottomColor() {
        // This builder returns 0xFF1E88E5, not 0, so the line under the header is kept.
        return headerBottomColor;
    }

    public int[] getContentBackGradient() {
        // This is the shared array, as with the header gradient, so callers should read it and not
        // write into it.
        return contentBackGradient;
    }

    public int getContentTitleColor() {
        return contentTitleColor;
    }

    public int getContentCheckColor() {
        // The same blue as the line under the header, 0xFF1E88E5.
        return contentCheckColor;
    }

    public int getContentShowColor() {
        return contentShowColor;
    }

    public int getContentIconColor() {
        return contentIconColor;
    }

    /**
     * 0 hides the line above the footer.
     */
    public int getContentBottomColor() {
        // This builder returns 0xFFE0E0E0, not 0, so the line above the footer is kept.
        return contentBottomColor;
    }

    public int[] getFooterBackGradient() {
        // This is the shared array, so writing into it changes every later read.
        return footerBackGradient;
    }

    public int[] getFooterButtonGradient() {
        // This is the shared array, so writing into it changes every later read.
        return footerButtonGradient;
    }

    public int getFooterButtonOutlineColor() {
        return footerButtonOutlineColor;
    }

    public int getFooterTitleColor() {
        return footerTitleColor;
    }

    public int[] getFooterOtherButtonGradient() {
        // This is the shared array, so writing into it changes every later read.
        return footerOtherButtonGradient;
    }

    public int getFooterOtherButtonOutlineColor() {
        return footerOtherButtonOutlineColor;
    }

    public int getFooterOtherTitleColor() {
        return footerOtherTitleColor;
    }

    public int getCheckIconColor() {
        return checkIconColor;
    }

    public int getBackIconColor() {
        return backIconColor;
    }

    // Icons

    /**
     * 0 hides the header icon.
     */
    public int getHeaderIconDrawable() {
        // Returns DrawableRes.agreeHeaderIcon as it is. The icon is hidden only if that field
        // holds 0.
        return DrawableRes.agreeHeaderIcon;
    }

    public int getContentIconDrawable() {
        return DrawableRes.agreeContentIcon;
    }

    public int getEmailConfirmIconDrawable() {
        return DrawableRes.agreeConfirmIcon;
    }

    public int getEmailCancelIconDrawable() {
        // The email step's cancel icon reuses the back icon resource.
        return DrawableRes.agreeBackIcon;
    }
}
