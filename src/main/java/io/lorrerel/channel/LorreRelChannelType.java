/*
 * Declaration order sets the ordinals that make the request codes 10000 to 10007, so reordering
 * changes them.
 */
package io.lorrerel.channel;

/**
 * The sign-in channels. OAUTH is the web login of LorreRelOAuth; the login picker has no palette
 * for it and leaves it out.
 */
public enum LorreRelChannelType {
    APPLE,
    GOOGLE,
    GUEST,
    LINE,
    FACEBOOK,
    TWITTER,
    NAVER,
    OAUTH
}
