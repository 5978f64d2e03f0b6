package unnamed;

import java.util.Vector;

/**
 * 文章评论列表 支持对自己的评论的删除
 */
public final class CommentListScreen extends BaseScreen {
    /**
     * Paging state is static, so it survives when the screen is rebuilt and a new instance opens
     * on the last page shown.
     */
    private static int currentPage = 1;
    private static int pageSize = 10;
    private static int totalPages;
    private static int loadedPage;
    private static int myCurrentPage = 1;

    private static int myPageSize = 10;
    private static int myTotalPages;
    private static int myLoadedPage;
    public FocusableItem commentList;
    private Vector comments;
    private Vector myComments;
    public FocusableItem myCommentList;
    private FocusableItem tabSelector;
    private int contentY;
    private RankItem container;

    /**
     * Comments are loaded first because the header shows totalPages and buildCommentList walks the
     * comments vector.
     */
    public CommentListScreen() {
        loadComments();
        font = Theme.mainFont;
        contentY = contentTop;
        container = new TintedPanel(contentY, contentWidth);
        addComponent(container);

        container.setIcon(StoreUtil.loadImage(AppState.avatar));

        RowLayout content = new RowLayout();
        content.font = Theme.mainFont;
        content.paddingX = 2;
        content.addText(AppState.articleTitle, 4158986);
        content.addText("评论页数:" + totalPages + "页", 0);
        content.addText("我要评论", 4158986);
        // Only the last text in the header row is focusable, so header index 0 is the "我要评论" link
        // that key 8 opens in handleKeyInput.
        content.focusables.addElement(content.items.lastElement());

        container.setContent(content);

        // The tab bar sits below the header and is 25 pixels tall; the list starts after both.
        contentY += container.height;
        tabSelector = createTabs("评论", "我的评论", 25, contentY);
        tabSelector.listener = this;
        contentY += 25;
        buildCommentList();

        addComponent(commentList);
        commentList.focused = true;

        commentList.activate();

    }


    /**
     * Builds one row per comment, then adds either an empty hint or a pager as the final item. The
     * selection code treats the last item as the pager and maps the earlier indexes straight onto
     * comments.
     */
    private void buildCommentList() {
        commentList = new ListView();
        commentList.setViewWidth(screenWidth);
        commentList.focused = false;
        // The list fills the rest of the content area: contentHeight minus what the header and
        // tabs already used.
        commentList.setBounds(0, contentY, contentWidth, contentHeight
                - (contentY - contentTop));

        for (int i = 0; i < comments.size(); i++) {
            CommentItem comment = (CommentItem) comments.elementAt(i);
            RankItem item = new RankItem();
            item.highlighted = true;
            item.width = commentList.innerWidth;
            item.setIcon(FontSpec.rowIcon);
            RowLayout row = new RowLayout();
            // Text spacing scales with the screen width, e.g. 240 / 12 = 20.
            row.textSpacing = (byte) (screenWidth / 12);
            row.paddingY = 2;
            row.paddingX = 2;
            row.font = Theme.mainFont;
            row.framed = false;
            item.setContent(row);


            // The shared CommentItem is changed in place so that addText always gets a string.
            if (comment.authorName == null) {
                comment.authorName = "";
            }
            // 第一行
            row.addText(comment.authorName, 0).textFont = Theme.secondaryFont;
            row.addText(StoreUtil.formatTime(comment.time), 0).textFont = Theme.secondaryFont;
            // 摘要
            row.addText(StoreUtil.truncate(comment.content, row.innerWidth, row.font),
                    0);

            // Only the user's own comments get "查看" and "删除" links. Other rows have no focusables,
            // and onItemSelected relies on that to open them in mode 0. authorId must not be null.
            if (comment.authorId.equals(AppState.currentUser.id)) {
                TextItem viewLink = row.addText("查看", 4158986);
                row.focusables.addElement(row.items.lastElement());
                TextItem deleteLink = row.addRightLink("删除");
                row.focusables.addElement(row.items.lastElement());

                // The view link sits 10 pixels left of the right-aligned delete link.
                viewLink.x = deleteLink.x - viewLink.width - 10;
            }
            item.setContent(row);
            commentList.addItem(item);

            item.setContent(row);
        }
        if (comments.size() == 0) {
            commentList.addItem(StoreUtil.createEmptyHint(commentList.innerWidth,
                    (byte) (screenWidth / 40)));
        } else {
            StoreUtil.addPager(commentList, screenWidth, totalPages, loadedPage);
        }
    }

    /**
     * After the load, currentPage is replaced by the page that AppState reports. A page number
     * stepped past either end is therefore corrected by that value.
     */
    private void loadComments() {
        comments = AppState.loadComments(currentPage,
                pageSize);
        totalPages = AppState.totalPages;
        currentPage = loadedPage = AppState.currentPage;
    }

    private void startCommentPageLoad() {
        AppState.showLoading();
        new ItemDeleteThread(this).start();
    }

    private void startMyCommentPageLoad() {
        AppState.showLoading();
        new PageLoadThread(this).start();
    }

    public final void onItemSelected(Object source, int index) {
        ActionItem pageItem;
        TextItem pager;
        super.onItemSelected(source, index);
        if (source == tabSelector) {
            if (tabSelector.selectedIndex == 0) {
                // Both lists are removed and only the chosen one is re-added, so exactly one list
                // is in components and it is last.
                components.removeElement(myCommentList);
                components.removeElement(commentList);
                components.addElement(commentList);
                commentList.focused = true;
                if (myCommentList != null)
                    myCommentList.focused = false;
            } else if (tabSelector.selectedIndex == 1) {
                // The "my comments" list is built the first time its tab is chosen, on a separate
                // thread, with loading shown.
                if (myCommentList == null) {
                    AppState.showLoading();
                    new ListSwapThread(this).start();
                } else {
                    components.removeElement(myCommentList);
                    components.removeElement(commentList);
                    components.addElement(myCommentList);
                    commentList.focused = false;
                    myCommentList.focused = true;
                }
            }
        } else if (source == commentList) {
            TextItem item = commentList.getSelectedItem();
            // The last item is the pager. Any selected pager link other than "上一页" counts as next
            // page.
            if (commentList.selectedIndex == commentList.items.size() - 1) {
                pageItem = (ActionItem) item;
                pager = (TextItem) pageItem.content.focusables
                        .elementAt(pageItem.content.selectedIndex);
                if (pager.text.equals("上一页")) {
                    System.out.println("...prePage");
                    // This is only the requested page; loadComments replaces it with the page that
                    // was actually loaded.
                    currentPage--;
                    startCommentPageLoad();
                } else {
                    System.out.println("...nextPage");
                    currentPage++;
                    startCommentPageLoad();
                }
                return;
            }
            selectedComment = (CommentItem) comments
                    .elementAt(commentList.selectedIndex);
            RankItem rankItem = (RankItem)
                    commentList.getSelectedItem();
            // A row with no focusables is someone else's comment and opens in mode 0. Focusable 0
            // is "查看" (mode 1) and focusable 1 is "删除".
            if (rankItem.content.focusables.size() == 0) {
                NavigationTarget.comment = selectedComment;
                NavigationTarget.mode = 0;
                AppState.screenManager.nextScreen = 43;
            } else if (rankItem.content.selectedIndex == 0) {
                NavigationTarget.comment = selectedComment;
                NavigationTarget.mode = 1;

                AppState.screenManager.nextScreen = 43;
            } else if (rankItem.content.selectedIndex == 1) {
                // 删除
                showDeleteConfirm();
            }

        } else if (source == myCommentList) {
            // Every row in this list has "查看" at index 0 and "删除" at index 1.
            TextItem item = myCommentList.getSelectedItem();
            if (myCommentList.selectedIndex == myCommentList.items.size() - 1) {
                pageItem = (ActionItem) item;
                pager = (TextItem) pageItem.content.focusables
                        .elementAt(pageItem.content.selectedIndex);
                if (pager.text.equals("上一页")) {
                    System.out.println("...prePage");
                    myCurrentPage--;
                    startMyCommentPageLoad();
                } else {
                    System.out.println("...nextPage");
                    myCurrentPage++;
                    startMyCommentPageLoad();
                }
                return;
            }
            selectedComment = (CommentItem) myComments
                    .elementAt(myCommentList.selectedIndex);
            ActionItem action = (ActionItem) myCommentList.getSelectedItem();
            if (action.content.selectedIndex == 0) {
                NavigationTarget.comment = selectedComment;
                NavigationTarget.mode = 1;
                AppState.screenManager.nextScreen = 43;
            } else if (action.content.selectedIndex == 1) {
                showDeleteConfirm();
            }
        }
    }

    /**
     * Kept static so that deleteSelectedComment can act on it after the confirm dialog.
     */
    private static CommentItem selectedComment = null;

    /**
     * Focus runs header, then tab bar, then the active list. Key 6 moves down this chain and key 1
     * moves back up.
     */
    public final void handleKeyInput() {
        super.handleKeyInput();
        if (container.content.focused
                && container.content.selectedIndex == 0) {
            switch (KeyState.currentKey) {
                case 6:
                    container.content.focused = false;
                    tabSelector.focused = true;
                    break;
                case 8:
                    AppState.screenManager.nextScreen = 42;
                    break;
            }
        } else if (tabSelector.focused) {
            tabSelector.processKeys();
            switch (KeyState.currentKey) {
                case 1:
                    container.content.focused = true;
                    container.content.select(0);
                    tabSelector.focused = false;
                    break;
                case 6:
                    if (tabSelector.selectedIndex == 0) {
                        container.content.focused = false;
                        tabSelector.focused = false;
                        commentList.focused = true;
                        commentList.activate();
                    } else if (tabSelector.selectedIndex == 1) {
                        container.content.focused = false;
                        tabSelector.focused = false;
                        myCommentList.focused = true;
                        myCommentList.activate();
                    }
                    break;
            }
        } else if (commentList.focused) {
            // Key 1 on the first row, or on an empty list, hands focus back to the tab bar instead
            // of the list.
            if (KeyState.currentKey == 1
                    && (commentList.selectedIndex == 0 || commentList.items
                    .size() == 0)) {
                tabSelector.focused = true;
                commentList.focused = false;
            } else {
                commentList.processKeys();
            }
        } else if (myCommentList.focused) {
            if (KeyState.currentKey == 1
                    && (myCommentList.selectedIndex == 0 || myCommentList.items
                    .size() == 0)) {
                tabSelector.focused = true;
                myCommentList.focused = false;
                // The row and list selections are cleared so that no row stays highlighted once
                // focus leaves the list.
                ActionItem selected = (ActionItem) myCommentList
                        .getSelectedItem();
                selected.content.focused = false;
                selected.content.select(-1);
                myCommentList.selectedIndex = -1;
                myCommentList.updateSelection();
            } else {
                myCommentList.processKeys();
            }
        }

        // Keys 98 and 99 are handled whichever component holds focus.
        if (KeyState.currentKey == 98) {
            AppState.screenManager.nextScreen = 0;
        } else if (KeyState.currentKey == 99) {
            AppState.goBack();
        }
    }

    /**
     * selectedComment must already be set when the dialog is stored in slot 1.
     */
    private void showDeleteConfirm() {
        StateTickTask dialog = new StateTickTask(
                this);
        dialog.setMessage("确认删除?");
        AppState.dialogs[1] = dialog;
    }

    /**
     * These static hooks let helper threads call the private load and build steps.
     */
    static void reloadComments(CommentListScreen screen) {
        screen.loadComments();
    }

    static void rebuildCommentList(CommentListScreen screen) {
        screen.buildCommentList();
    }

    static void loadMyComments(CommentListScreen screen) {
        screen.myComments = AppState.loadMyComments(
                myCurrentPage, myPageSize);
        myTotalPages = AppState.totalPages;
        myCurrentPage = myLoadedPage = AppState.currentPage;
    }

    /**
     * Row width is taken from commentList, so commentList must be built before this runs.
     */
    static void buildMyCommentList(CommentListScreen screen) {
        screen.myCommentList = new ListView();
        screen.myCommentList.setViewWidth(screen.screenWidth);
        screen.myCommentList.focused = false;
        screen.myCommentList.listener = screen;
        screen.myCommentList.setBounds(0, screen.contentY, screen.contentWidth,
                screen.contentHeight
                        - (screen.contentY - screen.contentTop));
        for (int i = 0; i < screen.myComments.size(); i++) {
            CommentItem item = (CommentItem) screen.myComments
                    .elementAt(i);
            ActionItem action = new ActionItem();
            action.width = screen.commentList.innerWidth;
            RowLayout row = new RowLayout();
            row.textSpacing = (byte) (screen.screenWidth / 12);
            row.paddingY = 2;
            row.paddingX = 2;
            row.font = Theme.mainFont;
            row.framed = false;
            action.setContent(row);
            row.addText(StoreUtil.formatTime(item.time), 0).textFont = Theme.secondaryFont;

            TextItem viewLink = row.addRightText("查看", 4158986);
            row.focusables.addElement(row.items.lastElement());
            // The view link is moved its own width plus 10 pixels left of its right-aligned spot,
            // which leaves room for "删除" at the edge.
            viewLink.x = viewLink.x - viewLink.width - 10;

            row.addRightText("删除", 4158986);
            row.focusables.addElement(row.items.lastElement());

            row.addText(StoreUtil.truncate(item.content,
                    screen.contentWidth * 3 / 4, row.font), 0);
            action.setContent(row);
            screen.myCommentList.addItem(action);

            action.setContent(row);
        }
        if (screen.myComments.size() == 0) {
            screen.myCommentList.addItem(StoreUtil.createEmptyHint(screen.myCommentList.innerWidth,
                    (byte) (screen.screenWidth / 40)));
        } else {
            StoreUtil.addPager(screen.myCommentList, screen.screenWidth,
                    myTotalPages, myLoadedPage);
        }
    }

    /**
     * The vector and the list row change only when AppState.deleteComment succeeds. Both removals
     * must use the same index so that list rows keep matching vector entries.
     */
    static void deleteSelectedComment(CommentListScreen screen) {
        if (AppState.deleteComment(selectedComment.id)) {
            if (screen.tabSelector.selectedIndex == 0) {
                screen.comments.removeElementAt(screen.commentList.selectedIndex);
                screen.commentList.removeSelected();
                // A single remaining item is the pager alone, so the page is reloaded.
                if (screen.commentList.items.size() == 1) {
                    screen.startCommentPageLoad();
                }
            } else if (screen.tabSelector.selectedIndex == 1) {
                screen.myComments.removeElementAt(screen.myCommentList.selectedIndex);
                screen.myCommentList.removeSelected();
                if (screen.myCommentList.items.size() == 1) {
                    screen.startMyCommentPageLoad();
                }
            }
        }
    }
}
