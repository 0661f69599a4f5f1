/*
 * Builds a consent dialog in code and moves the user between three screens: an age question, an
 * email check for the younger group, and a list of agreement check boxes. The constructor reads
 * GDPR data from LorreRel once, indexes its items, fills empty builder URLs and the country from
 * it, then calls showStep. Each show*View method clears the root container made by customView and
 * rebuilds its screen from the builder held in payload. Fields such as agreeGdprStatus,
 * mailTicket, verifiedEmail and parentsChecked carry results from one screen to the next, and the
 * agree screen passes them to the listener in a LorreRelAgreeInfo. Without enabled GDPR data the
 * agree screen shows fixed term, privacy and push rows with its own start handler; with it, rows
 * come from the GDPR items and submitAgreement checks required rows and collects item codes.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each step rebuilds every view inside the root container, so only the fields below survive a move
 * between steps. View ids are fixed constants, so most handlers look views up with findViewById
 * instead of holding references to them.
 */
public class AgreeDialog extends BaseAgreeDialog {
    /**
     * Starting width only; customView replaces it with a share of the screen width. The row
     * builders and the age footer read the window width that customView sets, not this field.
     */
    private int dialogWidth = 250;
    /**
     * Client for requestGDPRMail and verifyGDPRMail on the email step. It stays null when the
     * builder or listener is missing, but no step is built in that case.
     */
    private LorreRelApi apiClient = null;

    private String projectId = null;
    private AgreeSettings settings = null;

    private LorreRelListener listener = null;
    /**
     * Maps each agree row's shown text to its check box id. Row 0, the check-all row, is never
     * added, so submitAgreement and the start button see only item rows. Two rows with the same
     * text share one entry and the later id replaces the earlier one.
     */
    private Map checkBoxIdsByMessage = null;
    /**
     * Raw maps holding GdprData.GdprItem values, so every read below needs a cast.
     */
    private Map gdprItemsByKey = null;
    private Map gdprItemsByTitle = null;
    /**
     * Guards that allow one verify request and one send request at a time; each callback and each
     * catch block clears its own flag.
     */
    private boolean emailVerifying = false;
    private boolean emailSending = false;

    /**
     * Address confirmed by verifyGDPRMail; stays empty otherwise and is passed on in
     * LorreRelAgreeInfo.
     */
    private String verifiedEmail = "";

    /**
     * Snapshot of the parents check box, taken when a verify response arrives; submitAgreement
     * adds the gdpr_parents code when it is true. It is reset to false at the start of each verify
     * response.
     */
    private boolean parentsChecked = false;
    private GdprData.GdprInfo gdprInfo = null;
    /**
     * Set to -1 in the constructor when GDPR info exists, and left at Java's default 0 otherwise.
     * The age buttons overwrite it; showAgreeView reads it to pick the footer and submitAgreement
     * passes it on.
     */
    private int agreeGdprStatus; // 3. Over, 4. Under
    /**
     * Ticket from the last send response that carried one. Its token is required by the email
     * confirm button; a later response without a ticket keeps the old one.
     */
    private GdprMailData.GdprMailTicket mailTicket = null;


    /**
     * Index of the next row addCheckRow will create; that row's id is allCheckBoxId plus this
     * value. showAgreeView resets it before adding rows so ids always start at allCheckBoxId.
     */
    private int checkRowCount = 0;
    /**
     * These sizes go through getConvertDensity before reaching layout params. headerHeight,
     * footerHeight and the two list paddings also feed the scroll height estimate in
     * showAgreeView.
     */
    private final int headerHeight = 42;
    private final int sectionSpacing = 10;
    private final int detailButtonWidth = 43;
    private final int buttonHeightSmall = 22;
    private final int closeButtonSize = 38;
    private final int rowHeight = 28;
    private final int contentHeight = 177;
    private final int cornerRadius = 4;
    private final int iconSizeSmall = 18;
    private final int checkListPaddingBottom = 15;
    private final int checkListPaddingTop = 14;
    private final int textPaddingSmall = 13;
    private final int iconPadding = 11;

    /**
     * Fixed view ids. Views shown at the same time need distinct ids here, because handlers find
     * them with findViewById.
     */
    private final int rootContainerId = 0x1000;
    private final int headerId = 0x1;
    private final int iconId = 0x2;
    private final int titleId = 0x3;
    private final int headerLineId = 0x4;
    private final int closeId = 0x5;

    private final int contentLayoutId = 0x10;
    private final int contentImageId = 0x20;
    private final int checkListId = 0x30;

    /**
     * Agree row check boxes take ids allCheckBoxId, allCheckBoxId + 1 and so on, which lets the
     * check-all handler reach every row by adding the row index.
     */
    private final int allCheckBoxId = 0x40;
    private final int termsCheckBoxId = 0x50;
    private final int contentLineId = 0x60;
    private final int emailInputId = 0x70;
    private final int parentsCheckBoxId = 0x80;
    private final int emailButtonId = 0x90;

    private final int footerLayoutId = 0x100;
    private final int footerButtonId = 0x200;

    private final int footerHeight = 58;

    /**
     * Alpha values paired with setEnabled so disabled send and confirm controls look faded.
     */
    private final float disabledAlpha = 0.5f;
    private final float enabledAlpha = 1.0f;

    /**
     * Compared case-insensitively with the builder's current country to decide whether the night
     * push row is shown.
     */
    private final String countryCode = "KR";
    /**
     * SimpleDateFormat pattern for the date prefix of push toast lines, which take the form
     * "[yyyy-MM-dd] message" with today's date filled in.
     */
    private final String dateFormatPattern = "yyyy-MM-dd";


    /**
     * Screens passed to showStep. AGE leads to AGREE for over and EMAIL for under; EMAIL leads to
     * AGREE after a verified address, and both EMAIL and the confirm-and-back agree footer can
     * return to AGE.
     */
    private enum Step {
        AGREE,
        AGE,
        EMAIL
    }

    /**
     * Sets up state and shows the first step. Both builder and listener are required: if either is
     * null, the listener, when present, gets error -1, a toast is shown and no step view is built.
     * showStep looks up the container customView builds under rootContainerId, so that view must
     * already be findable here.
     */
    public AgreeDialog(LorreRelApi apiClient, Activity context, String projectId, AgreeSettings settings,
                       LorreRelAgreeBuilder builder, LorreRelListener listener) {
        super(context, builder);

        // Cancelable only when a builder exists and allows it; a null builder makes the dialog
        // non-cancelable.
        setCancelable((builder != null) && builder.isCancelable());

        if (builder != null && listener != null) {
            this.apiClient = apiClient;

            this.projectId = projectId;
            this.settings = settings;

            this.listener = listener;
            checkBoxIdsByMessage = new HashMap();
            gdprItemsByKey = new HashMap();
            gdprItemsByTitle = new HashMap();
            emailVerifying = false;
            emailSending = false;

            // Any cancel of the dialog reports error code 7 with the canceled string, the same
            // code and text the close button sends.
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null)
                        listener.onFailure(new LorreRelError(7, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), StringRes.canceled)));
                }
            });

            verifiedEmail = "";

            // GDPR info is read once here, and the items are indexed twice. By code for the
            // lookups below, and by title because the agree rows and submitAgreement know items
            // only by their shown title. Two items with the same title leave only the last one in
            // gdprItemsByTitle.
            if (LorreRel.getInstance().getGDPRInfo() != null) {
                // The builder is updated in place from here on, so the values it returns later
                // already include the server fallbacks set below.
                gdprInfo = LorreRel.getInstance().getGDPRInfo().getData();
                // -1 marks that no age answer has been given yet; the age buttons later set 3 or
                // 4.
                agreeGdprStatus = -1;
                // When GDPR is disabled nothing is indexed, the builder keeps its own URLs and
                // country, and showAgreeView takes the fixed-row branch.
                if (gdprInfo.enabled) {
                    for (GdprData.GdprItem item : gdprInfo.items) {
                        gdprItemsByKey.put(item.code, item);
                        gdprItemsByTitle.put(item.title, item);
                    }


                    // Only the exact string "1" marks an EU country. This flag gates the gdpr_gdpr
                    // row and the ad rows on the agree screen.
                    builder.setEUCountry(TextUtils.equals(gdprInfo.euCountry, "1"));
                    // Each item URL below is copied into the builder only when the builder's own
                    // URL is empty, so URLs set by the caller take priority. For example, an empty
                    // term URL plus a gdpr_term item with a URL leaves the item's URL in the
                    // builder, and the term row then gets a detail button.
                    if (this.gdprItemsByKey.containsKey("gdpr_term")) {
                        GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_term");

                        if (TextUtils.isEmpty(builder.getTermDetailUrl())) {
                            builder.setTermDetailUrl(item.url);
                        }
                    }

                    if (this.gdprItemsByKey.containsKey("gdpr_privacy")) {
                        GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_privacy");

                        if (TextUtils.isEmpty(builder.getPrivacyDetailUrl())) {
                            builder.setPrivacyDetailUrl(item.url);
                        }
                    }

                    if (this.gdprItemsByKey.containsKey("gdpr_gdpr")) {
                        GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_gdpr");

                        if (TextUtils.isEmpty(builder.getGDPRDetailURL())) {
                            builder.setGDPRDetailURL(item.url);
                        }
                    }


                    // Ad item URLs are copied only when adAppEnabled is set, the same condition
                    // showAgreeView requires, together with the EU flag, before it shows those
                    // rows.
                    if (gdprInfo.adAppEnabled) {
                        if (this.gdprItemsByKey.containsKey("gdpr_adapp_custom")) {
                            GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_adapp_custom");

                            if (TextUtils.isEmpty(builder.getAdCustomDetailURL())) {
                                builder.setAdCustomDetailURL(item.url);
                            }
                        }

                        if (this.gdprItemsByKey.containsKey("gdpr_adapp_nocustom")) {
                            GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_adapp_nocustom");

                            if (TextUtils.isEmpty(builder.getAdNoCustomDetailURL())) {
                                builder.setAdNoCustomDetailURL(item.url);
                            }
                        }
                    }


                    if (this.gdprItemsByKey.containsKey("gdpr_push_normal")) {
                        GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_push_normal");

                        if (TextUtils.isEmpty(builder.getPushDetailURL())) {
                            builder.setPushDetailURL(item.url);
                        }
                    }


                    if (this.gdprItemsByKey.containsKey("gdpr_push_night")) {
                        GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_push_night");

                        if (TextUtils.isEmpty(builder.getNightPushDetailURL())) {
                            builder.setNightPushDetailURL(item.url);
                        }
                    }

                    // This URL is used by the detail button of the parents row on the email step.
                    if (this.gdprItemsByKey.containsKey("gdpr_parents")) {
                        GdprData.GdprItem item = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_parents");

                        if (TextUtils.isEmpty(builder.getParentsURL())) {
                            builder.setParentsURL(item.url);
                        }
                    }

                    // The server's country fills in only when the caller gave none; the night push
                    // flag set next then uses whichever country the builder holds.
                    if (TextUtils.isEmpty(builder.getCurrentCountry())) {
                        builder.setCurrentCountry(gdprInfo.country);
                    }

                    //야간 푸시 국가 구분
                    builder.setShowNightPush(countryCode.equalsIgnoreCase(builder.getCurrentCountry()));
                }
            }

            // With age certification the dialog opens on the age question; otherwise the agree
            // list appears at once and agreeGdprStatus stays -1, or 0 without GDPR info.
            if (builder.isAgeCertificationShow()) {
                showStep(Step.AGE);
            } else {
                showStep(Step.AGREE);
            }
        } else {
            // Failure path: no step is built, and both the error and the toast carry the same
            // fixed English text.
            if (listener != null)
                listener.onFailure(new LorreRelError(-1, "builder or listener was not set."));
            LorreRel.getInstance().safetyToast("builder or listener was not set.");
        }
    }

    /**
     * Adds a check box row, with an optional detail button, to the agree list.
     */
    private void addCheckRow(LinearLayout checkGroupLayout, int subMarginTimes, String msg, boolean useDetail, String detailUrl) {
        // Each row is a fixed-height RelativeLayout with a converted 5 below it; showAgreeView
        // uses the same height plus 5 per row to decide whether the list needs a fixed scroll
        // height.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(rowHeight));
        rowParams.bottomMargin = getConvertDensity(5);

        RelativeLayout rowContentView = new RelativeLayout(m_activity);
        rowContentView.setLayoutParams(rowParams);
        checkGroupLayout.addView(rowContentView);

        // Width that customView put on the window; it must be set before rows are built, since
        // every row width is derived from it.
        int windowWidth = getWindow().getAttributes().width;

        int detailBtnAreaWidth = 0;
        if (useDetail) {
            detailBtnAreaWidth = getConvertDensity(detailButtonWidth);
        }

        // subMarginTimes 0 gives no indent for the check-all row, and 1 indents item rows by one
        // sectionSpacing.
        int checkBoxIndent = getConvertDensity(subMarginTimes * sectionSpacing);
        int checkBoxRowWidth = 0;

        // Row width is the window width minus the indent and a converted 40; a detail button takes
        // its own width plus a converted 10 gap more. For a level 1 row with a detail button:
        // windowWidth − getConvertDensity(10) − getConvertDensity(40) − getConvertDensity(43) −
        // getConvertDensity(10).
        if (!useDetail) {
            checkBoxRowWidth = windowWidth - checkBoxIndent - getConvertDensity(40);
        } else {
            checkBoxRowWidth = (windowWidth - checkBoxIndent - getConvertDensity(40)) - detailBtnAreaWidth - getConvertDensity(10);
        }

        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(checkBoxRowWidth, getConvertDensity(rowHeight));
        checkBoxParams.leftMargin = checkBoxIndent;

        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);

        CheckBox checkBox = new CheckBox(m_activity);
        // Id is allCheckBoxId plus the row index, which the click handler depends on; row 0 is the
        // check-all box.
        checkBox.setId(allCheckBoxId + checkRowCount);
        checkBox.setLayoutParams(checkBoxParams);

        // Only item rows are recorded by text. Row 0 must stay out because submitAgreement and the
        // start button treat every entry as an item row.
        if (checkRowCount > 0) {
            checkBoxIdsByMessage.put(msg, allCheckBoxId + checkRowCount);
        }

        checkBox.setClickable(true);
        checkBox.setText(msg);
        checkBox.setMaxLines(1);
        checkBox.setPadding(checkBox.getPaddingLeft() + getConvertDensity(10), checkBox.getPaddingTop(),
                checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        checkBox.setEllipsize(TextUtils.TruncateAt.END);
        checkBox.setTextSize(15.0F);
        // Shared handler for every row. It runs after the box has already toggled: clicking row 0
        // copies its new state to all rows, and clicking any other row checks row 0 only when
        // every item row is checked.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row adds exactly one child to checkGroupLayout, so the child count equals
                // the row count and the ids run from allCheckBoxId to allCheckBoxId plus count
                // minus 1.
                int checkBoxTotalCount = checkGroupLayout.getChildCount();
                CompoundButton allCheckBox = (CheckBox) findViewById(allCheckBoxId);

                if (v.getId() == allCheckBoxId) {
                    boolean isChecked = allCheckBox.isChecked();
                    for (int i = 0; i < checkBoxTotalCount; ++i) {
                        CompoundButton checkBox = (CheckBox) findViewById(i + allCheckBoxId);
                        checkBox.setChecked(isChecked);
                    }
                } else {
                    // Starting at 1 skips row 0 itself. For example, with three item rows of which
                    // two are checked, checked ends false and row 0 is cleared.
                    boolean checked = true;
                    for (int i = 1; i < checkBoxTotalCount; ++i) {
                        CompoundButton checkBox = (CheckBox) findViewById(i + allCheckBoxId);
                        if (!checkBox.isChecked())
                            checked = false;
                    }
                    allCheckBox.setChecked(checked);
                }
            }
        });

        // payload holds the builder given to the base class; every style getter below reads from
        // it.
        LorreRelAgreeBuilder agreeBuilder = (LorreRelAgreeBuilder) payload;

        checkBox.setTextColor(agreeBuilder.getContentTitleColor());
        try {

            StateListDrawable drawable = new StateListDrawable();

            // Material style uses its own images at size 18; the classic images use size 20 and
            // are tinted below.
            int offResourceId = DrawableRes.materialUnchecked;
            int onResourceId = DrawableRes.materialChecked;
            int checkBoxSize = 18;

            if (!agreeBuilder.isMaterial()) {
                offResourceId = DrawableRes.unchecked;
                onResourceId = DrawableRes.checked;
                checkBoxSize = 20;
            }


            Bitmap uncheckedBitmap = BitmapFactory.decodeResource(m_activity.getResources(), offResourceId);
            Drawable uncheckedDrawable = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(uncheckedBitmap, getConvertDensity(checkBoxSize), getConvertDensity(checkBoxSize), true));

            // LightingColorFilter multiplies each pixel's RGB by the first value and adds the
            // second. A multiplier with zero RGB turns every pixel into the check color while
            // keeping its alpha, so the classic images act as shape masks.
            LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getContentCheckColor());

            if (!agreeBuilder.isMaterial()) {
                uncheckedDrawable.setColorFilter(colorFilter);
            }

            Bitmap checkedBitmap = BitmapFactory.decodeResource(m_activity.getResources(), onResourceId);
            Drawable checkedDrawable = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(checkedBitmap, getConvertDensity(checkBoxSize), getConvertDensity(checkBoxSize), true));


            if (!agreeBuilder.isMaterial()) {
                checkedDrawable.setColorFilter(colorFilter);
            }

            // StateListDrawable uses the first state that matches.
            drawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
            drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

            checkBox.setButtonDrawable(drawable);
        } catch (Exception e) {
            // A failure loading or scaling the images is only logged; the check box keeps its
            // default button image.
            LorreRelLog.e("check button error", e);
        }


        rowContentView.addView(checkBox);

        // The detail button is right-aligned in the row, which is why the check box width above
        // left room for it.
        if (useDetail) {
            RelativeLayout.LayoutParams detailBtnParams = new RelativeLayout.LayoutParams(
                    getConvertDensity(detailButtonWidth), getConvertDensity(buttonHeightSmall));
            detailBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            detailBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailBtnParams.setMargins(0, getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));

            Button detailBtn = new Button(m_activity);
            detailBtn.setLayoutParams(detailBtnParams);
            // Detail ids are 80 plus the row index, so the first item row's button is 81 and the
            // second's 82; the handler below depends on these values.
            detailBtn.setId(80 + checkRowCount);
            detailBtn.setPadding(0, 0, 0, 0);
            detailBtn.setTextSize(13.0F);

            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 81 and 82 are the detail buttons of the first and second rows after the all-check row
                    switch (v.getId()) {
                        // Cases have no break. With a non-empty URL neither check returns, so
                        // control reaches default and opens that URL. An empty URL on row 1 opens
                        // the terms, on row 2 the privacy page, and on any other row default runs
                        // with detailUrl as given.
                        case 81:
                            if (TextUtils.isEmpty(detailUrl)) {
                                LorreRel.getInstance().showTerms(m_activity);

                                return;
                            }
                        case 82:
                            if (TextUtils.isEmpty(detailUrl)) {
                                LorreRel.getInstance().showPrivacy(m_activity);

                                return;
                            }
                        default:
                            LorreRel.getInstance().showWebView(m_activity, detailUrl);
                            break;
                    }
                }
            });

            // Two transparent colors plus a stroke draw an outlined button with no fill.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.TRANSPARENT});

            gradient.setCornerRadius(getConvertDensity(cornerRadius));
            gradient.setStroke(getConvertDensity(1), agreeBuilder.getContentShowColor());
            setCustomBackground(detailBtn, gradient);

            detailBtn.setText(LorreRelUtils.getStringByRes(StringRes.detail));
            detailBtn.setTextColor(agreeBuilder.getContentTitleColor());
            rowContentView.addView(detailBtn);
        }

        // Incremented last so the id and map entry above use this row's own index.
        checkRowCount++;
    }

    /**
     * Adds a check box row whose id and handlers come from the caller; the email step uses it for
     * the parents row. Unlike addCheckRow it leaves checkRowCount and checkBoxIdsByMessage alone
     * and has no check-all handling. Its detail button gets id checkBoxId + 1.
     */
    private void addOptionalCheckRow(LinearLayout checkGroupLayout, String msg,
                                     boolean useDetail, String detailUrl, int checkBoxId,
                                     View.OnClickListener checkBoxAction, View.OnClickListener detailBtnAction) {
        int subMarginTimes = 2;

        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(rowHeight));
        // The indent here is a margin on both sides of the row, not a check box margin as in
        // addCheckRow; the width below still subtracts it once.
        rowParams.setMargins(getConvertDensity(subMarginTimes * sectionSpacing), getConvertDensity(5), getConvertDensity(subMarginTimes * sectionSpacing), getConvertDensity(0));

        RelativeLayout rowContentView = new RelativeLayout(m_activity);
        rowContentView.setLayoutParams(rowParams);
        checkGroupLayout.addView(rowContentView);

        int windowWidth = getWindow().getAttributes().width;

        int detailBtnAreaWidth = 0;
        if (useDetail) {
            detailBtnAreaWidth = getConvertDensity(detailButtonWidth);
        }

        int checkBoxIndent = getConvertDensity(subMarginTimes * sectionSpacing);
        int checkBoxRowWidth = 0;

        if (!useDetail) {
            checkBoxRowWidth = windowWidth - checkBoxIndent - getConvertDensity(40);
        } else {
            checkBoxRowWidth = (windowWidth - checkBoxIndent - getConvertDensity(40)) - detailBtnAreaWidth - getConvertDensity(10);
        }

        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(checkBoxRowWidth, getConvertDensity(rowHeight));

        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);

        CheckBox checkBox = new CheckBox(m_activity);
        checkBox.setId(checkBoxId);
        checkBox.setLayoutParams(checkBoxParams);

        checkBox.setClickable(true);
        checkBox.setText(msg);
        checkBox.setMaxLines(1);
        checkBox.setPadding(checkBox.getPaddingLeft() + getConvertDensity(10), checkBox.getPaddingTop(),
                checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        checkBox.setEllipsize(TextUtils.TruncateAt.END);
        checkBox.setTextSize(15.0F);
        // Without a checkBoxAction the box only toggles.
        if (checkBoxAction != null) {
            checkBox.setOnClickListener(checkBoxAction);
        }

        LorreRelAgreeBuilder agreeBuilder = (LorreRelAgreeBuilder) payload;

        checkBox.setTextColor(agreeBuilder.getContentTitleColor());
        try {

            StateListDrawable drawable = new StateListDrawable();

            int offResourceId = DrawableRes.materialUnchecked;
            int onResourceId = DrawableRes.materialChecked;
            int checkBoxSize = 18;

            if (!agreeBuilder.isMaterial()) {
                offResourceId = DrawableRes.unchecked;
                onResourceId = DrawableRes.checked;
                checkBoxSize = 20;
            }


            Bitmap uncheckedBitmap = BitmapFactory.decodeResource(m_activity.getResources(), offResourceId);
            Drawable uncheckedDrawable = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(uncheckedBitmap, getConvertDensity(checkBoxSize), getConvertDensity(checkBoxSize), true));

            LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getContentCheckColor());


            if (!agreeBuilder.isMaterial()) {
                uncheckedDrawable.setColorFilter(colorFilter);
            }

            Bitmap checkedBitmap = BitmapFactory.decodeResource(m_activity.getResources(), onResourceId);
            Drawable checkedDrawable = new BitmapDrawable(m_activity.getResources(), Bitmap.createScaledBitmap(checkedBitmap, getConvertDensity(checkBoxSize), getConvertDensity(checkBoxSize), true));

            if (!agreeBuilder.isMaterial()) {
                checkedDrawable.setColorFilter(colorFilter);
            }

            drawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
            drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

            checkBox.setButtonDrawable(drawable);
        } catch (Exception e) {
            LorreRelLog.e("check button error", e);
        }


        rowContentView.addView(checkBox);

        if (useDetail) {
            RelativeLayout.LayoutParams detailBtnParams = new RelativeLayout.LayoutParams(
                    getConvertDensity(detailButtonWidth), getConvertDensity(buttonHeightSmall));
            detailBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            detailBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailBtnParams.setMargins(0, getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));

            Button detailBtn = new Button(m_activity);
            detailBtn.setBackgroundColor(Color.RED);
            detailBtn.setLayoutParams(detailBtnParams);
            // For the parents row this gives parentsCheckBoxId + 1.
            detailBtn.setId(checkBoxId + 1);
            detailBtn.setPadding(0, 0, 0, 0);
            detailBtn.setTextSize(13.0F);

            if (detailBtnAction != null) {
                detailBtn.setOnClickListener(detailBtnAction);
            }

            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.TRANSPARENT});

            gradient.setCornerRadius(getConvertDensity(cornerRadius));
            gradient.setStroke(getConvertDensity(1), agreeBuilder.getContentShowColor());
            setCustomBackground(detailBtn, gradient);

            detailBtn.setText(LorreRelUtils.getStringByRes(StringRes.detail));
            detailBtn.setTextColor(agreeBuilder.getContentTitleColor());
            rowContentView.addView(detailBtn);
        }
    }


    /**
     * Builds the age question: a header with the age title, a fixed-height scrolling description,
     * and two footer buttons that store the answer in agreeGdprStatus and move on.
     */
    private void showAgeView() {
        RelativeLayout rootContainer = (RelativeLayout) findViewById(rootContainerId);
        // Each step clears the root container first, so views and ids from the previous step are
        // gone before new ones are added.
        rootContainer.removeAllViews();

        LorreRelAgreeBuilder agreeBuilder = (LorreRelAgreeBuilder) payload;

        LinearLayout.LayoutParams basePanelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout basePanelLayout = new LinearLayout(m_activity);
        basePanelLayout.setLayoutParams(basePanelParams);
        basePanelLayout.setOrientation(LinearLayout.VERTICAL);
        basePanelLayout.setGravity(Gravity.CENTER);
        rootContainer.addView(basePanelLayout);

        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(headerHeight));
        RelativeLayout headerLayout = new RelativeLayout(m_activity);
        headerLayout.setLayoutParams(headerLayoutParams);
        GradientDrawable headerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getHeaderBackGradient());
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded; footers use the reverse order.
        headerDrawable.setCornerRadii(new float[]{getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), 0, 0, 0, 0});
        setCustomBackground(headerLayout, headerDrawable);

        basePanelLayout.addView(headerLayout);

        View headerLineView = new View(m_activity);
        // A header line color of 0 hides the 3-unit line instead of drawing it.
        if (agreeBuilder.getHeaderBottomColor() != 0)
            headerLineView.setBackgroundColor(agreeBuilder.getHeaderBottomColor());
        else
            headerLineView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams headerLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(3));

        basePanelLayout.addView(headerLineView, headerLineParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(headerHeight));
        titleParams.setMargins(getConvertDensity(20), 0, 0, 0);

        TextView titleView = new TextView(m_activity);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(18.0F);
        titleView.setTypeface(null, Typeface.BOLD);
        // An empty title hides the view rather than leaving a blank gap in the header.
        if (TextUtils.isEmpty(agreeBuilder.getAgeTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(agreeBuilder.getAgeTitle());
        }
        titleView.setTextColor(agreeBuilder.getHeaderTitleColor());
        headerLayout.addView(titleView);

        // The content has a fixed converted height of contentHeight, so longer descriptions scroll
        // inside it.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(contentHeight));
        LinearLayout contentLayout = new LinearLayout(m_activity);
        contentLayout.setPadding(getConvertDensity(20), getConvertDensity(11), getConvertDensity(20), getConvertDensity(11));
        contentLayout.setLayoutParams(contentParams);

        GradientDrawable contentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getContentBackGradient());
        setCustomBackground(contentLayout, contentDrawable);
        basePanelLayout.addView(contentLayout);

        ScrollView scrollView = new ScrollView(m_activity);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);
        contentLayout.addView(scrollView);

        TextView contentText = new TextView(m_activity);
        contentText.setGravity(Gravity.TOP);
        contentText.setTextSize(15.0F);
        contentText.setTypeface(null, Typeface.NORMAL);
        contentText.setLineSpacing(getConvertDensity(8), 1);
        contentText.setText(agreeBuilder.getAgeDescription());
        contentText.setTextColor(agreeBuilder.getContentTitleColor());
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(contentText, textViewParams);

        View contentLineView = new View(m_activity);
        contentLineView.setId(contentLineId);
        if (agreeBuilder.getContentBottomColor() != 0)
            contentLineView.setBackgroundColor(agreeBuilder.getContentBottomColor());
        else
            contentLineView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams contentLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(1));

        basePanelLayout.addView(contentLineView, contentLineParams);


        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(footerHeight));
        LinearLayout footerLayout = new LinearLayout(m_activity);
        footerLayout.setPadding(getConvertDensity(0), getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));
        footerLayout.setLayoutParams(footerLayoutParams);
        GradientDrawable footerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterBackGradient());
        footerDrawable.setCornerRadii(new float[]{0, 0, 0, 0, getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius)});
        setCustomBackground(footerLayout, footerDrawable);

        // 45 is the total margin around the two buttons: 20 and 5 on the over button and 5 and 15
        // elsewhere. Each button gets half of what remains; with a window width of 900 and
        // getConvertDensity(45) of 90, each is (900 − 90) / 2 = 405.
        int footerbuttonMargin = 20 + 5 + 5 + 15;
        int footerButtonWidth = (getWindow().getAttributes().width - getConvertDensity(footerbuttonMargin)) / 2;

        LinearLayout.LayoutParams overLayoutParams = new LinearLayout.LayoutParams(
                footerButtonWidth, getConvertDensity(32));
        overLayoutParams.setMargins(getConvertDensity(20), getConvertDensity(13), getConvertDensity(5), getConvertDensity(0));

        Button overButton = new Button(m_activity);
        overButton.setLayoutParams(overLayoutParams);
        overButton.setPadding(0, 0, 0, 0);
        overButton.setTextSize(15.0F);
        overButton.setTypeface(null, Typeface.BOLD);
        overButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 means over the age limit; with GDPR enabled the agree screen then shows the
                // confirm and back footer.
                agreeGdprStatus = 3;
                showStep(Step.AGREE);
            }
        });
        overButton.setText(agreeBuilder.getAgeOverMessage());
        overButton.setTextColor(agreeBuilder.getFooterOtherTitleColor());

        // Removes the platform's press elevation animation so the custom background is drawn
        // without shadow changes.
        overButton.setStateListAnimator(null);

        GradientDrawable overButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterOtherButtonGradient());
        overButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
        overButtonDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterOtherButtonOutlineColor());
        setCustomBackground(overButton, overButtonDrawable);

        footerLayout.addView(overButton);

        Button underButton = new Button(m_activity);
        underButton.setTextSize(15.0F);
        underButton.setPadding(0, 0, 0, 0);
        underButton.setTypeface(null, Typeface.BOLD);
        underButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4 means under the age limit; the email step must verify an address before the
                // agree list appears.
                agreeGdprStatus = 4;
                showStep(Step.EMAIL);
            }
        });
        underButton.setText(agreeBuilder.getAgeUnderMessage());
        underButton.setTextColor(agreeBuilder.getFooterOtherTitleColor());

        underButton.setStateListAnimator(null);

        GradientDrawable underButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterOtherButtonGradient());
        underButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
        underButtonDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterOtherButtonOutlineColor());
        setCustomBackground(underButton, underButtonDrawable);

        LinearLayout.LayoutParams underLayoutParams = new LinearLayout.LayoutParams(
                footerButtonWidth, getConvertDensity(32));
        underLayoutParams.setMargins(0, getConvertDensity(13), 0, 0);
        footerLayout.addView(underButton, underLayoutParams);

        basePanelLayout.addView(footerLayout);
    }


    /**
     * Builds the agree list. Which rows appear depends on whether GDPR is enabled, and the footer
     * is either confirm plus back (GDPR, age certification and status 3) or a single start button.
     */
    private void showAgreeView() {

        RelativeLayout rootContainer = (RelativeLayout) findViewById(rootContainerId);
        rootContainer.removeAllViews();

        // This screen can be rebuilt after going back; without the reset, row ids would not start
        // at allCheckBoxId and the check-all handler would miss them.
        checkRowCount = 0; //clear count

        LorreRelAgreeBuilder agreeBuilder = (LorreRelAgreeBuilder) payload;

        LinearLayout.LayoutParams basePanelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout basePanelLayout = new LinearLayout(m_activity);
        basePanelLayout.setLayoutParams(basePanelParams);
        basePanelLayout.setOrientation(LinearLayout.VERTICAL);
        basePanelLayout.setGravity(Gravity.CENTER);
        rootContainer.addView(basePanelLayout);

        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(headerHeight));
        RelativeLayout headerLayout = new RelativeLayout(m_activity);
        headerLayout.setId(headerId);
        headerLayout.setLayoutParams(headerLayoutParams);
        GradientDrawable headerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getHeaderBackGradient());
        headerDrawable.setCornerRadii(new float[]{getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), 0, 0, 0, 0});
        setCustomBackground(headerLayout, headerDrawable);

        basePanelLayout.addView(headerLayout);

        View headerLineView = new View(m_activity);
        headerLineView.setId(headerLineId);
        if (agreeBuilder.getHeaderBottomColor() != 0)
            headerLineView.setBackgroundColor(agreeBuilder.getHeaderBottomColor());
        else
            headerLineView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams headerLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(3));

        basePanelLayout.addView(headerLineView, headerLineParams);

        RelativeLayout.LayoutParams textIconParams = new RelativeLayout.LayoutParams(getConvertDensity(20), getConvertDensity(20));

        textIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textIconParams.setMargins(getConvertDensity(17), 0, 0, 0);

        ImageView headerIconView = new ImageView(m_activity);
        headerIconView.setId(iconId);
        headerIconView.setClickable(false);
        // 0 means no header icon, and the view is hidden. Otherwise the width keeps the image's
        // aspect ratio: ratio = getConvertDensity(25) / intrinsic height. For an 80 by 100 image
        // and getConvertDensity(25) of 50, ratio 0.5 gives width 40, while the height stays
        // getConvertDensity(20).
        if (agreeBuilder.getHeaderIconDrawable() != 0) {
            headerIconView.setImageResource(agreeBuilder.getHeaderIconDrawable());

            try {
                float resizeRatio = (float) getConvertDensity(25) / headerIconView.getDrawable().getIntrinsicHeight();
                textIconParams.width = Math.round(headerIconView.getDrawable().getIntrinsicWidth() * resizeRatio);
            } catch (Exception e) {
                LorreRelLog.e("resize of header icon was failed.", e);
            }
        }
        else headerIconView.setVisibility(View.GONE);

        headerLayout.addView(headerIconView, textIconParams);


        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.setMargins(getConvertDensity(5), 0, 0, 0);

        titleParams.addRule(RelativeLayout.RIGHT_OF, iconId);

        TextView headerTitleView = new TextView(m_activity);
        headerTitleView.setId(titleId);
        headerTitleView.setLayoutParams(titleParams);
        headerTitleView.setGravity(Gravity.CENTER_VERTICAL);
        headerTitleView.setTextSize(18.0F);
        headerTitleView.setTypeface(null, Typeface.BOLD);
        if (TextUtils.isEmpty(agreeBuilder.getHeaderTitle())) {
            headerTitleView.setVisibility(View.GONE);
        } else {
            headerTitleView.setText(agreeBuilder.getHeaderTitle());
        }
        headerTitleView.setTextColor(agreeBuilder.getHeaderTitleColor());
        headerLayout.addView(headerTitleView);

        // The close button reports the same canceled error as a cancel and then dismisses the
        // dialog.
        if (agreeBuilder.isShowCloseButton()) {
            int btnSize = getConvertDensity(closeButtonSize);

            RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
                    btnSize, btnSize);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            closeLayoutParams.setMargins(0, getConvertDensity(6), getConvertDensity(6), 0);

            RelativeLayout closeLayout = new RelativeLayout(m_activity);

            closeLayout.setLayoutParams(closeLayoutParams);
            closeLayout.setId(closeId);

            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onFailure(new LorreRelError(7, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), StringRes.canceled)));

                    dismiss();
                }
            });

            int iconSize = getConvertDensity(28);

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            ImageView closeIcon = new ImageView(m_activity);
            closeIcon.setLayoutParams(iconParams);
            // The close image is looked up by resource name at runtime through
            // LorreRelUtils.getResourceId.
            closeIcon.setImageResource(LorreRelUtils.getResourceId(m_activity, "@drawable/nwebview_exit", "drawable", m_activity.getPackageName()));
            closeLayout.addView(closeIcon);

            headerLayout.addView(closeLayout);
        }

        // The row list sits in a ScrollView whose height is chosen further down, once all rows
        // exist.
        ScrollView scrollView = new ScrollView(m_activity);
        basePanelLayout.addView(scrollView);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout contentLayout = new RelativeLayout(m_activity);
        contentLayout.setId(contentLayoutId);
        contentLayout.setLayoutParams(contentParams);

        GradientDrawable contentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getContentBackGradient());
        setCustomBackground(contentLayout, contentDrawable);
        scrollView.addView(contentLayout);

        ImageView contentImageView = new ImageView(m_activity);
        contentImageView.setId(contentImageId);
        contentImageView.setClickable(false);

        RelativeLayout.LayoutParams contentImageParams = new RelativeLayout.LayoutParams(getConvertDensity(120), getConvertDensity(120));
        contentImageView.setLayoutParams(contentImageParams);

        // Material style leaves the content image empty; classic style shows the tinted icon,
        // enlarged from 120 to 160 units when night push is shown.
        if (!agreeBuilder.isMaterial()) {

            contentImageView.setImageResource(agreeBuilder.getContentIconDrawable());
            LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getContentIconColor());
            contentImageView.setColorFilter(colorFilter);

            if (agreeBuilder.isShowNightPush()) {
                // getLayoutParams returns the same object set above, so changing its size here
                // resizes the view.
                ViewGroup.LayoutParams params = contentImageView.getLayoutParams();
                params.width = getConvertDensity(160);
                params.height = getConvertDensity(160);
            }
        }

        contentImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentImageParams.setMargins(0, 0, getConvertDensity(10), 0);
        contentLayout.addView(contentImageView);

        LinearLayout.LayoutParams checkListParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout selectContentLayout = new LinearLayout(m_activity);
        selectContentLayout.setId(checkListId);
        selectContentLayout.setLayoutParams(checkListParams);
        selectContentLayout.setOrientation(LinearLayout.VERTICAL);
        selectContentLayout.setPadding(getConvertDensity(20), getConvertDensity(checkListPaddingTop), getConvertDensity(18), getConvertDensity(checkListPaddingBottom));
        contentLayout.addView(selectContentLayout);

        //add check row
        checkBoxIdsByMessage.clear();

        // The map was cleared just above so no entry points at a view from an earlier build of
        // this screen. Row 0 is the check-all row, with no indent and no detail button.
        String allCheckBoxMsg = agreeBuilder.getAllMessage();

        int subMarginTimes = 0;
        addCheckRow(selectContentLayout, subMarginTimes, allCheckBoxMsg, false, null);

        // GDPR branch: rows come from the indexed items, each indented one level, and a row gets a
        // detail button only when the builder URL for its item is non-empty.
        if (gdprInfo != null && gdprInfo.enabled) {
            subMarginTimes = 1;

            if (this.gdprItemsByKey.containsKey("gdpr_term")) {
                String termDetailUrl = agreeBuilder.getTermDetailUrl();

                String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_term")).title;
                addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(termDetailUrl), TextUtils.isEmpty(termDetailUrl) ? null : termDetailUrl);
            }

            if (this.gdprItemsByKey.containsKey("gdpr_privacy")) {
                String privacyDetailUrl = agreeBuilder.getPrivacyDetailUrl();

                String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_privacy")).title;
                addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(privacyDetailUrl), TextUtils.isEmpty(privacyDetailUrl) ? null : privacyDetailUrl);
            }

            // The GDPR consent row appears only for EU countries.
            if (agreeBuilder.isEUCountry() && this.gdprItemsByKey.containsKey("gdpr_gdpr")) {
                String gdprDetailURL = agreeBuilder.getGDPRDetailURL();

                String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_gdpr")).title;
                addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(gdprDetailURL), TextUtils.isEmpty(gdprDetailURL) ? null : gdprDetailURL);
            }

            if (this.gdprItemsByKey.containsKey("gdpr_push_normal")) {
                String pushDetailURL = agreeBuilder.getPushDetailURL();

                String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_push_normal")).title;
                addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(pushDetailURL), TextUtils.isEmpty(pushDetailURL) ? null : pushDetailURL);
            }

            // Ad rows need both the EU flag and adAppEnabled.
            if (agreeBuilder.isEUCountry() && gdprInfo.adAppEnabled) {
                if (this.gdprItemsByKey.containsKey("gdpr_adapp_custom")) {
                    String adCustomDetailURL = agreeBuilder.getAdCustomDetailURL();

                    String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_adapp_custom")).title;
                    addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(adCustomDetailURL), TextUtils.isEmpty(adCustomDetailURL) ? null : adCustomDetailURL);
                }

                if (this.gdprItemsByKey.containsKey("gdpr_adapp_nocustom")) {
                    String adNoCustomDetailURL = agreeBuilder.getAdNoCustomDetailURL();

                    String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_adapp_nocustom")).title;
                    addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(adNoCustomDetailURL), TextUtils.isEmpty(adNoCustomDetailURL) ? null : adNoCustomDetailURL);
                }
            }

            //야간 푸시는 국가(KR)로 분기한다.
            if (this.gdprItemsByKey.containsKey("gdpr_push_night")) {
                // The builder country comes from the caller or, when that was empty, from the GDPR
                // data set in the constructor.
                if (agreeBuilder.getCurrentCountry().equalsIgnoreCase("kr")) {
                    String nightPushDetailURL = agreeBuilder.getNightPushDetailURL();

                    String msg = ((GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_push_night")).title;
                    addCheckRow(selectContentLayout, subMarginTimes, msg, !TextUtils.isEmpty(nightPushDetailURL), TextUtils.isEmpty(nightPushDetailURL) ? null : nightPushDetailURL);
                }
            }


        } else {
            // Fixed-row branch: the term and privacy rows always get detail buttons, so they
            // become rows 1 and 2 with ids 81 and 82, where an empty URL falls back to showTerms
            // and showPrivacy.
            subMarginTimes = 1;
            String termDetailUrl = agreeBuilder.getTermDetailUrl();
            addCheckRow(selectContentLayout, subMarginTimes, agreeBuilder.getTermMessage(), true, TextUtils.isEmpty(termDetailUrl) ? null : termDetailUrl);

            String privacyDetailUrl = agreeBuilder.getPrivacyDetailUrl();
            addCheckRow(selectContentLayout, subMarginTimes, agreeBuilder.getPrivacyMessage(), true, TextUtils.isEmpty(privacyDetailUrl) ? null : privacyDetailUrl);

            // 캠페인 푸시
            if (agreeBuilder.isShowPush()) {
                // Push rows get a detail button only when a URL is set.
                if (!TextUtils.isEmpty(agreeBuilder.getPushDetailURL())) {
                    addCheckRow(selectContentLayout, subMarginTimes, agreeBuilder.getPushMessage(), true, agreeBuilder.getPushDetailURL());
                } else {
                    addCheckRow(selectContentLayout, subMarginTimes, agreeBuilder.getPushMessage(), false, null);
                }
            }

            // 야간 푸시
            if (agreeBuilder.isShowNightPush()) {
                if (!TextUtils.isEmpty(agreeBuilder.getNightPushDetailURL())) {
                    addCheckRow(selectContentLayout, subMarginTimes, agreeBuilder.getNightPushMessage(), true, agreeBuilder.getNightPushDetailURL());
                } else {
                    addCheckRow(selectContentLayout, subMarginTimes, agreeBuilder.getNightPushMessage(), false, null);
                }
            }
        }


        // Estimates the space left for the list: screen height minus the header and its line, the
        // footer and its line, and the list padding. If the size lookup throws, the value stays 0.
        int remainScrollHeight = 0;

        try {
            remainScrollHeight = getScreenRealSize(m_activity).y;
            remainScrollHeight -= (getConvertDensity(headerHeight) + getConvertDensity(3));
            remainScrollHeight -= (getConvertDensity(footerHeight) + getConvertDensity(1));
            remainScrollHeight -= (getConvertDensity(checkListPaddingTop) + getConvertDensity(checkListPaddingBottom));
        } catch (Exception e) {
            e.printStackTrace();
        }

        float FLOAT_DIALOG_SIZE_RATIO = 0.90f;

        int checkBoxPanelHeight = getConvertDensity(rowHeight) + getConvertDensity(5);

        // The list gets a fixed height only when its rows would need more than 90% of that space.
        // With 6 rows and getConvertDensity(28) + getConvertDensity(5) = 66, the rows need 396;
        // with remainScrollHeight 1000 the limit is 900, so the list wraps its content.
        boolean useScroll = checkBoxPanelHeight * checkRowCount > remainScrollHeight * FLOAT_DIALOG_SIZE_RATIO;

        LinearLayout.LayoutParams checkBoxPanelParams = useScroll ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, remainScrollHeight) :
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        scrollView.setLayoutParams(checkBoxPanelParams);


        View footerLineView = new View(m_activity);
        // The footer line reuses contentLineId; no other view on this screen has that id.
        footerLineView.setId(contentLineId);
        if (agreeBuilder.getContentBottomColor() != 0)
            footerLineView.setBackgroundColor(agreeBuilder.getContentBottomColor());
        else
            footerLineView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams footerLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(1));

        basePanelLayout.addView(footerLineView, footerLineParams);


        // The confirm and back footer appears only when GDPR is enabled, age certification is on
        // and the user chose over (3). After email verification (4), or without age certification,
        // the single start button is used.
        if(this.gdprInfo != null && this.gdprInfo.enabled && agreeBuilder.isAgeCertificationShow() && agreeGdprStatus == 3) {
            LinearLayout footerLayout = new LinearLayout(m_activity);

            LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(footerHeight));
            footerLayout.setPadding(getConvertDensity(0), getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));
            footerLayout.setLayoutParams(footerLayoutParams);
            // RTL direction with right gravity puts the first child, confirm, at the right edge
            // and back to its left; each button switches back to LTR so its icon stays before its
            // text.
            footerLayout.setHorizontalGravity(Gravity.RIGHT);
            footerLayout.setVerticalGravity(Gravity.CENTER);
            footerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            GradientDrawable footerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterBackGradient());
            footerDrawable.setCornerRadii(new float[]{0, 0, 0, 0, getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius)});
            setCustomBackground(footerLayout, footerDrawable);
            basePanelLayout.addView(footerLayout);



            LinearLayout confirmButtonLayout = new LinearLayout(m_activity);

            LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(32));
            confirmButtonParams.setMargins(0, 0, getConvertDensity(10), 0);
            confirmButtonLayout.setLayoutParams(confirmButtonParams);
            confirmButtonLayout.setGravity(Gravity.CENTER);
            confirmButtonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm runs the GDPR submission, which dismisses only when every required
                    // row is checked.
                    submitAgreement();
                }
            });

            confirmButtonLayout.setStateListAnimator(null);

            GradientDrawable confirmButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterButtonGradient());
            confirmButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
            confirmButtonDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterButtonOutlineColor());
            setCustomBackground(confirmButtonLayout, confirmButtonDrawable);

            footerLayout.addView(confirmButtonLayout);

            ImageView confirmImageView = new ImageView(m_activity);

            LinearLayout.LayoutParams confirmImageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            confirmImageParams.setMargins(getConvertDensity(15), 0, 0, 0);
            confirmImageView.setLayoutParams(confirmImageParams);
            confirmImageView.setClickable(false);

            confirmImageView.setImageResource(agreeBuilder.getEmailConfirmIconDrawable());

            LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getCheckIconColor());

            if (!agreeBuilder.isMaterial()) {
                confirmImageView.setColorFilter(colorFilter);
            }
            confirmButtonLayout.addView(confirmImageView);


            TextView confirmTextView = new TextView(m_activity);

            LinearLayout.LayoutParams confirmTextParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            confirmTextParams.setMargins(getConvertDensity(10), getConvertDensity(0), getConvertDensity(15), getConvertDensity(0));
            confirmTextView.setLayoutParams(confirmTextParams);
            confirmTextView.setText(agreeBuilder.getFooterTitle());
            confirmTextView.setTextColor(agreeBuilder.getFooterTitleColor());
            confirmButtonLayout.addView(confirmTextView);


            LinearLayout emailBackLayout = new LinearLayout(m_activity);

            LinearLayout.LayoutParams emailBackParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(32));
            emailBackParams.setMargins(0, 0, getConvertDensity(5), 0);
            emailBackLayout.setLayoutParams(emailBackParams);
            emailBackLayout.setGravity(Gravity.CENTER);
            emailBackLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            emailBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back returns to the age question, which rebuilds the screens, so the check
                    // states here are lost.
                    showStep(Step.AGE);
                }
            });

            emailBackLayout.setStateListAnimator(null);

            GradientDrawable emailBackDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterOtherButtonGradient());
            emailBackDrawable.setCornerRadius(getConvertDensity(cornerRadius));
            emailBackDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterOtherButtonOutlineColor());
            setCustomBackground(emailBackLayout, emailBackDrawable);

            footerLayout.addView(emailBackLayout);

            ImageView emailBackImageView = new ImageView(m_activity);

            LinearLayout.LayoutParams emailBackImageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            emailBackImageParams.setMargins(getConvertDensity(15), 0, 0, 0);
            emailBackImageView.setLayoutParams(emailBackImageParams);
            emailBackImageView.setClickable(false);

            emailBackImageView.setImageResource(agreeBuilder.getEmailCancelIconDrawable());

            LightingColorFilter backColorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getBackIconColor());

            if (!agreeBuilder.isMaterial()) {
                emailBackImageView.setColorFilter(backColorFilter);
            }

            emailBackLayout.addView(emailBackImageView);


            TextView emailBackTextView = new TextView(m_activity);

            LinearLayout.LayoutParams emailBackTextParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            emailBackTextParams.setMargins(getConvertDensity(10), getConvertDensity(0), getConvertDensity(15), getConvertDensity(0));
            emailBackTextView.setLayoutParams(emailBackTextParams);
            emailBackTextView.setText(agreeBuilder.getEmailBack());
            emailBackTextView.setTextColor(agreeBuilder.getFooterOtherTitleColor());
            emailBackLayout.addView(emailBackTextView);
        } else {
            // Single start button footer, used in every other case, including GDPR without age
            // certification and after email verification.
            LinearLayout footerLayout = new LinearLayout(m_activity);
            footerLayout.setId(footerLayoutId);
            footerLayout.setPadding(getConvertDensity(20), getConvertDensity(13), getConvertDensity(20), getConvertDensity(13));

            LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(footerHeight));
            footerLayout.setLayoutParams(footerLayoutParams);

            GradientDrawable footerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterBackGradient());
            footerDrawable.setCornerRadii(new float[]{0, 0, 0, 0, getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius)});
            setCustomBackground(footerLayout, footerDrawable);
            basePanelLayout.addView(footerLayout);

            Button startButton = new Button(m_activity);

            startButton.setPadding(0, 0, 0, 0);
            startButton.setId(footerButtonId);
            startButton.setTextSize(15.0F);
            startButton.setTypeface(null, Typeface.BOLD);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With GDPR enabled the start button defers to submitAgreement; otherwise it
                    // checks the fixed rows here.
                    if (gdprInfo != null && gdprInfo.enabled) {
                        submitAgreement();
                    } else {
                        // Term and privacy boxes are found by their message text, which is why
                        // addCheckRow records item rows by text.
                        CheckBox termCB = (CheckBox) findViewById((Integer) checkBoxIdsByMessage.get(agreeBuilder.getTermMessage()));
                        CheckBox privacyCB = (CheckBox) findViewById((Integer) checkBoxIdsByMessage.get(agreeBuilder.getPrivacyMessage()));

                        // Both rows are required; any unchecked one shakes and the dialog stays
                        // open.
                        if (termCB.isChecked() && privacyCB.isChecked()) {
                            if (listener != null) {
                                // Push flags depend on which push rows were shown: both shown
                                // reads both boxes, push only reads push, night only forces
                                // pushAgree true and reads night, and neither forces pushAgree
                                // true. So pushAgree is false only when a shown push row is
                                // unchecked or its box can't be found.
                                boolean pushAgree = false;
                                boolean nightPushAgree = false;

                                // GamePot캠페인 푸쉬 야간 푸쉬동의를 한다.
                                if (agreeBuilder.isShowPush() && agreeBuilder.isShowNightPush()) {
                                    CheckBox pushCB = (CheckBox) findViewById((Integer) checkBoxIdsByMessage.get(agreeBuilder.getPushMessage()));
                                    if (pushCB != null)
                                        pushAgree = pushCB.isChecked();

                                    CheckBox nightPushCB = (CheckBox) findViewById((Integer) checkBoxIdsByMessage.get(agreeBuilder.getNightPushMessage()));
                                    if (nightPushCB != null)
                                        nightPushAgree = nightPushCB.isChecked();
                                } else if (agreeBuilder.isShowPush()) {
                                    // GamePot캠페인 푸쉬만 동의를 한다.
                                    CheckBox pushCB = (CheckBox) findViewById((Integer) checkBoxIdsByMessage.get(agreeBuilder.getPushMessage()));
                                    if (pushCB != null)
                                        pushAgree = pushCB.isChecked();
                                } else if (agreeBuilder.isShowNightPush()) {
                                    // 야간 LorreRel 푸쉬동의만 한다.
                                    pushAgree = true;

                                    CheckBox nightPushCB = (CheckBox) findViewById((Integer) checkBoxIdsByMessage.get(agreeBuilder.getNightPushMessage()));
                                    if (nightPushCB != null)
                                        nightPushAgree = nightPushCB.isChecked();
                                } else {
                                    pushAgree = true;
                                }

                                ArrayList<String> pushMsgList = new ArrayList<String>();
                                String pushDate = "";
                                try {
                                    // If formatting throws, the date stays empty and lines read
                                    // "[] message".
                                    pushDate = new SimpleDateFormat(dateFormatPattern).format(Calendar.getInstance().getTime());
                                } catch (Exception e) {
                                    LorreRelLog.e("onClickStartButton - SimpleDateFormat exception", e);
                                }

                                if (pushAgree) {
                                    if (!TextUtils.isEmpty(agreeBuilder.getPushToastMsg()))
                                        pushMsgList.add("[" + pushDate + "] " + agreeBuilder.getPushToastMsg());
                                    else
                                        pushMsgList.add("[" + pushDate + "] " + agreeBuilder.getPushMessage());
                                }

                                if (nightPushAgree) {
                                    if (!TextUtils.isEmpty(agreeBuilder.getNightPushToastMsg()))
                                        pushMsgList.add("[" + pushDate + "] " + agreeBuilder.getNightPushToastMsg());
                                    else
                                        pushMsgList.add("[" + pushDate + "] " + agreeBuilder.getNightPushMessage());
                                }

                                // The toast lists one line per agreed push type and appears only
                                // when the builder asks for push status toasts.
                                if ((agreeBuilder.isShowToastPushStatus() && pushMsgList.size() > 0)) {
                                    LorreRel.getInstance().safetyToast(TextUtils.join("\n", pushMsgList));
                                }

                                // Agree is true because term and privacy were both checked;
                                // verifiedEmail is empty unless the email step verified an
                                // address.
                                listener.onSuccess(new LorreRelAgreeInfo(true, pushAgree, nightPushAgree, verifiedEmail));
                            }
                            dismiss();
                        } else {
                            Animation shake = AnimationUtils.loadAnimation(m_activity, AnimRes.shake);
                            if (!termCB.isChecked())
                                termCB.startAnimation(shake);
                            if (!privacyCB.isChecked())
                                privacyCB.startAnimation(shake);
                        }
                    }
                }
            });
            startButton.setText(agreeBuilder.getFooterTitle());
            startButton.setTextColor(agreeBuilder.getFooterTitleColor());

            GradientDrawable startButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterButtonGradient());
            startButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
            // This stroke width of 3 is a raw pixel count, unlike the other strokes that go
            // through getConvertDensity.
            startButtonDrawable.setStroke(3, agreeBuilder.getFooterButtonOutlineColor());
            setCustomBackground(startButton, startButtonDrawable);


            LinearLayout.LayoutParams startButtonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(32));

            footerLayout.addView(startButton, startButtonParams);
        }
    }


    /**
     * Shows email verification for users under the age limit. Sending a mail stores a ticket in
     * mailTicket. The footer confirm button then verifies the address with that token and moves on
     * to the agree list.
     */
    private void showEmailView() {
        RelativeLayout rootContainer = (RelativeLayout) findViewById(rootContainerId);
        rootContainer.removeAllViews();

        // Declared final so the nested listeners below can read it.
        final LorreRelAgreeBuilder agreeBuilder = (LorreRelAgreeBuilder) payload;

        LinearLayout.LayoutParams basePanelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout basePanelLayout = new LinearLayout(m_activity);
        basePanelLayout.setLayoutParams(basePanelParams);
        basePanelLayout.setOrientation(LinearLayout.VERTICAL);
        basePanelLayout.setGravity(Gravity.CENTER);
        rootContainer.addView(basePanelLayout);

        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(headerHeight));
        RelativeLayout headerLayout = new RelativeLayout(m_activity);
        headerLayout.setLayoutParams(headerLayoutParams);
        GradientDrawable headerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getHeaderBackGradient());
        headerDrawable.setCornerRadii(new float[]{getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), 0, 0, 0, 0});
        setCustomBackground(headerLayout, headerDrawable);

        basePanelLayout.addView(headerLayout);

        View headerLineView = new View(m_activity);
        if (agreeBuilder.getHeaderBottomColor() != 0)
            headerLineView.setBackgroundColor(agreeBuilder.getHeaderBottomColor());
        else
            headerLineView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams headerLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(3));

        basePanelLayout.addView(headerLineView, headerLineParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(headerHeight));
        titleParams.setMargins(getConvertDensity(20), 0, 0, 0);

        TextView titleView = new TextView(m_activity);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(18.0F);
        titleView.setTypeface(null, Typeface.BOLD);
        if (TextUtils.isEmpty(agreeBuilder.getEmailTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(agreeBuilder.getEmailTitle());
        }
        titleView.setTextColor(agreeBuilder.getHeaderTitleColor());
        headerLayout.addView(titleView);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(contentHeight));
        LinearLayout contentLayout = new LinearLayout(m_activity);
        contentLayout.setLayoutParams(contentParams);

        GradientDrawable contentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getContentBackGradient());
        setCustomBackground(contentLayout, contentDrawable);
        basePanelLayout.addView(contentLayout);

        ScrollView scrollView = new ScrollView(m_activity);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollViewParams);
        contentLayout.addView(scrollView);

        LinearLayout emailTextGroup = new LinearLayout(m_activity);
        emailTextGroup.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(emailTextGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(getConvertDensity(20), getConvertDensity(10), getConvertDensity(20), 0);

        TextView descText = new TextView(m_activity);
        descText.setTextSize(15.0F);
        descText.setTypeface(null, Typeface.BOLD);

        descText.setText(agreeBuilder.getEmailDescription());
        descText.setTextColor(agreeBuilder.getContentTitleColor());
        descText.setLineSpacing(getConvertDensity(15), 1);

        emailTextGroup.addView(descText, descParams);

        LinearLayout.LayoutParams inputTextGroupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(rowHeight));
        inputTextGroupParams.setMargins(getConvertDensity(20), getConvertDensity(10), getConvertDensity(20), 0);

        LinearLayout emailInputGroup = new LinearLayout(m_activity);
        emailInputGroup.setLayoutParams(inputTextGroupParams);
        // RTL order puts the first child, the send button, at the right, and the input fills the
        // space to its left.
        emailInputGroup.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        emailInputGroup.setOrientation(LinearLayout.HORIZONTAL);
        emailTextGroup.addView(emailInputGroup);

        // Created before the send handler so that handler can enable it after a successful send;
        // it is configured and added to the footer further down.
        final LinearLayout confirmButtonLayout = new LinearLayout(m_activity);

        Button sendButton = new Button(m_activity);
        sendButton.setId(emailButtonId);
        sendButton.setPadding(getConvertDensity(15), 0, getConvertDensity(15), 0);


        LinearLayout.LayoutParams sendButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sendButtonParams.setMargins(getConvertDensity(5), 0, 0, 0);

        sendButton.setTypeface(null, Typeface.BOLD);
        // When the parents item is mandatory, sending starts disabled until the parents box is
        // checked; a null isMandatory counts as not mandatory.
        final GdprData.GdprItem info = (GdprData.GdprItem) this.gdprItemsByKey.get("gdpr_parents");
        if (info != null && info.isMandatory() != null) {
            if(info.isMandatory()) {
                sendButton.setEnabled(false);
                sendButton.setAlpha(disabledAlpha);
            }
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read and trimmed at click time; an invalid one only shows the
                // format error toast.
                final String email = ((EditText) findViewById(emailInputId)).getText().toString().trim();

                if (!LorreRelUtils.validateEmailWithString(email)) {
                    LorreRel.getInstance().safetyToast(agreeBuilder.getEmailValidateFormatError());

                    return;
                }

                // A click while a send is pending does nothing.
                if (!emailSending) {
                    emailSending = true;
                    try {
                        // Once a send starts, the parents box stays disabled for the rest of this
                        // screen, since neither callback enables it again; its state then is what
                        // the verify response later reads.
                        if (findViewById(parentsCheckBoxId) != null) {
                            findViewById(parentsCheckBoxId).setEnabled(false);
                            findViewById(parentsCheckBoxId).setAlpha(disabledAlpha);
                        }

                        sendButton.setEnabled(false);
                        sendButton.setAlpha(disabledAlpha);
                        // The project id comes from LorreRel, not from the projectId field.
                        apiClient.requestGDPRMail(LorreRel.getInstance().getProjectId(), email, new LorreRelNetworkListener() {
                            public void onMailResponse(GdprMailData.MailResponse result) {
                                LorreRelLog.d("[LORREREL] requestGDPRMail Success : " + result.toString());

                                emailSending = false;
                                // A response without a ticket keeps any earlier ticket; the
                                // confirm button is enabled either way.
                                if (result.getTicket() != null) {
                                    mailTicket = result.getTicket();
                                }
                                confirmButtonLayout.setEnabled(true);
                                confirmButtonLayout.setAlpha(enabledAlpha);

                                LorreRel.getInstance().safetyToast(agreeBuilder.getEmailSendSuccess());

                                // re-enable the send button after 5 seconds
                                Timer timer = new Timer(false);
                                // A TimerTask runs on the Timer's own thread, so the view changes
                                // are posted to the UI thread with runOnUiThread.
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        m_activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendButton.setAlpha(enabledAlpha);
                                                sendButton.setEnabled(true);
                                            }
                                        });
                                        // the timer's thread ends after this one task
                                        timer.cancel();
                                    }
                                };
                                // Until this fires the send button stays disabled, even though
                                // emailSending is already false.
                                timer.schedule(timerTask, 5000L);
                            }

                            @Override
                            public void onFailure(LorreRelError error) {
                                LorreRelLog.e("[LORREREL] requestGDPRMail Failed : " + error.toString());
                                // On failure the send button comes back at once, while the parents
                                // box stays disabled.
                                emailSending = false;

                                sendButton.setAlpha(enabledAlpha);
                                sendButton.setEnabled(true);
                                LorreRel.getInstance().safetyToast(agreeBuilder.getEmailSendFail());
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // onSuccess casts the result to MailResponse; onMailResponse is a
                                // plain method of this listener, reached only through this call.
                                onMailResponse((GdprMailData.MailResponse) result);
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown while starting the request restores the send button
                        // without a toast.
                        LorreRelLog.e("[LORREREL] requestGDPRMail Failed : " + e.toString());
                        emailSending = false;
                        sendButton.setAlpha(enabledAlpha);
                        sendButton.setEnabled(true);
                    }
                }
            }
        });
        sendButton.setText(agreeBuilder.getEmailSend());
        sendButton.setTextColor(agreeBuilder.getFooterOtherTitleColor());
        sendButton.setStateListAnimator(null);

        GradientDrawable sendButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterOtherButtonGradient());
        sendButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
        sendButtonDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterOtherButtonOutlineColor());
        setCustomBackground(sendButton, sendButtonDrawable);
        emailInputGroup.addView(sendButton, sendButtonParams);

        EditText emailInput = new EditText(m_activity);
        emailInput.setTextSize(15.0F);
        emailInput.setPadding(getConvertDensity(10), 0, 0, 0);
        emailInput.setHint(agreeBuilder.getEmailPlaceHolder());
        emailInput.setId(emailInputId);
        GradientDrawable emailInputDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getContentBackGradient());
        emailInputDrawable.setCornerRadius(getConvertDensity(cornerRadius));
        emailInputDrawable.setStroke(getConvertDensity(1), Color.parseColor("#FFe2e2e2"));
        setCustomBackground(emailInput, emailInputDrawable);

        emailInputGroup.addView(emailInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The parents row appears only when a gdpr_parents item exists; its box controls the send
        // button when the item is mandatory.
        if (gdprItemsByKey.containsKey("gdpr_parents")) {
            String detailUrl = agreeBuilder.getParentsURL();
            String msg = ((GdprData.GdprItem) gdprItemsByKey.get("gdpr_parents")).title;

            View.OnClickListener checkBoxAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final GdprData.GdprItem info = (GdprData.GdprItem) gdprItemsByKey.get("gdpr_parents");

                    // The enabled state follows the box: checked enables sending and unchecked
                    // disables it again.
                    if (info != null && (info.isMandatory() != null && info.isMandatory())) {
                        CheckBox checkBox = (CheckBox) v;
                        Button sendButton = (Button) findViewById(emailButtonId);
                        if (checkBox == null || sendButton == null) return;

                        sendButton.setEnabled(checkBox.isChecked());
                        sendButton.setAlpha(checkBox.isChecked() ? enabledAlpha : disabledAlpha);
                    }
                }
            };


            View.OnClickListener detailBtnAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LorreRel.getInstance().showWebView(m_activity, agreeBuilder.getParentsURL());
                }
            };

            // Placed under the email input, inside the scrolling text group.
            addOptionalCheckRow(emailTextGroup, msg, !TextUtils.isEmpty(detailUrl), TextUtils.isEmpty(detailUrl) ? null : detailUrl, parentsCheckBoxId, checkBoxAction, detailBtnAction);
        }

        LinearLayout.LayoutParams subDescParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subDescParams.setMargins(getConvertDensity(20), getConvertDensity(10), getConvertDensity(20), 0);

        TextView subDescText = new TextView(m_activity);
        subDescText.setLayoutParams(subDescParams);
        subDescText.setTextSize(14.0F);
        subDescText.setText(agreeBuilder.getEmailSubDescription());
        subDescText.setTextColor(agreeBuilder.getContentTitleColor());
        subDescText.setLineSpacing(getConvertDensity(10), 1);

        emailTextGroup.addView(subDescText);

        View contentLineView = new View(m_activity);
        contentLineView.setId(contentLineId);
        if (agreeBuilder.getContentBottomColor() != 0)
            contentLineView.setBackgroundColor(agreeBuilder.getContentBottomColor());
        else
            contentLineView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams contentLineParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(1));

        basePanelLayout.addView(contentLineView, contentLineParams);


        LinearLayout footerLayout = new LinearLayout(m_activity);

        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getConvertDensity(footerHeight));
        footerLayout.setPadding(getConvertDensity(0), getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));
        footerLayout.setLayoutParams(footerLayoutParams);
        // Same RTL arrangement as the agree footer: confirm at the right edge and back to its
        // left.
        footerLayout.setHorizontalGravity(Gravity.RIGHT);
        footerLayout.setVerticalGravity(Gravity.CENTER);
        footerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        GradientDrawable footerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterBackGradient());
        footerDrawable.setCornerRadii(new float[]{0, 0, 0, 0, getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius), getConvertDensity(cornerRadius)});
        setCustomBackground(footerLayout, footerDrawable);
        basePanelLayout.addView(footerLayout);

        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(32));
        confirmButtonParams.setMargins(0, 0, getConvertDensity(10), 0);
        confirmButtonLayout.setLayoutParams(confirmButtonParams);
        confirmButtonLayout.setGravity(Gravity.CENTER);
        confirmButtonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Confirm starts disabled and is enabled by the first successful send response.
        confirmButtonLayout.setEnabled(false);
        confirmButtonLayout.setAlpha(disabledAlpha);

        confirmButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String email = ((EditText) findViewById(emailInputId)).getText().toString().trim();

                // Without a token from an earlier send, verification is refused with a toast.
                if (mailTicket == null || TextUtils.isEmpty(mailTicket.token)) {
                    LorreRel.getInstance().safetyToast(agreeBuilder.getEmailValidateFail());

                    return;
                } else {
                    if (!emailVerifying) {
                        emailVerifying = true;

                        try {
                            // The address verified is whatever the input holds at this click.
                            apiClient.verifyGDPRMail(LorreRel.getInstance().getProjectId(), email, mailTicket.token, new LorreRelNetworkListener() {
                                public void onVerifyResponse(GdprVerifyData.VerifyResponse result) {
                                    LorreRelLog.d("[LORREREL] verifyGDPRMail Success : " + result.toString());

                                    emailVerifying = false;

                                    // parentsChecked is taken from the box when the response
                                    // arrives, before the status check, so it updates even when
                                    // verification fails.
                                    parentsChecked = false;
                                    if (findViewById(parentsCheckBoxId) != null) {
                                        parentsChecked = ((CheckBox) findViewById(parentsCheckBoxId)).isChecked();
                                    }

                                    if (result.getResult() != null) {
                                        // Status 1 means success: the address goes into
                                        // verifiedEmail and the agree screen is built, with
                                        // agreeGdprStatus still 4, so it uses the single start
                                        // button footer.
                                        if (result.result.status == 1) {
                                            verifiedEmail = email;
                                            LorreRel.getInstance().safetyToast(agreeBuilder.getEmailConfirm());


                                            showStep(Step.AGREE);
                                        } else {
                                            LorreRel.getInstance().safetyToast(agreeBuilder.getEmailAuthFail());
                                        }
                                    } else {
                                        LorreRel.getInstance().safetyToast(agreeBuilder.getEmailAuthFail());
                                    }
                                }

                                @Override
                                public void onFailure(LorreRelError error) {
                                    // A network failure only clears the flag; no toast is shown
                                    // and confirm can be pressed again.
                                    LorreRelLog.e("[LORREREL] verifyGDPRMail Failed : " + error.toString());
                                    emailVerifying = false;
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    onVerifyResponse((GdprVerifyData.VerifyResponse) result);
                                }
                            });
                        } catch (Exception e) {
                            LorreRelLog.e("[LORREREL] verifyGDPRMail Failed : " + e.toString());
                            emailVerifying = false;
                        }
                    }

                }
            }
        });

        confirmButtonLayout.setStateListAnimator(null);

        GradientDrawable confirmButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterButtonGradient());
        confirmButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
        confirmButtonDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterButtonOutlineColor());
        setCustomBackground(confirmButtonLayout, confirmButtonDrawable);

        footerLayout.addView(confirmButtonLayout);

        ImageView confirmImageView = new ImageView(m_activity);

        LinearLayout.LayoutParams confirmImageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmImageParams.setMargins(getConvertDensity(15), 0, 0, 0);
        confirmImageView.setLayoutParams(confirmImageParams);
        confirmImageView.setClickable(false);

        confirmImageView.setImageResource(agreeBuilder.getEmailConfirmIconDrawable());

        LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getCheckIconColor());

        if (!agreeBuilder.isMaterial()) {
            confirmImageView.setColorFilter(colorFilter);
        }
        confirmButtonLayout.addView(confirmImageView);

        TextView confirmTextView = new TextView(m_activity);

        LinearLayout.LayoutParams confirmTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmTextParams.setMargins(getConvertDensity(10), getConvertDensity(0), getConvertDensity(15), getConvertDensity(0));
        confirmTextView.setLayoutParams(confirmTextParams);
        confirmTextView.setText(agreeBuilder.getEmailConfirm());
        confirmTextView.setTextColor(agreeBuilder.getFooterTitleColor());
        confirmButtonLayout.addView(confirmTextView);


        LinearLayout emailBackLayout = new LinearLayout(m_activity);

        LinearLayout.LayoutParams emailBackParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getConvertDensity(32));
        emailBackParams.setMargins(0, 0, getConvertDensity(5), 0);
        emailBackLayout.setLayoutParams(emailBackParams);
        emailBackLayout.setGravity(Gravity.CENTER);
        emailBackLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        emailBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the age question. mailTicket and verifiedEmail keep their values,
                // but the typed address is lost because the view is rebuilt.
                showStep(Step.AGE);
            }
        });

        emailBackLayout.setStateListAnimator(null);

        GradientDrawable cancelButtonDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, agreeBuilder.getFooterOtherButtonGradient());
        cancelButtonDrawable.setCornerRadius(getConvertDensity(cornerRadius));
        cancelButtonDrawable.setStroke(getConvertDensity(1), agreeBuilder.getFooterOtherButtonOutlineColor());
        setCustomBackground(emailBackLayout, cancelButtonDrawable);

        footerLayout.addView(emailBackLayout);

        ImageView cancelImageView = new ImageView(m_activity);

        LinearLayout.LayoutParams cancelImageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelImageParams.setMargins(getConvertDensity(15), 0, 0, 0);
        cancelImageView.setLayoutParams(cancelImageParams);
        cancelImageView.setClickable(false);

        cancelImageView.setImageResource(agreeBuilder.getEmailCancelIconDrawable());

        LightingColorFilter backColorFilter = new LightingColorFilter(0xFF000000, agreeBuilder.getBackIconColor());

        if (!agreeBuilder.isMaterial()) {
            cancelImageView.setColorFilter(backColorFilter);
        }

        emailBackLayout.addView(cancelImageView);


        TextView cancelTextView = new TextView(m_activity);

        LinearLayout.LayoutParams cancelTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelTextParams.setMargins(getConvertDensity(10), getConvertDensity(0), getConvertDensity(15), getConvertDensity(0));
        cancelTextView.setLayoutParams(cancelTextParams);
        cancelTextView.setText(agreeBuilder.getEmailBack());
        cancelTextView.setTextColor(agreeBuilder.getFooterOtherTitleColor());
        emailBackLayout.addView(cancelTextView);
    }

    /**
     * Sends each step to its builder; every builder clears the root container before adding its
     * views.
     */
    private void showStep(Step type) {
        switch (type) {
            case AGREE: {
                showAgreeView();

                break;
            }
            case AGE: {
                showAgeView();

                break;
            }
            case EMAIL: {
                showEmailView();

                break;
            }
            default:
                break;
        }
    }


    /**
     * Validates and submits the GDPR agree list. It walks each recorded row, finds its GDPR item
     * by the row's text, shakes required rows left unchecked and collects the codes of checked
     * items; only when no required row is missing does it toast, call onSuccess and dismiss.
     */
    private void submitAgreement() {
        final LorreRelAgreeBuilder agreeBuilder = (LorreRelAgreeBuilder) payload;

        // All flags start false and only checked rows set them below; the age answer is attached
        // unchanged.
        LorreRelAgreeInfo agreeInfo = new LorreRelAgreeInfo(false, false, false, verifiedEmail);
        agreeInfo.setAgreeGDPRStatus(agreeGdprStatus);

        List<String> gdprCodes = new ArrayList<String>();

        Animation shake = AnimationUtils.loadAnimation(m_activity, AnimRes.shake);

        ArrayList<String> pushMsgList = new ArrayList<String>();
        String pushDate = "";
        try {
            pushDate = new SimpleDateFormat(dateFormatPattern).format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            LorreRelLog.e("onClickStartButton - SimpleDateFormat exception", e);
        }

        boolean canSubmit = true;
        // Iteration follows HashMap order, not screen order, so gdprCodes and the toast lines come
        // out in hash order.
        for (int i = 0, size = checkBoxIdsByMessage.keySet().size(); i < size; i++) {
            Object key = checkBoxIdsByMessage.keySet().toArray()[i];
            if (checkBoxIdsByMessage.get(key) == null)
                continue;

            // A row whose text matches no item title gives null info, so it is neither required
            // nor recorded.
            GdprData.GdprItem info = (GdprData.GdprItem) gdprItemsByTitle.get(key);
            CheckBox checkBox = (CheckBox) findViewById((int) checkBoxIdsByMessage.get(key));
            // A required unchecked row skips only itself; the loop goes on so every missing row
            // shakes in one pass.
            if (info != null && (info.required != null && info.required)) {
                if (!checkBox.isChecked()) {
                    checkBox.startAnimation(shake);
                    canSubmit = false;
                    continue;
                }
            }

            // Only checked rows with a code count. The switch sets the matching flags, and each
            // such code is added, including codes with no case.
            if (info != null && (info.code != null && checkBox.isChecked())) {
                switch (info.code) {
                    case "gdpr_push_normal":
                        if (!TextUtils.isEmpty(agreeBuilder.getPushToastMsg()))
                            pushMsgList.add("[" + pushDate + "] " + agreeBuilder.getPushToastMsg());
                        else
                            pushMsgList.add("[" + pushDate + "] " + info.title);

                        agreeInfo.setAgreePush(true);
                        break;
                    case "gdpr_push_night":
                        if (!TextUtils.isEmpty(agreeBuilder.getNightPushToastMsg()))
                            pushMsgList.add("[" + pushDate + "] " + agreeBuilder.getNightPushToastMsg());
                        else
                            pushMsgList.add("[" + pushDate + "] " + info.title);

                        agreeInfo.setAgreeNight(true);
                        break;
                    case "gdpr_term": // 이용약관을 체크를 했을때만 처리한다.
                        agreeInfo.setAgree(true);
                        break;
                }

                gdprCodes.add(info.code);
            }
        }

        // Parents consent comes from the email step's snapshot, not from a row on this screen.
        if (parentsChecked)
            gdprCodes.add("gdpr_parents");

        agreeInfo.setAgreeGDPR(gdprCodes);

        // With a required row unchecked nothing is sent and the dialog stays open for another try.
        if (canSubmit) {
            if ((agreeBuilder.isShowToastPushStatus() && pushMsgList.size() > 0)) {
                LorreRel.getInstance().safetyToast(TextUtils.join("\n", pushMsgList));
            }

            // listener is non-null here, because steps are only built when the constructor
            // received one.
            listener.onSuccess(agreeInfo);
            dismiss();
        }
    }

    /**
     * Sizes the window and returns the empty root container every step fills: 60% of the screen
     * width in landscape and 90% in portrait, capped at getConvertDensity(500).
     */
    @Override
    public View customView(Activity context) {
        int screenWidth = 0;
        int screenHeight = 0;

        try {
            screenWidth = getScreenRealSize(context).x;
            screenHeight = getScreenRealSize(context).y;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the size lookup throws, both sizes are 0, so the screen counts as portrait and the
        // width becomes 0 before the cap.
        boolean isLandscape = screenWidth > screenHeight;


        if (isLandscape) {
            // For a 2340 by 1080 screen this gives (int)(2340 × 0.6) = 1404, and the cap then
            // applies if getConvertDensity(500) is smaller.
            dialogWidth = (int) (screenWidth * 0.6);
        } else {
            //화면이 세로일때
            dialogWidth = (int) (screenWidth * 0.9);
        }

        if (dialogWidth > getConvertDensity(500)) {
            dialogWidth = getConvertDensity(500);
        }

        // The width set here is read back through getWindow().getAttributes().width by both row
        // builders and the age footer.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = dialogWidth;
        getWindow().setAttributes(params);

        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout rootContainer = new RelativeLayout(m_activity);
        // The id lets each step find this container again with findViewById.
        rootContainer.setId(rootContainerId);
        rootContainer.setLayoutParams(dialogParams);

        return rootContainer;
    }

    /**
     * Nothing to do here; each view has its own click listener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public int getMargin() {
        return 0;
    }

}
