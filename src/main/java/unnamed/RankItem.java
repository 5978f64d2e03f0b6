/*
 * One list row: an icon on the left and a RowLayout to its right, both vertically centred, with
 * the row height set by the taller of the two plus padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RankItem extends TextItem {
    private Image icon;
    private int padding;
    private int leftMargin;
    private int rightMargin;
    public RowLayout content;
    public int gap;
    public boolean highlighted;

    public RankItem() {
        leftMargin = 9;
        gap = 9;
        rightMargin = 4;
        padding = 3;
    }

    public RankItem(int top, int width) {
        leftMargin = 9;
        gap = 9;
        rightMargin = 4;
        padding = 3;
        y = top;
        this.width = width;
    }

    public final void setIcon(Image image) {
        icon = image;
        updateHeight();
    }

    public final void setContent(RowLayout layout) {
        content = layout;
        updateHeight();
        // Uses icon.getWidth(), so setIcon must come before setContent. Example: an icon 24 wide
        // with margin 9 and gap 9 puts the content at x 42.
        int offset = leftMargin + icon.getWidth() + gap;
        layout.setRowHeight(height);
        // Vertically centres the text. For example, height 30 and text height 16 gives y + 7.
        layout.setBounds(offset, y + (height - content.textHeight >> 1), width - offset - rightMargin, height);
    }

    /**
     * Height is the taller of content.minHeight and the icon height, plus padding on both sides:
     * content 18 and icon 24 give 24 + 3 + 3 = 30. A missing part counts as 0.
     */
    private void updateHeight() {
        int contentHeight = 0;
        int iconHeight = 0;
        if (content != null)
            contentHeight = content.minHeight;
        if (icon != null)
            iconHeight = icon.getHeight();
        if (contentHeight > iconHeight)
            height = contentHeight + padding + padding;
        else
            height = iconHeight + padding + padding;
    }

    /**
     * When highlighted, a grey box extends 2 pixels beyond the icon on every side.
     */
    public void paint(Graphics g) {
        if (highlighted)
            StoreUtil.fillBox(g, 0x989898, leftMargin - 2, y
                    + (height - icon.getHeight() >> 1) - 2,
                    icon.getWidth() + 4, icon.getHeight() + 4);
        super.paint(g);
        g.drawImage(icon, leftMargin, y + (height - icon.getHeight() >> 1), 0);
        // Recomputed on every paint so the content follows any change to y.
        content.offsetY = y + (height - content.textHeight >> 1);
        content.paint(g);
    }
}
