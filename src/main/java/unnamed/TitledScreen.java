package unnamed;

import javax.microedition.lcdui.Graphics;

final class TitledScreen extends BaseScreen {

    public final void paint(Graphics g) {
        paintFrame(g);

        int bottom = screenHeight;
        int barHeight = 25;

        int barTop = bottom - barHeight;
        g.setColor(16777215);
        // The title ends 9 pixels from the right edge and is centred in the 25-pixel bottom bar.
        g.drawString(titles[titleIndex], screenWidth - 9, barTop + (barHeight - g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
    }

    public final void handleKeyInput() {
        // Key 98 goes back and is not passed on to the base handling.
        if (KeyState.currentKey == 98) {
            AppState.goBack();
        } else {
            super.handleKeyInput();
        }
    }
}
