/*
 * Shows a header with the user's avatar, name and, when known, score and overall rank, then two
 * tabs over a paged ranking list: the overall list and the friends list. Rank data, page counters
 * and myRank are static, so they outlive one screen, and the static helpers at the end expose
 * loading and rebuilding to other classes in the package. Only one list is in components at a
 * time, and handleKeyInput passes focus between the tab bar and that list. Choosing a row stores
 * its entry's id in ChallengeScreen.opponentId and requests screen 32.
 */
package unnamed;

import java.util.Vector;

public final class RankScreen extends BaseScreen {
    private static int friendPage;
    private static int friendPageSize;
    private static int friendTotalPages;
    /**
     * Page AppState reported for the last fetch; given to the pager, while friendPage is what the
     * next fetch requests.
     */
    private static int friendLoadedPage;
    private static int topPage;
    private static int topPageSize;
    private static int topTotalPages;
    private static int topLoadedPage;
    public static Vector friendRanks;
    public static Vector topRanks;
    public FocusableItem topList;
    public FocusableItem friendList;
    private FocusableItem tabBar;
    private RankItem header;
    /**
     * The current user's own entry, taken from the front of the overall list; it stays null when
     * that list does not start with the user, which makes every new screen fetch again.
     */
    public static RankEntry myRank;
    /**
     * Running y position while the constructor stacks header, tabs and list; the list builders
     * read it later for their bounds.
     */
    private int yOffset;

    public RankScreen() {
        yOffset = 0;
        // Runs first because the header below reads myRank.
        loadRankData();
        font = Theme.mainFont;
        yOffset = contentTop;
        header = new TintedPanel(yOffset, contentWidth);
        addComponent(header);
        header.setIcon(StoreUtil.loadImage(AppState.avatar));
        RowLayout content;
        (content = new RowLayout()).font = Theme.mainFont;
        content.paddingX = 2;
        content.addText(AppState.currentUser.name, 0x3F760A);
        if (myRank != null) {
            content.addText((new StringBuffer()).append("分数:")
                    .append(myRank.score).toString(), 0);
            content.addText((new StringBuffer()).append("总排行:")
                    .append(myRank.rank).toString(), 0);
        }
        header.setContent(content);
        // yOffset now sits under the header; the 25 added after the tabs matches the tab height
        // passed to createTabs.
        yOffset += header.height;
        tabBar = createTabs("总排名", "好友排名", 25, yOffset);
        tabBar.listener = this;
        tabBar.focused = false;
        yOffset += 25;
        // Only the overall list is built here; the friends list waits until its tab is first
        // chosen.
        buildTopList();
        addComponent(topList);
        topList.listener = this;
        topList.focused = true;
        topList.activate();
    }

    /**
     * Builds a fresh list from friendRanks, one RankItem per entry in vector order, so a row's
     * selectedIndex equals its entry's index; a pager follows the rows, or a single empty hint
     * stands alone when there are none. friendRanks must be non-null.
     */
    private void buildFriendList() {
        friendList = new ListView();
        friendList.setViewWidth(screenWidth);
        friendList.scrollable = true;
        friendList.focused = false;
        friendList.listener = this;
        // Takes the height left below header and tabs: with contentTop 20, header 30 and tabs 25,
        // yOffset is 75 and the list gets contentHeight - 55.
        friendList.setBounds(0, yOffset, contentWidth, contentHeight - (yOffset - contentTop));
        int size = friendRanks.size();
        for (int i = 0; i < size; i++) {
            RankEntry rank = (RankEntry) friendRanks.elementAt(i);
            RankItem item;
            (item = new RankItem()).highlighted = true;
            item.width = friendList.innerWidth;
            item.setIcon(FontSpec.rankIcon);
            RowLayout row;
            (row = new RowLayout()).textSpacing = (byte) (screenWidth / 12);
            row.paddingY = 2;
            row.paddingX = 2;
            row.font = Theme.mainFont;
            row.framed = false;
            // The first setContent runs with an empty row to size the item; the later calls redo
            // height and bounds after the text is added and after addItem, from the item's y at
            // that time.
            item.setContent(row);
            row.addText(rank.name, 0);
            row.addLine((new StringBuffer()).append("排名:")
                    .append(rank.rank).toString(), 0);
            row.addText((new StringBuffer()).append("最高分:")
                    .append(rank.score).toString(), 0);
            row.addText("\u53D1\u8D77\u6311\u6218", 0x3F760A);
            // the last part added becomes the selectable link
            row.focusables.addElement(row.items.lastElement());
            item.setContent(row);
            friendList.addItem(item);
            item.setContent(row);
        }

        // On a 240-pixel screen the empty hint gets 240 / 40 = 6 as its byte argument.
        if (size == 0)
            friendList.addItem(StoreUtil.createEmptyHint(friendList.innerWidth,
                    (byte) (screenWidth / 40)));
        else
            StoreUtil.addPager(friendList, screenWidth, friendTotalPages,
                    friendLoadedPage);
    }

    private void buildTopList() {
        topList = new ListView();
        topList.setViewWidth(screenWidth);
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
            (row = new RowLayout()).textSpacing = (byte) (screenWidth / 12);
            row.paddingY = 2;
            row.paddingX = 2;
            row.font = Theme.mainFont;
            row.framed = false;
            item.setContent(row);
            // A null or empty name is replaced by a fixed prefix plus the row index, written back
            // into the shared entry so later builds keep it.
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
            row.focusables.addElement(row.items.lastElement());
            item.setContent(row);
            topList.addItem(item);
            item.setContent(row);
        }

        if (size == 0)
            topList.addItem(StoreUtil.createEmptyHint(topList.innerWidth,
                    (byte) (screenWidth / 40)));
        else
            StoreUtil.addPager(topList, screenWidth, topTotalPages,
                    topLoadedPage);
    }

    /**
     * Fetches the overall list only when it or myRank is missing. When the first entry's id is the
     * current user's, that entry becomes myRank and is removed, so the list shows only other
     * players.
     */
    private static void loadRankData() {
        if (topRanks == null || myRank == null) {
            topRanks = AppState.fetchTopRanks(topPage, topPageSize);
            // AppState.totalPages and currentPage describe the most recent fetch, so they must be
            // read right after it.
            topTotalPages = AppState.totalPages;
            // Both the next-request page and the pager's page take the page AppState reports, not
            // the one requested.
            topPage = topLoadedPage = AppState.currentPage;
            if (topRanks.size() > 0) {
                RankEntry first = (RankEntry) topRanks
                        .elementAt(0);
                if (first.id.equals(AppState.currentUser.id)) {
                    myRank = first;
                    topRanks.removeElementAt(0);
                }
            }
        }
    }

    /**
     * Tab choices swap lists; on a list, the last row is the pager and any other RankItem row
     * starts a challenge against that row's entry.
     */
    public final void onItemSelected(Object source, int index) {
        super.onItemSelected(source, index);
        if (source == tabBar) {
            System.out.println("tab...");
            // Tab 0 reuses the existing overall list; removing before appending keeps it in
            // components only once.
            if (tabBar.selectedIndex == 0) {
                if (friendList != null)
                    components.removeElement(friendList);
                components.removeElement(topList);
                components.addElement(topList);
                if (friendList != null)
                    friendList.focused = false;
                topList.focused = true;
                topList.select(-1);
            } else if (friendRanks == null) {
                AppState.showLoading();
                (new FriendRankLoader(this)).start();
            } else {
                components.removeElement(friendList);
                buildFriendList();
                components.removeElement(topList);
                components.addElement(friendList);
                friendList.focused = true;
                topList.focused = false;
                friendList.select(-1);
            }
        } else if (source == friendList) {
            TextItem focused = friendList
                    .getSelectedItem();
            // The last row holds the pager; its content's focused part decides the direction. A
            // match with the fixed label steps the page back, any other part steps it forward,
            // then a loader fetches that page.
            if (friendList.selectedIndex == friendList.items.size() - 1) {
                ActionItem bar = (ActionItem) focused;
                RowLayout layout = bar.content;
                TextItem current = (TextItem) layout.focusables.elementAt(layout.selectedIndex);
                if (current.text.equals("\u4E0A\u4E00\u9875")) {
                    System.out.println("...prePage friends");
                    friendPage--;
                    fetchFriendPage();
                } else {
                    System.out.println("...nextPage friends");
                    friendPage++;
                    fetchFriendPage();
                }
            } else if (focused instanceof RankItem) {
                ChallengeScreen.opponentId = ((RankEntry) friendRanks
                        .elementAt(friendList.selectedIndex)).id;
                AppState.screenManager.nextScreen = 32;
            }
        } else if (source == topList) {
            TextItem focused = topList
                    .getSelectedItem();
            if (topList.selectedIndex == topList.items.size() - 1) {
                ActionItem bar = (ActionItem) focused;
                RowLayout layout = bar.content;
                TextItem current = (TextItem) layout.focusables.elementAt(layout.selectedIndex);
                if (current.text.equals("\u4E0A\u4E00\u9875")) {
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
                AppState.screenManager.nextScreen = 32;
            }
        }
    }

    private void fetchTopPage() {
        AppState.showLoading();
        (new TopPageLoader(this)).start();
    }

    private void fetchFriendPage() {
        AppState.showLoading();
        (new FriendPageLoader(this)).start();
    }

    /**
     * Routes keys to whichever of the tab bar, overall list or friends list has focus; codes 98
     * and 99 are checked afterwards whatever has focus.
     */
    public final void handleKeyInput() {
        super.handleKeyInput();
        if (tabBar.focused) {
            switch (KeyState.currentKey) {
            case 2:
            case 5:
                tabBar.processKeys();
                break;

            // Code 6 hands focus from the tab bar to the list of the selected tab and activates
            // it.
            case 6:
                if (tabBar.selectedIndex == 0) {
                    tabBar.focused = false;
                    topList.focused = true;
                    topList.activate();
                } else if (tabBar.selectedIndex == 1) {
                    tabBar.focused = false;
                    friendList.focused = true;
                    friendList.activate();
                }
                break;
            }
        } else if (topList.focused)
            if (KeyState.currentKey == 1 && topList.selectedIndex == 0) {
                if (topList.getSelectedItem() instanceof RankItem) {
                    RankItem item;
                    (item = (RankItem) topList
                            .getSelectedItem()).content.focused = false;
                    item.content.select(-1);
                }
                tabBar.focused = true;
                topList.focused = false;
                topList.select(-1);
            } else {
                topList.processKeys();
            }
        else if (friendList.focused)
            if (KeyState.currentKey == 1 && friendList.selectedIndex == 0) {
                System.out
                        .println("..............friendList.hasFocus");
                if (friendList.getSelectedItem() instanceof RankItem) {
                    RankItem item;
                    (item = (RankItem) friendList.getSelectedItem())
                            .content.focused = false;
                    item.content.select(-1);
                }
                tabBar.focused = true;
                friendList.focused = false;
                friendList.select(-1);
            } else {
                friendList.processKeys();
            }
        if (KeyState.currentKey == 98)
            AppState.screenManager.nextScreen = 0;
        else if (KeyState.currentKey == 99)
            AppState.goBack();
    }

    /**
     * Fetches the friends list once, recording total and current page as loadRankData does; the
     * user's own entry is dropped when first but, unlike in the overall list, not kept.
     */
    static void loadFriendRanks(RankScreen screen) {
        if (friendRanks == null) {
            friendRanks = AppState.fetchFriendRanks(friendPage,
                    friendPageSize);
            friendTotalPages = AppState.totalPages;
            friendPage = friendLoadedPage = AppState.currentPage;
            if (friendRanks.size() > 0) {
                RankEntry first = (RankEntry) friendRanks
                        .elementAt(0);
                if (first.id.equals(AppState.currentUser.id))
                    friendRanks.removeElementAt(0);
            }
        }
    }

    /**
     * Package-level entry points that let other classes rebuild a list for a given screen or load
     * the overall data.
     */
    static void rebuildFriendList(RankScreen screen) {
        screen.buildFriendList();
    }

    static void ensureRankData() {
        loadRankData();
    }

    static void rebuildTopList(RankScreen screen) {
        screen.buildTopList();
    }

    static {
        // Both lists start at page 1 with 10 entries per page.
        friendPage = 1;
        friendPageSize = 10;
        topPage = 1;
        topPageSize = 10;
    }
}
