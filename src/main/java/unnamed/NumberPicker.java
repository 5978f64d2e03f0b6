package unnamed;

import javax.microedition.lcdui.Graphics;

final class NumberPicker extends
        FocusableItem {
    /**
     * Keys go to subComponent first. Keys 2 and 5 then step selectedIndex down or up and notify
     * the listener on every step, so listener must not be null.
     */
    protected final void handleKeyPress() {
        if (subComponent != null) {
            subComponent.processKeys();
        }
        int key = KeyState.currentKey;
        // When useHeldKey is set, the held key is read instead of the current key.
        if (useHeldKey) {
            key = KeyState.heldKey;
        }
        if (key == 2 || key == 5) {
            if (key == 2) {
                selectedIndex--;
            } else {
                selectedIndex++;
            }
            updateSelection();

            listener.onItemSelected(this, selectedIndex);
        }
    }

    public final void paintContent(Graphics graphics) {
        graphics.setColor(12105912);
        // The background is filled before the inherited paint draws over it.
        graphics.fillRect(areaLeft, areaTop, areaWidth, areaHeight);

        super.paintContent(graphics);
    }
}
