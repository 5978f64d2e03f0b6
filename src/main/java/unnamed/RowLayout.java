/*
 * Places TextItems in lines: appendInline puts each after the last and wraps, and addRightText
 * pins one to the right edge. Every add raises the line's height to the tallest item and
 * recomputes the total height. handleKey moves selectedIndex over focusables, which paint outlines
 * when focused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A flow of TextItems placed left to right and wrapped at innerWidth, some of them links
 * (focusables) that LEFT/RIGHT step through. Item positions are relative to x, offsetY.
 */
public final class RowLayout {
    public Font font = Theme.mainFont;
    public int x;
    public int offsetY;
    public int height;
    public int paddingX;
    public int paddingY;
    public int innerWidth;
    public int textHeight;
    public int minHeight;
    /**
     * Indexes focusables, not items; -1 means none is selected.
     */
    public int selectedIndex = -1;
    /** The gap between two texts on a line. */
    public byte textSpacing = 4;
    public boolean framed;
    public boolean focused;
    public Vector items = new Vector();
    public Vector focusables = new Vector();
    /**
     * -1 means no line has begun, so the first newLine puts the line at paddingY.
     */
    private int cursorX = -1;
    private int lineTop;
    private int lineHeight;

    public TextItem addText(String s, int rgb) {
        TextItem item = new TextItem(rgb, s, font);
        appendInline(item);
        return item;
    }

    public TextItem addLine(String s, int rgb) {
        newLine();
        return addText(s, rgb);
    }

    /** Puts the text at the right end of the current line. */
    public TextItem addRightText(String s, int rgb) {
        // The item takes the current line's top but leaves cursorX where it was.
        if (cursorX < 0)
            newLine();
        TextItem item = new TextItem(rgb, s, font);
        item.x = paddingX + innerWidth - item.width;
        item.y = lineTop;
        add(item);
        return item;
    }

    public TextItem addRightLink(String s) {
        return addRightText(s, 0x3F760A);
    }

    public void appendInline(TextItem item) {
        // Wraps only a line that already holds an item, so a too-wide item at line start stays
        // there: with paddingX 0, innerWidth 100 and cursorX 70, an item 40 wide ends at 110 and
        // moves down.
        if (cursorX < 0 || cursorX > paddingX && cursorX + item.width > paddingX + innerWidth)
            newLine();
        item.x = cursorX;
        item.y = lineTop;
        // An item 30 wide moves the cursor 34 pixels with the default spacing of 4.
        cursorX += item.width + textSpacing;
        add(item);
    }

    private void newLine() {
        // A later line starts 2 pixels below the tallest item of the line before.
        lineTop = cursorX < 0 ? paddingY : lineTop + lineHeight + 2;
        lineHeight = 0;
        cursorX = paddingX;
    }

    private void add(TextItem item) {
        items.addElement(item);
        if (item.height > lineHeight)
            lineHeight = item.height;
        relayout();
    }

    /** Works out the height from the items where they stand. */
    public void relayout() {
        int bottom = 0;
        for (int i = 0; i < items.size(); i++) {
            TextItem item = (TextItem) items.elementAt(i);
            if (item.y + item.height > bottom)
                bottom = item.y + item.height;
        }
        // The lowest item bottom plus paddingY below, stored as both heights.
        minHeight = textHeight = bottom + paddingY;
    }

    public void select(int i) {
        selectedIndex = i;
    }

    public void setRowHeight(int h) {
        height = h;
    }

    public void setBounds(int left, int top, int w, int h) {
        x = left;
        offsetY = top;
        // Padding is taken off both sides; items already placed keep their positions.
        innerWidth = w - paddingX - paddingX;
        height = h;
    }

    void handleKey(int key) {
        // 2 is LEFT and 5 is RIGHT; the index stops at both ends, and RIGHT from -1 selects the
        // first link.
        if (key == 2 && selectedIndex > 0)
            selectedIndex--;
        else if (key == 5 && selectedIndex < focusables.size() - 1)
            selectedIndex++;
    }

    public void paint(Graphics g) {
        // Item positions are relative, so the origin moves to the layout and is moved back after
        // drawing.
        g.translate(x, offsetY);
        for (int i = 0; i < items.size(); i++) {
            TextItem item = (TextItem) items.elementAt(i);
            g.setFont(font);
            item.paint(g);
        }
        if (focused && selectedIndex >= 0 && selectedIndex < focusables.size()) {
            TextItem link = (TextItem) focusables.elementAt(selectedIndex);
            g.setColor(0x3F760A);
            // The outline lies 2 pixels left of and 1 pixel above the link.
            g.drawRect(link.x - 2, link.y - 1, link.width + 3, link.height + 1);
        }
        g.translate(-x, -offsetY);
    }
}
