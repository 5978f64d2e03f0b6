package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A panel that paints a fixed background colour under its content.
 */
final class TintedPanel extends RankItem {
    TintedPanel(int top, int width) {
        super(top, width);
    }

    public final void paint(Graphics graphics) {
        // The background is filled before super.paint so that the content draws on top of it.
        fillBackground(graphics, 15527148);
        super.paint(graphics);
    }
}
