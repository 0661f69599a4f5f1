/*
 * Resolves the three texts once, in the constructor, through the context-free getStringByRes; a
 * builder made earlier keeps its texts.
 */
package io.lorrerel.common;

/**
 * The void dialog's texts from the string resources; used when the app has set no builder.
 */
public class DefaultVoidBuilder extends LorreRelVoidBuilder {
    public DefaultVoidBuilder() {
        setTitle(LorreRelUtils.getStringByRes(StringRes.void_title));
        setMessage(LorreRelUtils.getStringByRes(StringRes.void_message));
        setCloseText(LorreRelUtils.getStringByRes(StringRes.void_close));
    }
}
