/*
 * Shows the community home as a list with one green text row for each entry of NAMES. Each row is
 * an ActionItem holding a RowLayout whose text is also its only focusable. Selecting a row sets
 * the screen manager's next screen from SCREENS at the same index. The right soft key leaves.
 */
package unnamed;

/** Screen 0, the community's home: the ranking, the article's comments and the messages. */
final class HomeScreen extends BaseScreen {
    private static final String[] NAMES = { "排行榜", "文章评论", "我的信件" };
    /**
     * Read in parallel with NAMES, so both arrays must keep the same length: list row 1 opens
     * screen 41.
     */
    private static final int[] SCREENS = { 31, 41, 6 };
    FocusableItem list;

    HomeScreen() {
        font = Theme.mainFont;
        createTitleBar("社区", 25, contentTop, 6);
        list = new ListView();
        // The list starts 25 pixels below contentTop, leaving that height to the title bar.
        list.setBounds(0, contentTop + 25, contentWidth, contentHeight - 25);
        for (int i = 0; i < NAMES.length; i++) {
            ActionItem item = new ActionItem();
            item.width = list.innerWidth;
            RowLayout row = new RowLayout();
            item.setContent(row);
            row.focusables.addElement(row.addText(NAMES[i], 0x3F760A));
            list.addItem(item);
            item.setContent(row);
        }
        addComponent(list);
        list.focused = true;
        list.activate();
    }

    public void onItemSelected(Object source, int index) {
        AppState.screenManager.nextScreen = SCREENS[index];
    }

    public void handleKeyInput() {
        list.processKeys();
        // 99 is the right soft key code that KeyState sets; the list handles the key first.
        if (KeyState.currentKey == 99)
            AppState.goBack();
    }
}
