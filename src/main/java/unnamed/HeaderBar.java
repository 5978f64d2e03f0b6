package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A full-width bar that draws its label at a fixed x position, which is held in labelX.
 */
final class HeaderBar extends TextItem {
    private BaseScreen owner;
    private final int labelX;

    HeaderBar(BaseScreen screen, String label, int textX) {
        super(3749173, label);
        owner = screen;
        labelX = textX;
    }

    public final void paint(Graphics graphics) {
        paintContent(graphics);
    }

    public final void paintContent(Graphics graphics) {
        graphics.setColor(12105912);
        // The fill spans the owner's full screen width, not the item's own width.
        graphics.fillRect(0, y, owner.screenWidth, height);
        graphics.setColor(3749173);
        // The text is centred vertically with (height - fontHeight) >> 1, e.g. (25 - 16) >> 1 = 4.
        graphics.drawString(text, labelX,
                y
                        + (height - graphics.getFont().getHeight() >> 1),
                Graphics.TOP | Graphics.LEFT);
    }
}
