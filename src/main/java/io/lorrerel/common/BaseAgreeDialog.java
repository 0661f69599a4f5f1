/*
 * Sets up the window in its constructor, then calls the subclass's customView to build the
 * content, so the layout is built during construction. getConvertDensity and getScreenRealSize
 * help size that view in pixels, and clicks come in through View.OnClickListener.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

/**
 * Base of the SDK's code-built dialogs: no title, a transparent window background and the view
 * that the subclass builds in customView as the content. The payload is the subclass's builder.
 */
public abstract class BaseAgreeDialog extends Dialog implements View.OnClickListener {
    protected Activity m_activity;
    protected Object payload;

    /**
     * Keeps the activity and payload before customView runs, so the subclass can read both there.
     */
    public BaseAgreeDialog(Activity activity, Object payload) {
        // m_activity and payload are set before customView runs. The subclass's own fields are not
        // yet initialised at that point, so customView may rely only on these two fields and its
        // argument.
        super(activity);
        this.m_activity = activity;
        this.payload = payload;

        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(customView(activity));
    }

    public abstract View customView(Activity activity);

    public abstract int getMargin();

    /**
     * Converts dp to pixels with the activity's display density.
     */
    public int getConvertDensity(int dp) {
        // For example, 16 dp at density 2.0 gives 32 px, and 15 dp at 1.5 gives 22.5, rounded to
        // 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m_activity.getResources().getDisplayMetrics()));
    }

    public void setCustomBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The display's full size in pixels, system bars included.
     */
    public Point getScreenRealSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
