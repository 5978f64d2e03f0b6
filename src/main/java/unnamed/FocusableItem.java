package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A component holding items, one of them selected. As a list it stacks its items from the top of
 * its area and scrolls: UP/DOWN move the selection, LEFT/RIGHT move between the links of the
 * selected row, FIRE tells the listener when the row has something to open.
 */
public class FocusableItem extends TextItem {
    public boolean focused;
    public boolean scrollable;
    public boolean useHeldKey;
    public int selectedIndex;
    public int innerWidth;
    public int areaLeft;
    public int areaTop;
    public int areaWidth;
    public int areaHeight;
    public int viewWidth;
    private int scrollY;
    public Vector items = new Vector();
    public ItemListener listener;
    public FocusableItem subComponent;

    public void setViewWidth(int w) {
        viewWidth = w;
    }

    public void setBounds(int left, int top, int w, int h) {
        x = areaLeft = left;
        y = areaTop = top;
        width = areaWidth = w;
        height = areaHeight = h;
        innerWidth = w - 6;
    }

    /** Puts the item below the last one. */
    public void addItem(TextItem item) {
        item.x = areaLeft;
        item.y = areaTop;
        if (items.size() > 0) {
            TextItem last = (TextItem) items.lastElement();
            item.y = last.y + last.height;
        }
        items.addElement(item);
    }

    public TextItem getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size())
            return null;
        return (TextItem) items.elementAt(selectedIndex);
    }

    static RowLayout rowOf(TextItem item) {
        if (item instanceof RankItem)
            return ((RankItem) item).content;
        if (item instanceof ActionItem)
            return ((ActionItem) item).content;
        return null;
    }

    /** Selects item i (-1 = none); the selected row's links take the focus. */
    public void select(int i) {
        RowLayout row = rowOf(getSelectedItem());
        if (row != null)
            row.focused = false;
        selectedIndex = i;
        TextItem item = getSelectedItem();
        if (item == null)
            return;
        row = rowOf(item);
        if (row != null) {
            row.focused = true;
            if (row.selectedIndex < 0 && row.focusables.size() > 0)
                row.select(0);
        }
        if (item.y - scrollY < areaTop)
            scrollY = item.y - areaTop;
        if (item.y + item.height - scrollY > areaTop + areaHeight)
            scrollY = item.y + item.height - areaTop - areaHeight;
    }

    /** Keeps the selection inside the items; a focused component always has one. */
    public void updateSelection() {
        if (selectedIndex >= items.size())
            selectedIndex = items.size() - 1;
        if (selectedIndex < 0 && focused)
            selectedIndex = 0;
        select(selectedIndex);
    }

    public void activate() {
        if (selectedIndex < 0 || selectedIndex >= items.size())
            selectedIndex = 0;
        select(selectedIndex);
    }

    public void removeSelected() {
        items.removeElementAt(selectedIndex);
        int top = areaTop;
        for (int i = 0; i < items.size(); i++) {
            TextItem item = (TextItem) items.elementAt(i);
            item.y = top;
            top += item.height;
        }
        scrollY = 0;
        updateSelection();
    }

    public void processKeys() {
        handleKeyPress();
    }

    protected void handleKeyPress() {
        int key = useHeldKey ? KeyState.heldKey : KeyState.currentKey;
        TextItem item = getSelectedItem();
        RowLayout row = rowOf(item);
        switch (key) {
        case 1:
            if (selectedIndex > 0)
                select(selectedIndex - 1);
            break;
        case 6:
            if (selectedIndex < items.size() - 1)
                select(selectedIndex + 1);
            break;
        case 2:
        case 5:
            if (row != null)
                row.handleKey(key);
            break;
        case 8:
            // A row without links (the empty hint, a single page's pager) has nothing to open.
            if (listener != null && (item instanceof RankItem || row != null && row.focusables.size() > 0))
                listener.onItemSelected(this, selectedIndex);
            break;
        }
    }

    public void paintContent(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(areaLeft, areaTop, areaWidth, areaHeight);
        g.translate(0, -scrollY);
        for (int i = 0; i < items.size(); i++) {
            TextItem item = (TextItem) items.elementAt(i);
            if (i == selectedIndex)
                StoreUtil.fillBox(g, focused ? 0xD6E8C4 : 0xFFFFFF, item.x - 2, item.y - 1, item.width + 4, item.height + 2);
            item.paint(g);
        }
        g.translate(0, scrollY);
        g.setClip(cx, cy, cw, ch);
    }
}
