package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 信件列表 支持删除本地信息
 */
public final class MessageListScreen extends BaseScreen {

    /**
     * Paging state and the messages cache are static. While messages is not null, the constructor
     * does not fetch again.
     */
    private static int currentPage = 1;
    private static int pageSize = 10;
    private static int totalPages;
    private static int loadedPage;
    public FocusableItem messageList;
    public static Vector messages;
    public static MessageItem selectedMessage = null;
    public RankItem container;
    /**
     * Messages with this status have their ids kept in the local store, and later loads restore
     * the status from there.
     */
    private static int unreadStatus = 1;
    private static Hashtable knownIds;
    private int contentY;

    public MessageListScreen() {
        loadMessagesOnce();
        font = Theme.mainFont;
        contentY = contentTop;

        container = new TintedPanel(contentY, contentWidth);
        addComponent(container);

        container.setIcon(StoreUtil.loadImage(AppState.avatar));

        buildNameEditRow();

        contentY += container.height;
        createTitleBar("信息", 25, contentY, 6);
        contentY += 25;

        buildMessageList();

        addComponent(messageList);
        messageList.focused = true;
        messageList.activate();

    }

    public final void buildNameEditRow() {

        RowLayout content = new RowLayout();
        content.font = Theme.mainFont;
        content.paddingX = 15;
        TextItem nameItem = content.addText(AppState.currentUser.name, 4158986);
        TextItem editItem = new TextItem(4158986, "(修改)");

        // editItem goes straight into items, not through addText, so it is placed by hand next to
        // the name before relayout.
        editItem.x = nameItem.x + nameItem.width;
        editItem.y = nameItem.y;
        editItem.height = nameItem.height;
        editItem.width = content.font.stringWidth("(修改)");

        content.items.addElement(editItem);
        content.focusables.addElement(editItem);

        content.focused = false;
        content.relayout();

        container.setContent(content);
    }

    private void buildMessageList() {
        messageList = new ListView();
        messageList.setViewWidth(screenWidth);
        messageList.scrollable = true;
        messageList.focused = false;
        messageList.setBounds(0, contentY, contentWidth, contentHeight
                - (contentY - contentTop));

        int size = messages.size();
        for (int i = 0; i < size; i++) {
            MessageItem msg = (MessageItem) messages.elementAt(i);
            ActionItem row = new ActionItem();
            row.width = messageList.innerWidth;
            RowLayout content = new RowLayout();
            // e.g. 240 / 40 = 6 pixels of text spacing.
            content.textSpacing = (byte) (screenWidth / 40);
            content.paddingY = 2;
            content.paddingX = 2;
            content.font = Theme.mainFont;
            content.framed = false;
            row.setContent(content);

            // Rows with status 1 have three links ("查看", "回复", "删除"); other rows have two ("查看",
            // "删除"). onItemSelected relies on this order.
            if (msg.status == unreadStatus) {
                // 第一行
                content.addText(msg.sender, 4158986);
                content.addText("时间:" + StoreUtil.formatTime(msg.time), 0);
                content.appendInline(new ItemStyle(0, FontSpec.unreadMark));
                content.addText(StoreUtil.truncate(msg.content, contentWidth * 3 / 4, content.font), 0);
                content.focusables.addElement(content.addText("查看", 4158986));
                TextItem replyItem = new TextItem(4158986, "回复", content.font);
                content.appendInline(replyItem);
                replyItem.x += 10;
                content.focusables.addElement(content.items
                        .lastElement());
                TextItem deleteItem = new TextItem(4158986, "删除", content.font);
                content.appendInline(deleteItem);
                deleteItem.x += 10;
                content.focusables.addElement(content.items
                        .lastElement());
            } else {
                content.addText(msg.sender, 4158986);
                content.addText("时间:" + StoreUtil.formatTime(msg.time), 0);
                content.addText(StoreUtil.truncate(msg.content, contentWidth * 3 / 4, content.font), 0);
                content.focusables.addElement(content.addText("查看", 4158986));
                TextItem deleteItem = new TextItem(4158986, "删除", content.font);
                content.appendInline(deleteItem);
                deleteItem.x += 10;
                content.focusables.addElement(content.items
                        .lastElement());
            }
            content.focused = false;
            // The row's first link is preselected.
            content.select(0);
            row.setContent(content);
            messageList.addItem(row);
            row.setContent(content);
        }
        if (size == 0) {
            messageList.addItem(StoreUtil.createEmptyHint(messageList.innerWidth,
                    (byte) (screenWidth / 40)));
        } else {
            StoreUtil.addPager(messageList, screenWidth, totalPages, loadedPage);
        }
    }

    /**
     * Runs only while messages is null, so the first page stays cached after that.
     */
    private static void loadMessagesOnce() {
        if (messages == null) {
            messages = AppState.loadMessages(currentPage,
                    pageSize);
            totalPages = AppState.totalPages;
            currentPage = loadedPage = AppState.currentPage;

            KeyState.statusText = "handleMsgs...1";
            System.out.println("......handleMsgs..........1");
            // knownIds maps a message id to an Integer record number in the local store.
            knownIds = StoreUtil.loadUnreadIds();

            System.out.println(
                    "......handleMsgs..........2:"
                            + knownIds.size());
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                MessageItem msg = (MessageItem) messages
                        .elementAt(i);
                // Status-1 ids are written to the store. Stored ids set status 1 again on messages
                // the load returned without it.
                if (msg.status == unreadStatus) {
                    System.out.println("write...1:"
                            + msg.id);
                    StoreUtil.saveUnreadId(msg.id);
                    System.out.println("write...2");
                } else if (knownIds.containsKey(msg.id)) {
                    System.out.println("xiugai chng unread:"
                            + knownIds.size());
                    msg.status = unreadStatus;
                }
            }

            // Reloaded after the writes so that newly saved ids also have record numbers for
            // deleteUnreadRecord.
            knownIds = StoreUtil.loadUnreadIds();
            KeyState.statusText = "handleMsgs...2";
        }
    }

    public final void handleKeyInput() {

        super.handleKeyInput();

        // Unlike the comment screen, keys 98 and 99 are checked before the focus handling.
        if (KeyState.currentKey == 98) {
            AppState.screenManager.nextScreen = 0;
        } else if (KeyState.currentKey == 99) {
            AppState.goBack();
        }

        if (container.content.focused) {
            switch (KeyState.currentKey) {
                case 6:
                    container.content.focused = false;
                    messageList.focused = true;
                    messageList.select(0);
                    break;

                case 8:
                    AppState.getEditor().setState((byte) 1);
                    break;

            }
        } else if (messageList.selectedIndex == 0
                && KeyState.currentKey == 1) {
            messageList.focused = false;
            ActionItem selectedRow = (ActionItem) messageList
                    .getSelectedItem();
            selectedRow.content.focused = false;
            selectedRow.content.select(-1);

            container.content.focused = true;
            messageList.select(-1);
            container.content.selectedIndex = 0;
        } else if (!(messageList.selectedIndex == messageList.items
                .size() - 1 && KeyState.currentKey == 6)) {
            messageList.processKeys();
        }
    }

    public final void onItemSelected(Object source, int index) {

        super.onItemSelected(source, index);
        // Cleared on every selection and set again only for message rows.
        selectedMessage = null;

        ActionItem pagerRow;
        if (source == messageList) {

            TextItem selected = messageList.getSelectedItem();

            if (messageList.selectedIndex == messageList.items
                    .size() - 1) {
                pagerRow = (ActionItem) selected;
                TextItem pager = (TextItem) pagerRow.content.focusables
                        .elementAt(pagerRow.content.selectedIndex);

                if (pager.text.equals("上一页")) {
                    System.out.println("...prePage");
                    currentPage--;
                    startMessageLoad();
                } else {
                    System.out.println("...nextPage");
                    currentPage++;
                    startMessageLoad();
                }
                return;
            }

            // The instanceof check skips the empty hint item.
            if (selected instanceof ActionItem) {
                ActionItem item = (ActionItem) messageList
                        .getSelectedItem();

                selectedMessage = (MessageItem) messages
                        .elementAt(messageList.selectedIndex);

                if (selectedMessage.status == unreadStatus) {
                    if (item.content.selectedIndex == 0) {
                        // Opening or replying to a status-1 message removes its stored id and sets
                        // status 0 before leaving the screen.
                        deleteUnreadRecord(selectedMessage.id);
                        selectedMessage.status = 0;
                        MessageView.message = selectedMessage;
                        MessageView.returnScreen = 6;
                        AppState.screenManager.nextScreen = 16;
                    } else if (item.content.selectedIndex == 1) {
                        deleteUnreadRecord(selectedMessage.id);
                        selectedMessage.status = 0;

                        FormState.returnScreen = 6;
                        AppState.screenManager.nextScreen = 17;
                    } else {
                        showDeleteConfirmDialog();
                    }
                    return;
                }

                if (item.content.selectedIndex == 0) {
                    MessageView.message = selectedMessage;
                    MessageView.returnScreen = 6;
                    AppState.screenManager.nextScreen = 16;
                } else if (item.content.selectedIndex == 1) {
                    showDeleteConfirmDialog();
                }

            }
        }
    }

    private void startMessageLoad() {
        AppState.showLoading();
        new ReloadMessagesThread(this).start();
    }

    private void showDeleteConfirmDialog() {
        ConfirmBox dialog = new ConfirmBox(this);

        dialog.setMessage("确认删除?");
        AppState.dialogs[1] = dialog;
    }

    /**
     * id must have an entry in knownIds. The map is reloaded afterwards so it matches the store.
     */
    private static void deleteUnreadRecord(String id) {
        StoreUtil.deleteRecord(((Integer) knownIds.get(id))
                .intValue());
        knownIds = StoreUtil.loadUnreadIds();
    }

    /**
     * Removes the first message with a matching id. Does nothing before any load has happened.
     */
    public static void removeMessage(MessageItem msg) {
        if (messages == null) {
            return;
        }
        int size = messages.size();

        for (int i = 0; i < size; i++) {

            String id = ((MessageItem) messages.elementAt(i)).id;

            if (msg.id.equals(id)) {
                messages.removeElementAt(i);
                return;
            }
        }
    }

    static void loadMessages() {
        loadMessagesOnce();
    }

    static void detachMessageList(MessageListScreen screen) {
        screen.components.removeElement(screen.messageList);
    }

    static void rebuildMessageList(MessageListScreen screen) {
        screen.buildMessageList();
    }

    /**
     * The local record and the row are removed only when the server delete succeeds.
     */
    static void deleteSelectedMessage(MessageListScreen
                                           screen) {
        if (selectedMessage.status == unreadStatus) {
            if (AppState.deleteMessage(selectedMessage.id)) {
                deleteUnreadRecord(selectedMessage.id);
                messages.removeElement(selectedMessage);
                screen.messageList.removeSelected();
            }
        } else if (AppState.deleteMessage(selectedMessage.id)) {
            messages.removeElement(selectedMessage);
            screen.messageList.removeSelected();
        }

        // An empty page triggers a reload, whether or not the delete succeeded.
        if (messages.size() == 0) {
            screen.startMessageLoad();
        }
    }
}
