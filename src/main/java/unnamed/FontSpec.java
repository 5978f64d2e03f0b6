package unnamed;

import javax.microedition.lcdui.Image;

/** The icons of the community lists: the row icon and the unread mark. */
public final class FontSpec {
    public static Image rowIcon = StoreUtil.loadImage("/community/icon.png");
    public static Image rankIcon = rowIcon;
    public static Image unreadMark = StoreUtil.loadImage("/community/unread.png");
}
