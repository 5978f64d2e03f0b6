/*
 * Two system fonts, medium and small, created once when the class loads and shared as static
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** The fonts of the community screens. */
public final class Theme {
    public static Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font secondaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
