package net.evdenex.imui.msglist.messages;

import unnamed.MessageStyle;

/**
 * The message list's shared state that every row reads when it is bound: whether rows are hidden
 * and whether the list is in select mode, where each row shows a checkbox.
 */
public class MsgListAdapter {

    /** A row that takes its look (sizes, colours, bubbles) from the list's style. */
    public interface StyleListener {
        void applyStyle(MessageStyle style);
    }

    /** Collapses the message rows. */
    public boolean itemHidden;
    /** Collapses only the webpage rows. */
    public boolean webpageHidden;
    public boolean selectMode;

    public boolean isItemHidden() {
        return itemHidden;
    }

    /** The event, hypertext and location rows ask under this name. */
    public boolean isHidden() {
        return itemHidden;
    }

    public boolean isWebpageHidden() {
        return webpageHidden;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** The hypertext and location rows ask under this name. */
    public boolean isEditMode() {
        return selectMode;
    }
}
