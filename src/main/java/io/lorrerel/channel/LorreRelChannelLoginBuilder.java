/*
 * Holds the settings for the channel login popup: which channel types to offer and whether a logo
 * sits above the buttons. The nested PALETTE maps one channel type to the title, background
 * colour, text colour and image id used to draw its button. The dialog also treats a null palette
 * as a sign that a type cannot be drawn, and drops that type.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelUtils;
import io.lorrerel.common.StringRes;

import java.util.ArrayList;

public class LorreRelChannelLoginBuilder {
    private ArrayList<LorreRelChannelType> channelList;
    /**
     * Defaults to false, so the logo image stays hidden unless setShowLogo(true) is called before
     * the dialog builds its view.
     */
    private boolean showLogo = false;

    /**
     * The list is stored as given and not copied, so later changes by the caller are seen by the
     * dialog. Null is accepted, and the dialog then builds no buttons.
     */
    public LorreRelChannelLoginBuilder(ArrayList<LorreRelChannelType> channelList){
        this.channelList = channelList;
    }

    public ArrayList<LorreRelChannelType> getChannelList() {
        return channelList;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    /**
     * Returns this so calls can be chained; setShowLogo returns void and cannot be chained.
     */
    public LorreRelChannelLoginBuilder setChannelList(ArrayList<LorreRelChannelType> list){
        this.channelList = list;
        return this;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    @Override
    public String toString() {
        return "LorreRelChannelLoginBuilder" +
                "{" + "channelList=" + channelList + ", showLogo=" + showLogo +'}';
    }

    /**
     * Mutable holder filled in by getPalette. The dialog makes a fresh instance for each lookup,
     * so buttons never share one.
     */
    public static class PALETTE {
        public String title = "";
        public int bgColor = 0;
        public int textColor = 0;
        public int resId = 0;

        /**
         * Overwrites all four fields for the given type and returns this same object. Colours are
         * ARGB ints with full alpha; five cases use a white background with black text and two use
         * a coloured background with white text. A null type makes the switch throw
         * NullPointerException.
         */
        public PALETTE getPalette(LorreRelChannelType type) {
            switch(type) {
                case APPLE:
                    this.title = LorreRelUtils.getStringByRes(StringRes.apple_login);
                    this.bgColor = 0xffffffff;
                    this.textColor = 0xff000000;
                    this.resId = LorreRelResources.drawable.logo_apple;
                    return this;
                case GOOGLE:
                    this.title = LorreRelUtils.getStringByRes(StringRes.google_login);
                    this.bgColor = 0xffffffff;
                    this.textColor = 0xff000000;
                    this.resId = LorreRelResources.drawable.logo_google;
                    return this;
                case GUEST:
                    this.title = LorreRelUtils.getStringByRes(StringRes.guest_login);
                    this.bgColor = 0xffffffff;
                    this.textColor = 0xff000000;
                    this.resId = LorreRelResources.drawable.logo_guest;
                    return this;
                case LINE:
                    this.title = LorreRelUtils.getStringByRes(StringRes.line_login);
                    this.bgColor = 0xff00c300;
                    this.textColor = 0xffffffff;
                    this.resId = LorreRelResources.drawable.logo_line;
                    return this;
                case FACEBOOK:
                    this.title = LorreRelUtils.getStringByRes(StringRes.facebook_login);
                    this.bgColor = 0xff1877f2;
                    this.textColor = 0xffffffff;
                    this.resId = LorreRelResources.drawable.logo_facebook;
                    return this;
                case TWITTER:
                    this.title = LorreRelUtils.getStringByRes(StringRes.twitter_login);
                    this.bgColor = 0xffffffff;
                    this.textColor = 0xff000000;
                    this.resId = LorreRelResources.drawable.logo_twitter;
                    return this;
                case NAVER:
                    this.title = LorreRelUtils.getStringByRes(StringRes.naver_login);
                    this.bgColor = 0xffffffff;
                    this.textColor = 0xff000000;
                    this.resId = LorreRelResources.drawable.logo_naver;
                    return this;
            }
            // Reached for any enum value without a case above, with the fields left at their empty
            // defaults; callers read null as "no button for this type".
            return null;
        }
    }
}
