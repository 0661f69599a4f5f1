/*
 * Builds and runs a full-screen popup with one login button per drawable channel type, and reports
 * the outcome to a LorreRelAppStatusChannelLoginDialogListener. customView filters the builder's
 * channel list through PALETTE, sizes the window to the display, and stacks an optional logo over
 * a scrollable column of buttons whose height is capped to fit the screen. A button click passes
 * its channel, kept in the view's tag, to LorreRelChannel's login. Cancel and failure only show
 * toasts and keep the popup open; the other outcomes go to the listener and close it, as do the
 * close icon and the back key.
 */
package io.lorrerel.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import io.lorrerel.common.BaseAgreeDialog;
import io.lorrerel.common.DrawableRes;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelUtils;
import io.lorrerel.common.StringRes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelChannelLoginDialog extends BaseAgreeDialog {

    /**
     * These sizes are in dp and pass through getConvertDensity before use, except TEXT_NORMAL,
     * which is applied as sp.
     */
    private static final int EXIT_WIDTH = 60;
    private static final int BUTTON_HEIGHT = 40;
    private static final int BUTTON_BETWEEN = 10;
    private static final int TEXT_NORMAL = 16;
    private static final int POPUP_WIDTH = 300;

    private static final int ROUND_RADIUS = 5;
    private static final int BI_WIDTH = 25;
    private static final int BI_LEFT_PADDING = 10;

    private static final int TITLE_IMG_HEIGHT = 50;
    private static final int TITLE_IMG_BOTTOM = 20;

    /**
     * Each button's id is ID_LOGIN_LIST_BASE plus its channel ordinal, and its image's id is
     * ID_LOGIN_BI_BASE plus the ordinal; for example, ordinal 3 gives 1003 and 2003. The image id
     * anchors the title's RIGHT_OF rule.
     */
    private static final int ID_LOGIN = 102;
    private static final int ID_TITLE_IMG = 103;
    private static final int ID_LOGIN_LIST_BASE = 1000;
    private static final int ID_LOGIN_BI_BASE = 2000;
    /**
     * Reassigned by every constructor call, so Close always dismisses the most recently created
     * dialog, not necessarily the one it is called on.
     */
    @SuppressLint("StaticFieldLeak")
    private static LorreRelChannelLoginDialog mInstance;
    /**
     * May be null; every call on it is null-checked first.
     */
    private LorreRelAppStatusChannelLoginDialogListener mListener;

    public LorreRelChannelLoginDialog(Activity context, LorreRelChannelLoginBuilder payload, LorreRelAppStatusChannelLoginDialogListener listener) {
        super(context, payload);
        getWindow().setDimAmount(0.3f);
        mInstance = this;
        this.mListener = listener;
    }

    /**
     * Posts the dismiss to the UI thread, so login callbacks can call it from whatever thread they
     * run on.
     */
    public void Close(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstance.dismiss();
            }
        });
    }

    //현재는 사용하지 않음
    @Override
    public void onClick(View v) {

    }

    @Override
    public View customView(Activity activity) {
        // payload comes from the base class and must be a LorreRelChannelLoginBuilder, or this
        // cast throws ClassCastException.
        LorreRelChannelLoginBuilder payload = (LorreRelChannelLoginBuilder) this.payload;
        ArrayList<LorreRelChannelType> validChannel = new ArrayList<>();
            ArrayList<LorreRelChannelType> loginList = payload.getChannelList();
            if(loginList != null) {
                // Types without a PALETTE case are dropped here, so they add neither a button nor
                // height below; a null list leaves validChannel empty.
                for(int idx = 0;idx < loginList.size();idx++) {
                    LorreRelChannelType channel = loginList.get(idx);
                    if(new LorreRelChannelLoginBuilder.PALETTE().getPalette(channel) != null)
                        validChannel.add(channel);
                }
            }



        // Display.getSize yields the display size in pixels. The window is stretched to it so the
        // popup can be centred on the whole screen.
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        int nWidth = size.x;
        int nHeight = size.y;

        this.getWindow().setLayout(nWidth, nHeight);


        // The popup is 300 dp wide and centred.
        int popupWidth = getConvertDensity(POPUP_WIDTH);
        //root
        RelativeLayout.LayoutParams  rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout root = new RelativeLayout(m_activity);
        root.setLayoutParams(rootParam);

        // The 300 dp column takes the full height; only the content inside it wraps and is
        // centred.
        RelativeLayout.LayoutParams  popupParam = new RelativeLayout.LayoutParams(popupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        popupParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout popup = new RelativeLayout(m_activity);
        popup.setLayoutParams(popupParam);
        root.addView(popup);

        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout content = new RelativeLayout(m_activity);
        content.setLayoutParams(contentParam);
        popup.addView(content);

        // The close area is a 60 dp square in the root's top-right corner, outside the column, and
        // holds a 50 dp icon centred within it.
        int exitSize = getConvertDensity(EXIT_WIDTH);
        RelativeLayout.LayoutParams exitParam = new RelativeLayout.LayoutParams(exitSize, exitSize);
        exitParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        exitParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout exit = new RelativeLayout(m_activity);
        exit.setLayoutParams(exitParam);
        // Calls onExit before Close, so the listener hears of the exit before the dismiss is
        // posted.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) mListener.onExit();
                Close();
            }
        });
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(getConvertDensity(TITLE_IMG_HEIGHT), getConvertDensity(TITLE_IMG_HEIGHT));
        imgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView img = new ImageView(m_activity);
        img.setLayoutParams(imgParam);
        img.setImageResource(LorreRelResources.drawable.exit);
        exit.addView(img);
        root.addView(exit);

        LinearLayout.LayoutParams loginParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout loginLayout = new LinearLayout(m_activity);
        loginLayout.setLayoutParams(loginParam);
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(loginLayout);

        // The title image is always added but starts GONE, so it takes no space unless showLogo is
        // set; its 20 dp bottom margin counts only when it is visible.
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(TITLE_IMG_HEIGHT));
        ImageView titleImg = new ImageView(m_activity);
        titleImg.setId(ID_TITLE_IMG);
        titleImg.setClickable(false);
        titleImg.setVisibility(View.GONE);
        titleParam.setMargins(0, 0, 0, getConvertDensity(TITLE_IMG_BOTTOM));
        if(payload.isShowLogo()){
            titleImg.setImageResource(DrawableRes.login_title_logo);
            titleImg.setVisibility(View.VISIBLE);
        }
        loginLayout.addView(titleImg, titleParam);

        // The list height in dp is n buttons plus n-1 gaps plus 3; for example, 3 channels give
        // 3*40 + 2*10 + 3 = 143 dp. It is then capped at the screen height less 85 dp, and the
        // ScrollView scrolls whatever exceeds the cap.
        int layoutHeight = getConvertDensity((validChannel.size() * BUTTON_HEIGHT) + ((validChannel.size()-1) * BUTTON_BETWEEN) + 3);
        if(titleImg.getVisibility() != View.VISIBLE){
            if(layoutHeight > nHeight - getConvertDensity(85))
                layoutHeight = nHeight - getConvertDensity(85);
        }else{
            // With the logo shown, its 50 dp image and 20 dp margin come off the screen height
            // before the same cap is applied; nHeight is not read after this.
            nHeight = nHeight - getConvertDensity(TITLE_IMG_HEIGHT + TITLE_IMG_BOTTOM);
            if(layoutHeight > nHeight - getConvertDensity(85))
                layoutHeight = nHeight - getConvertDensity(85);
        }

        RelativeLayout.LayoutParams loginListParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);

        RelativeLayout loginListlayout = new RelativeLayout(m_activity);
        loginListlayout.setLayoutParams(loginListParam);

        loginLayout.addView(loginListlayout);

        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ScrollView scroll = new ScrollView(m_activity);
        scroll.setLayoutParams(scrollParam);
        loginListlayout.addView(scroll);

        LinearLayout list = new LinearLayout(m_activity);
        list.setId(ID_LOGIN);
        list.setOrientation(LinearLayout.VERTICAL);
        // Each button is followed by a BUTTON_BETWEEN spacer. If building a button throws, for
        // example when getLoginButton returns null and addView rejects it, the error is logged and
        // that channel is skipped without a spacer.
        for(int idx = 0;idx < validChannel.size();idx++){
            try{
                LorreRelChannelType channel = validChannel.get(idx);

                View loginButton = getLoginButton(channel);
                list.addView(loginButton);

                Space space = new Space(m_activity);
                space.setMinimumHeight(getConvertDensity(BUTTON_BETWEEN));
                list.addView(space);
            }catch (Exception err){
                LorreRelLog.e("LorreRelChannelLoginDialog - setBuilder", err);
            }
        }

        // Drops the spacer after the last button, so the gaps match the n-1 counted in
        // layoutHeight.
        if(list.getChildCount() > 0) {
            View lastChild = list.getChildAt(list.getChildCount() - 1);
            if(lastChild instanceof Space) list.removeView(lastChild);
        }

        LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scroll.addView(list, listParam);
        return root;
    }

    /**
     * Builds one rounded button with the channel's image on the left and a bold, centred title to
     * its right, both styled from the channel's PALETTE. Returns null when the dialog can already
     * find a view with this channel's button id.
     */
    private View getLoginButton(LorreRelChannelType channel){
        if(findViewById(ID_LOGIN_LIST_BASE + channel.ordinal()) != null) return null;

        // Not null-checked, because callers pass only types that produced a palette in customView.
        LorreRelChannelLoginBuilder.PALETTE palette = new LorreRelChannelLoginBuilder.PALETTE().getPalette(channel);
        final int biID = ID_LOGIN_BI_BASE + channel.ordinal();

        RelativeLayout btnLayout = new RelativeLayout(m_activity);
        btnLayout.setId(ID_LOGIN_LIST_BASE + channel.ordinal());
        // The channel is stored in the tag and read back from the clicked view in the click
        // handler.
        btnLayout.setTag(channel);

        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getConvertDensity(BUTTON_HEIGHT));
        btnLayout.setLayoutParams(btnParam);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LorreRelChannelType channel = (LorreRelChannelType) v.getTag();
                LorreRelChannel.getInstance().login(m_activity, channel, new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {
                    @Override
                    public void onCancel() {
                        // The toast is posted to the UI thread, and the dialog stays open so
                        // another channel can be tried.
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LorreRel.getInstance().safetyToast(LorreRelUtils.getStringByRes(StringRes.login_canceled));
                            }
                        });
                    }

                    @Override
                    public void onFailure(LorreRelError err) {
                        try {
                            // Like cancel, a failure leaves the dialog open. The outer catch
                            // covers only the posting of the runnable, not errors raised inside
                            // run.
                            m_activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For code 409 the message holds a JSON body, and its
                                    // "message" field is shown. Nothing is shown while the
                                    // withdraw popup is up, when that field is missing or
                                    // empty, or when the body is not JSON.
                                    if(err.getCode() == 409){
                                        // the error message is a JSON body
                                        JSONObject errJson;
                                        try {
                                            errJson = new JSONObject(err.getMessage());
                                        } catch (JSONException e) {
                                            LorreRelLog.e("LorreRelChannelLoginDialog", e);
                                            return;
                                        }

                                        String msg = errJson.optString("message", null);

                                        // toast only when the withdraw popup is not shown
                                        if(!LorreRel.getInstance().getShowWithDrawPopup()) {
                                            if (msg != null && !msg.isEmpty()) {
                                                LorreRel.getInstance().safetyToast(msg);
                                            }
                                        }
                                    }else{
                                        // For every code other than 409, the raw message text is
                                        // shown.
                                        LorreRel.getInstance().safetyToast(err.getMessage());
                                    }
                                }
                            });
                        }catch (Exception e){
                            LorreRelLog.e("LorreRelChannelLoginDialog", e);
                        }
                    }

                    @Override
                    public void onGameServiceConflict(LorreRelUserInfo userInfo) {
                        // This and the three outcomes below each call the listener first and then
                        // Close, so the listener runs while the dialog is still showing.
                        if(mListener != null) mListener.onGameServiceConflict(userInfo);
                        Close();
                    }

                    @Override
                    public void onMainternance(LorreRelAppStatus appStatus) {
                        if(mListener != null) mListener.onMainternance(appStatus);
                        Close();
                    }

                    @Override
                    public void onNeedUpdate(LorreRelAppStatus appStatus) {
                        if(mListener != null) mListener.onNeedUpdate(appStatus);
                        Close();
                    }

                    @Override
                    public void onSuccess(LorreRelUserInfo userInfo) {
                        if(mListener != null) mListener.onSuccess(userInfo);
                        Close();
                    }
                });
            }
        });

        // Both gradient stops use the same colour, giving a flat fill, and all eight radii (x and
        // y for each corner) are ROUND_RADIUS.
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {palette.bgColor, palette.bgColor});
        bg.setCornerRadii(new float[] {getConvertDensity(ROUND_RADIUS), getConvertDensity(ROUND_RADIUS), getConvertDensity(ROUND_RADIUS), getConvertDensity(ROUND_RADIUS),
                getConvertDensity(ROUND_RADIUS), getConvertDensity(ROUND_RADIUS), getConvertDensity(ROUND_RADIUS), getConvertDensity(ROUND_RADIUS)});
        setCustomBackground(btnLayout, bg);

        //BI
        RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(getConvertDensity(BI_WIDTH), RelativeLayout.LayoutParams.MATCH_PARENT);
        ImageView imgView = new ImageView(m_activity);
        imgView.setId(biID);
        imgView.setImageResource(palette.resId);
        imgView.setClickable(false);
        img.setMargins(getConvertDensity(BI_LEFT_PADDING), 0, 0, 0);
        btnLayout.addView(imgView , img);

        //LableText
        RelativeLayout.LayoutParams title = new RelativeLayout.LayoutParams(getConvertDensity(POPUP_WIDTH) - getConvertDensity(BI_WIDTH) - getConvertDensity(BI_LEFT_PADDING), RelativeLayout.LayoutParams.MATCH_PARENT);
        title.addRule(RelativeLayout.RIGHT_OF, biID);
        TextView titleView = new TextView(m_activity);
        titleView.setText(palette.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_NORMAL);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(palette.textColor);
        titleView.setTypeface(null, Typeface.BOLD);
        btnLayout.addView(titleView, title);
        return btnLayout;
    }

    @Override
    public int getMargin() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;

        switch (keyCode) {

            // Back acts like the close icon: onExit, then Close. The key is reported as handled
            // and the base class's back handling is not called.
            case KeyEvent.KEYCODE_BACK:
                {
                    if(mListener != null) mListener.onExit();
                    Close();
                    break;
                }
            default:
                // Every other key keeps the base behaviour and its handled result.
                isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
