/*
 * Mutable holder of three texts; each setter replaces its text with no check for null.
 */
package io.lorrerel.common;

/**
 * Texts of the dialog shown when the server reports the account as void (code 408): title,
 * message and the close button. Hand one to LorreRel.setVoidBuilder to replace the defaults.
 */
public class LorreRelVoidBuilder {
    /**
     * Empty defaults mean a text that was never set is an empty string, not null.
     */
    private String title = "";
    private String message = "";
    private String closeText = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCloseText() {
        return closeText;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }
}
