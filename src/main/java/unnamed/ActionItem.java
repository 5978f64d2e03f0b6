/*
 * A list row showing one RowLayout: setContent sizes the row from it, and paint centres the
 * layout's text vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A list row without an icon: its RowLayout alone. */
public class ActionItem extends TextItem {
    public RowLayout content;

    public void setContent(RowLayout layout) {
        content = layout;
        height = layout.minHeight + 6;
        layout.setRowHeight(height);
        layout.setBounds(9, y + 3, width - 13, height);
    }

    public void paint(Graphics g) {
        // The shift binds after the minus, so this halves the row's spare height (height less
        // textHeight).
        content.offsetY = y + (height - content.textHeight >> 1);
        content.paint(g);
    }
}
