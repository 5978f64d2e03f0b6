/*
 * Turns a requested screen number into the live screen and keeps the path back. Callers write
 * nextScreen; update, once a frame, reads and clears it, builds the screen through create and
 * records the one left in history, which back pops. Numbers that create answers with null, such as
 * the editor states, change nothing here, so the screen below stays current.
 */
package unnamed;

import java.util.Vector;

/**
 * The community's screens by number: 0 home, 31 ranking, 41 the article's comments, 6 messages,
 * 43 a comment, 16 a message, 32 a challenge; 42 (write a comment), 17 (reply) and the nickname
 * edit are EditScreen's text entry over the current screen. Setting nextScreen opens one on the
 * next frame; goBack returns along the screens opened since home. It hears EditScreen's OK.
 */
final class ScreenManager implements EventHandler {
    private static final String[] TITLES = { "评论", "我的评论", "信件", "挑战" };
    /**
     * -1 means no request; a number of a screen that create cannot build is dropped.
     */
    volatile int nextScreen = -1;
    int current = -1;
    BaseScreen screen;
    private Vector history = new Vector();
    /**
     * Set by back so the screen being left is not pushed again on the way back.
     */
    private boolean backward;

    void update() {
        if (nextScreen < 0)
            return;
        int id = nextScreen;
        nextScreen = -1;
        BaseScreen next = create(id);
        if (next == null)
            return;
        if (id == 0)
            history.removeAllElements();
        else if (!backward && current >= 0 && current != id)
            history.addElement(new Integer(current));
        backward = false;
        current = id;
        screen = next;
    }

    void back() {
        // Example: history [0, 31] on screen 41 requests 31 and leaves [0].
        if (history.size() > 0) {
            backward = true;
            nextScreen = ((Integer) history.lastElement()).intValue();
            history.removeElementAt(history.size() - 1);
        } else if (current == 0) {
            AppState.midlet.notifyDestroyed();
        } else {
            nextScreen = 0;
        }
    }

    private BaseScreen create(int id) {
        switch (id) {
        case 0:
            return new HomeScreen();
        case 31:
            return new RankScreen();
        case 41:
            return new CommentListScreen();
        case 6:
            return new MessageListScreen();
        case 43:
            CommentItem c = NavigationTarget.comment;
            return detail(NavigationTarget.mode, c.authorName + "  " + StoreUtil.formatTime(c.time), c.content);
        case 16:
            MessageItem m = MessageView.message;
            return detail(2, m.sender + "  " + StoreUtil.formatTime(m.time), m.content);
        case 32:
            // The challenge message is sent while the screen is built, so each opening of 32 sends
            // it again.
            return detail(3, "发起挑战", AppState.sendMessage(ChallengeScreen.opponentId, "向你发起挑战!") ? "挑战已发出" : "挑战未能发出");
        case 42:
            EditScreen.initialText = null;
            // Returning null keeps the current screen under the editor.
            AppState.getEditor().setState((byte) 9);
            return null;
        case 17:
            EditScreen.initialText = null;
            AppState.getEditor().setState((byte) 11);
            return null;
        }
        return null;
    }

    /** A titled screen with a heading line and a text wrapped to the width. */
    private static BaseScreen detail(int title, String head, String body) {
        TitledScreen s = new TitledScreen();
        s.titles = TITLES;
        s.titleIndex = title;
        ActionItem item = new ActionItem();
        item.y = 6;
        item.width = s.contentWidth;
        RowLayout row = new RowLayout();
        item.setContent(row);
        row.addText(head, 0x3F760A);
        int start = 0;
        // Wraps greedily: a line ends where one more character would pass innerWidth, or at the
        // text's end; an empty body adds only the heading.
        for (int end = 1; end <= body.length(); end++) {
            if (end == body.length() || row.font.stringWidth(body.substring(start, end + 1)) > row.innerWidth) {
                row.addLine(body.substring(start, end), 0x393535);
                start = end;
            }
        }
        item.setContent(row);
        s.addComponent(item);
        return s;
    }

    /** EditScreen's OK: 1 the nickname, 9 a comment, 11 a reply. */
    public void onEvent(Object source, int code) {
        EditScreen editor = (EditScreen) source;
        if (code == 1) {
            // The name row is rebuilt only when the rename succeeds and the message list is
            // showing.
            if (AppState.rename(editor.getTextField().getString()) && screen instanceof MessageListScreen)
                ((MessageListScreen) screen).buildNameEditRow();
        } else if (code == 9) {
            AppState.postComment(editor.getTextBox().getString());
            nextScreen = 41;
        } else if (code == 11) {
            AppState.replyMessage(MessageListScreen.selectedMessage.id, editor.getTextBox().getString());
            nextScreen = FormState.returnScreen;
        }
    }
}
