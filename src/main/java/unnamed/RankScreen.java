package unnamed;

import java.util.Vector;

/**
 * The rank data, page numbers and totals are static, so they outlive any single screen instance.
 */
public final class RankScreen extends BaseScreen {
    private static int friendPage;
    private static int friendPageSize;
    private static int friendCount;
    private static int friendIndex;
    private static int topPage;
    private static int topPageSize;
    private static int topCount;
    private static int topIndex;
    public static Vector friendRanks;
    public static Vector topRanks;
    public FocusableItem topList;
    public FocusableItem friendList;
    private FocusableItem tabBar;
    private RankItem header;
    public static RankEntry myRank;
    private int yOffset;

    /**
     * Layout from top to bottom is the header, a 25 px tab bar, then the top list. yOffset tracks
     * the next free y.
     */
    public RankScreen() {
        yOffset = 0;
        loadRankData();
        color = Theme.primaryColor;
        yOffset = contentTop;
        header = new TintedPanel(yOffset, contentWidth);
        addItem(header);
        header.setIcon(StoreUtil.loadImage(AppState.avatar));
        RowLayout content;
        (content = new RowLayout()).color = Theme.primaryColor;
        content.hAlign = 2;
        content.addText(AppState.nickname, 0x3F760A);
        if (myRank != null) {
            content.addText((new StringBuffer()).append("分数:")
                    .append(myRank.score).toString(), 0);
            content.addText((new StringBuffer()).append("总排行:")
                    .append(myRank.rank).toString(), 0);
        }
        header.setContent(content);
        yOffset += header.height;
        tabBar = createTabBar("总排名", "好友排名", 25, yOffset);
        tabBar.listener = this;
        tabBar.focused = false;
        yOffset += 25;
        buildTopList();
        addItem(topList);
        topList.listener = this;
        topList.focused = true;
        topList.takeFocus();
    }

    private void buildFriendList() {
        friendList = new ScrollList();
        friendList.setBaseSize(baseSize);
        friendList.scrollable = true;
        friendList.focused = false;
        friendList.listener = this;
        // The list fills the rest of the content area. For example, with contentTop 40, a 36 px
        // header and 25 px of tabs, yOffset is 101 and the height is contentHeight - 61.
        friendList.setBounds(0, yOffset, contentWidth, contentHeight - (yOffset - contentTop));
        int size = friendRanks.size();
        for (int i = 0; i < size; i++) {
            RankEntry rank = (RankEntry) friendRanks.elementAt(i);
            RankItem item;
            (item = new RankItem()).highlighted = true;
            item.width = friendList.innerWidth;
            item.setIcon(FontSpec.rankIcon);
            RowLayout row;
            (row = new RowLayout()).spacing = (byte) (baseSize / 12);
            row.vAlign = 2;
            row.hAlign = 2;
            row.color = Theme.primaryColor;
            row.multiLine = false;
            // The first setContent lays out the empty row. The later calls recompute the height
            // after the text has been added.
            item.setContent(row);
            row.addText(rank.name, 0);
            row.addLine((new StringBuffer()).append("排名:")
                    .append(rank.rank).toString(), 0);
            row.addText((new StringBuffer()).append("最高分:")
                    .append(rank.score).toString(), 0);
            row.addText("\u53D1\u8D77\u6311\u6218", 0x3F760A);
            // the last part added becomes the selectable link
            row.links.addElement(row.parts.lastElement());
            item.setContent(row);
            friendList.addItem(item);
            item.setContent(row);
        }

        // An empty page gets a placeholder. Otherwise a page bar is appended as the last entry,
        // which is why selecting the last index is treated as paging.
        if (size == 0)
            friendList.addItem(StoreUtil.emptyItem(friendList.innerWidth,
                    (byte) (baseSize / 40)));
        else
            StoreUtil.addPageBar(friendList, baseSize, friendCount,
                    friendIndex);
    }

    private void buildTopList() {
        topList = new ScrollList();
        topList.setBaseSize(baseSize);
        topList.scrollable = true;
        topList.focused = false;
        topList.listener = this;
        topList.setBounds(0, yOffset, contentWidth, contentHeight - (yOffset - contentTop));
        int size = topRanks.size();
        for (int i = 0; i < size; i++) {
            RankEntry rank = (RankEntry) topRanks.elementAt(i);
            RankItem item;
            (item = new RankItem()).highlighted = true;
            item.width = topList.innerWidth;
            item.setIcon(FontSpec.rankIcon);
            RowLayout row;
            (row = new RowLayout()).spacing = (byte) (baseSize / 12);
            row.vAlign = 2;
            row.hAlign = 2;
            row.color = Theme.primaryColor;
            row.multiLine = false;
            item.setContent(row);
            // A blank name is replaced by a fixed label followed by the entry's position on this
            // page.
            if (rank.name == null || rank.name.length() == 0)
                rank.name = (new StringBuffer()).append("\u6E38\u5BA2")
                        .append(i).toString();
            row.addText(rank.name, 0);
            row.addLine((new StringBuffer()).append("排名:")
                    .append(rank.rank).toString(), 0);
            row.addText((new StringBuffer()).append("最高分:")
                    .append(rank.score).toString(), 0);
            row.addText("\u53D1\u8D77\u6311\u6218", 0x3F760A);
            // the last part added becomes the selectable link
            row.links.addElement(row.parts.lastElement());
            item.setContent(row);
            topList.addItem(item);
            item.setContent(row);
        }

        if (size == 0)
            topList.addItem(StoreUtil.emptyItem(topList.innerWidth,
                    (byte) (baseSize / 40)));
        else
            StoreUtil.addPageBar(topList, baseSize, topCount,
                    topIndex);
    }

    /**
     * Fetches only when the list or myRank is missing. If the current user comes first, that entry
     * becomes myRank and is dropped from the list. Otherwise myRank stays null and the next call
     * fetches again.
     */
    private static void loadRankData() {
        if (topRanks == null || myRank == null) {
            topRanks = AppState.fetchTopRanks(topPage, topPageSize);
            // resultTotal and resultPage describe the most recent fetch, so they must be read
            // right after it.
            topCount = AppState.resultTotal;
            topPage = topIndex = AppState.resultPage;
            if (topRanks.size() > 0) {
                RankEntry first = (RankEntry) topRanks
                        .elementAt(0);
                if (first.id.equals(AppState.user.id)) {
                    myRank = first;
                    topRanks.removeElementAt(0);
                }
            }
        }
    }

    public final void onItemSelected(Object item, int action) {
        super.onItemSelected(item, action);
        if (item == tabBar) {
            System.out.println("tab...");
            if (tabBar.selectedIndex == 0) {
                if (friendList != null)
                    items.removeElement(friendList);
                items.addElement(topList);
                friendList.focused = false;
                topList.focused = true;
                topList.setSelected(-1);
            } else if (friendRanks == null) {
                // Friend ranks are loaded on a background thread the first time their tab is
                // chosen.
                AppState.showWaiting();
                (new FriendRankLoader(this)).start();
            } else {
                buildFriendList();
                items.removeElement(topList);
                items.addElement(friendList);
                friendList.focused = true;
                topList.focused = false;
                friendList.setSelected(-1);
            }
        } else if (item == friendList) {
            TextItem focused = friendList
                    .getFocused();
            // Only the previous-page label steps back a page. Any other link steps forward.
            if (friendList.selectedIndex == friendList.entries.size() - 1) {
                ActionItem bar = (ActionItem) focused;
                RowLayout layout = bar.layout;
                TextItem current = (TextItem) layout.links.elementAt(layout.linkIndex);
                if (current.label.equals("\u4E0A\u4E00\u9875")) {
                    System.out.println("...prePage friends");
                    friendPage--;
                    fetchFriendPage();
                } else {
                    System.out.println("...nextPage friends");
                    friendPage++;
                    fetchFriendPage();
                }
            } else if (focused instanceof RankItem) {
                // selectedIndex is used directly as the index into friendRanks, so list entries
                // must stay in the same order as the vector.
                ChallengeScreen.opponentId = ((RankEntry) friendRanks
                        .elementAt(friendList.selectedIndex)).id;
                AppState.controller.nextScreen = 32;
            }
        } else if (item == topList) {
            TextItem focused = topList
                    .getFocused();
            if (topList.selectedIndex == topList.entries.size() - 1) {
                ActionItem bar = (ActionItem) focused;
                RowLayout layout = bar.layout;
                TextItem current = (TextItem) layout.links.elementAt(layout.linkIndex);
                if (current.label.equals("\u4E0A\u4E00\u9875")) {
                    System.out.println("...prePage top10");
                    topPage--;
                    fetchTopPage();
                } else {
                    System.out.println("...nextPage top10");
                    topPage++;
                    fetchTopPage();
                }
            } else if (focused instanceof RankItem) {
                ChallengeScreen.opponentId = ((RankEntry) topRanks
                        .elementAt(topList.selectedIndex)).id;
                AppState.controller.nextScreen = 32;
            }
        }
    }

    private void fetchTopPage() {
        AppState.showWaiting();
        (new TopPageLoader(this)).start();
    }

    private void fetchFriendPage() {
        AppState.showWaiting();
        (new FriendPageLoader(this)).start();
    }

    /**
     * While the tab bar has focus, codes 2 and 5 move between tabs and 6 enters the chosen list.
     * Code 1 on a list's first row hands focus back to the tab bar.
     */
    public final void update() {
        super.update();
        if (tabBar.focused) {
            switch (KeyState.keyCode) {
            case 2:
            case 5:
                tabBar.handleKey();
                break;

            case 6:
                if (tabBar.selectedIndex == 0) {
                    tabBar.focused = false;
                    topList.focused = true;
                    topList.takeFocus();
                } else if (tabBar.selectedIndex == 1) {
                    tabBar.focused = false;
                    friendList.focused = true;
                    friendList.takeFocus();
                }
                break;
            }
        } else if (topList.focused)
            if (KeyState.keyCode == 1 && topList.selectedIndex == 0) {
                if (topList.getFocused() instanceof RankItem) {
                    RankItem item;
                    (item = (RankItem) topList
                            .getFocused()).content.focused = false;
                    item.content.setSelected(-1);
                }
                tabBar.focused = true;
                topList.focused = false;
                topList.setSelected(-1);
            } else {
                topList.handleKey();
            }
        else if (friendList.focused)
            if (KeyState.keyCode == 1 && friendList.selectedIndex == 0) {
                System.out
                        .println("..............friendList.hasFocus");
                if (friendList.getFocused() instanceof RankItem) {
                    RankItem item;
                    (item = (RankItem) friendList.getFocused())
                            .content.focused = false;
                    item.content.setSelected(-1);
                }
                tabBar.focused = true;
                friendList.focused = false;
                friendList.setSelected(-1);
            } else {
                friendList.handleKey();
            }
        // Codes 98 and 99 are handled whatever has focus.
        if (KeyState.keyCode == 98)
            AppState.controller.nextScreen = 0;
        else if (KeyState.keyCode == 99)
            AppState.exit();
    }

    /**
     * Fetches only while friendRanks is null. The current user is dropped only when they are the
     * first entry.
     */
    static void loadFriendRanks(RankScreen RankScreen) {
        if (friendRanks == null) {
            friendRanks = AppState.fetchFriendRanks(friendPage,
                    friendPageSize);
            friendCount = AppState.resultTotal;
            friendPage = friendIndex = AppState.resultPage;
            if (friendRanks.size() > 0) {
                RankEntry first = (RankEntry) friendRanks
                        .elementAt(0);
                if (first.id.equals(AppState.user.id))
                    friendRanks.removeElementAt(0);
            }
        }
    }

    static void rebuildFriendList(RankScreen RankScreen) {
        RankScreen.buildFriendList();
    }

    static void ensureRankData() {
        loadRankData();
    }

    static void rebuildTopList(RankScreen RankScreen) {
        RankScreen.buildTopList();
    }

    static {
        // Both lists start at page 1 with 10 entries per page.
        friendPage = 1;
        friendPageSize = 10;
        topPage = 1;
        topPageSize = 10;
    }
}
