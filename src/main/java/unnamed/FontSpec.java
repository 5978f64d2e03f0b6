package unnamed;

import javax.microedition.lcdui.Image;

/** The icons of the community lists: the row icon and the unread mark. */
public final class FontSpec {
    public static Image listItem = StoreUtil.loadImage("/community/icon.png");
    public static Image rankIcon = listItem;
    public static Image divider = StoreUtil.loadImage("/community/unread.png");
}
