/*
 * The field is not final, so the layout id can be reassigned at run time.
 */
package io.lorrerel.common;

import io.lorrerel.R;

/**
 * Layout resource ids held as plain ints, in the form of LorreRelResources.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static int stagePay = R.layout.lorrerel_stage_pay;
}
