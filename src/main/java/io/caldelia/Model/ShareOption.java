/*
 * Share menu entry pairing a display label with a type code, which is meant to be one of the four
 * SHARE_OPTION constants numbered 0 to 3.
 */
package io.caldelia.Model;

public class ShareOption {

    public static final int SHARE_OPTION_RATE = 0;
    public static final int SHARE_OPTION_FB = 1;
    public static final int SHARE_OPTION_TW = 2;
    public static final int SHARE_OPTION_IG = 3;

    public int shareOptionType;
    public String label;

    public ShareOption(int shareOptionType, String label) {

        this.shareOptionType = shareOptionType;
        this.label = label;
    }
}
