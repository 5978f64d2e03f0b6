/*
 * A community-canvas screen: the constructor takes the canvas size and keeps a 25 px soft-key bar
 * out of the content height. paintFrame clears to white, paints the components in the order they
 * were added, then draws the bar over them. addComponent makes the screen the default listener of
 * any focusable item, and the titles field chooses which soft-key labels appear.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of the community canvas: its components over the content area, and a 25 px bar at the
 * bottom naming the soft keys.
 */
public class BaseScreen implements ItemListener {
    public Font font;
    public int screenWidth;
    public int screenHeight;
    public int contentTop;
    public int contentWidth;
    public int contentHeight;
    public Vector components = new Vector();
    public String[] titles;
    public int titleIndex;

    public BaseScreen() {
        screenWidth = contentWidth = AppState.GAME_CANVAS.getWidth();
        screenHeight = AppState.GAME_CANVAS.getHeight();
        // For a 360 px tall canvas this gives 335.
        contentHeight = screenHeight - 25;
    }

    /** A list or tab bar added without a listener tells this screen. */
    public void addComponent(TextItem item) {
        components.addElement(item);
        // A listener set before adding is kept; only a missing one is filled in.
        if (item instanceof FocusableItem && ((FocusableItem) item).listener == null)
            ((FocusableItem) item).listener = this;
    }

    /** The tab bar of two tabs, added to the screen. */
    NumberPicker createTabs(String first, String second, int h, int top) {
        NumberPicker tabs = new NumberPicker();
        tabs.setBounds(0, top, contentWidth, h);
        String[] names = { first, second };
        for (int i = 0; i < 2; i++) {
            TextItem tab = new TextItem(0x393535, names[i], Theme.mainFont);
            tabs.addItem(tab);
            // Centres each tab in its half: with contentWidth 240 and a 40 px tab, tab 0 sits at x
            // 40 and tab 1 at 120 + 40 = 160.
            tab.x = i * contentWidth / 2 + (contentWidth / 2 - tab.width) / 2;
            tab.y = top + (h - tab.height) / 2;
        }
        addComponent(tabs);
        return tabs;
    }

    void createTitleBar(String label, int h, int top, int textX) {
        HeaderBar bar = new HeaderBar(this, label, textX);
        bar.y = top;
        bar.width = contentWidth;
        bar.height = h;
        addComponent(bar);
    }

    public void onItemSelected(Object source, int index) {
    }

    public void handleKeyInput() {
    }

    public void paint(Graphics g) {
        paintFrame(g);
    }

    public void paintFrame(Graphics g) {
        // The white fill must come first so the previous frame does not show through.
        StoreUtil.fillBox(g, 0xFFFFFF, 0, 0, screenWidth, screenHeight);
        for (int i = 0; i < components.size(); i++)
            ((TextItem) components.elementAt(i)).paint(g);
        // Drawn after the components, so the bar covers anything reaching into the bottom 25 px.
        StoreUtil.fillBox(g, 0x393535, 0, screenHeight - 25, screenWidth, 25);
        g.setColor(0xFFFFFF);
        g.setFont(Theme.mainFont);
        // The label is centred in the bar: (25 minus the font height) halved, added to the bar's
        // top.
        g.drawString(titles == null ? "首页" : "返回", 9, screenHeight - 25 + (25 - g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        // The right label appears only when titles is null.
        if (titles == null)
            g.drawString("返回", screenWidth - 9, screenHeight - 25 + (25 - g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
    }
}
