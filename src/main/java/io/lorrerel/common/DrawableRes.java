/*
 * Exposes the SDK's drawables as non-final static ints: checkbox states in plain and material
 * form, the login title logo and the agreement dialog icons. The fields are writable, so assigning
 * another id swaps the image for any code that reads the field afterwards.
 */
package io.lorrerel.common;

import io.lorrerel.R;

/**
 * Drawable resource ids held as plain ints, in the form of LorreRelResources.
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    public static int checked = R.drawable.checked;
    public static int unchecked = R.drawable.unchecked;
    public static int materialChecked = R.drawable.material_checked;
    public static int materialUnchecked = R.drawable.material_unchecked;
    public static int login_title_logo = R.drawable.login_title_logo;

    public static int agreeHeaderIcon = R.drawable.agree_header_icon;
    public static int agreeContentIcon = R.drawable.agree_content_icon;
    public static int agreeConfirmIcon = R.drawable.agree_confirm_icon;
    public static int agreeBackIcon = R.drawable.agree_back_icon;
}
