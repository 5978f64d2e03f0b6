/*
 * Runs the community MIDlet against a local CommunityServer over HTTP and drives it with key
 * presses to check home navigation, focus moves, the ranking pages and challenge, comments,
 * messages, the nickname change and an unreachable server. Setup starts the server on a free port,
 * passes its URL, user u1 and article a1 through system properties, then starts unnamed.MainMidlet
 * and waits for home screen 0. Tests run in name order against one shared MIDlet and server, so
 * server-side changes made by one test remain for the next; each test starts by going home through
 * open. press waits until the canvas is idle, and get reads the server's own view to check what a
 * screen sent.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** The community MIDlet against the server stand-in, driven by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {
    /**
     * Set once in start and used by get for every server check.
     */
    static String url;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; the seed file fills the server's users,
        // comments and messages.
        HttpServer server = CommunityServer.start(0, "stubs/community-seed.txt");
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("community.server", url);
        System.setProperty("community.user", "u1");
        System.setProperty("community.article", "a1");
        Host.start("unnamed.MainMidlet");
        // Home is screen 0; startup is given 20 s.
        assertTrue(Host.waitFor(new Host.Cond() {
            public boolean ok() { return AppState.screenManager.current == 0; }
        }, 20000));
    }

    /** Presses a key (a game action, or 98/99 for the soft keys) and waits for its frame. */
    static void press(int key) throws Exception {
        final KeyState canvas = (KeyState) AppState.GAME_CANVAS;
        // 0 presses nothing, so press(0) only waits; 98 and 99 become the raw codes -6 and -7, and
        // any other key is a game action turned into this canvas's key code.
        if (key != 0)
            canvas.keyPressed(key == 98 ? -6 : key == 99 ? -7 : canvas.getKeyCode(key));
        // Idle means no pending key, no current key, no load running and no screen change queued.
        Host.Cond idle = new Host.Cond() {
            public boolean ok() {
                return canvas.pending == 0 && KeyState.currentKey == 0 && !AppState.loading && AppState.screenManager.nextScreen < 0;
            }
        };
        assertTrue(Host.waitFor(idle, 5000));
        // Idle is checked twice around a 150 ms pause, so a moment of idleness between frames is
        // not taken as the key's work being done.
        Thread.sleep(150);
        assertTrue(Host.waitFor(idle, 5000));
    }

    static void keys(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++)
            press(keys[i]);
    }

    static BaseScreen screen() {
        return AppState.screenManager.screen;
    }

    /** From home: 0 ranking, 1 comments, 2 messages. */
    static void open(int row) throws Exception {
        // Backs out one screen at a time with 98 until home; from home itself the loop is skipped.
        while (AppState.screenManager.current != 0)
            press(98);
        for (int i = 0; i < row; i++)
            press(Canvas.DOWN);
        press(Canvas.FIRE);
    }

    static String text(RowLayout row) {
        StringBuffer s = new StringBuffer();
        // Joins every item's text with a trailing bar: items A and B give "A|B|"; each item must
        // be a TextItem.
        for (int i = 0; i < row.items.size(); i++)
            s.append(((TextItem) row.items.elementAt(i)).text).append('|');
        return s.toString();
    }

    static String get(String path) throws Exception {
        // Reads the whole response byte by byte and decodes it as UTF-8, so the Chinese text in
        // the seed compares.
        InputStream in = new URL(url + "/" + path).openStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0;)
            b.write(c);
        in.close();
        return new String(b.toByteArray(), "UTF-8");
    }

    /** Presses EditScreen's OK with this text in its field or box. */
    static void enter(String text, boolean box) throws Exception {
        EditScreen editor = AppState.getEditor();
        if (box)
            editor.getTextBox().setString(text);
        else
            editor.getTextField().setString(text);
        final BaseScreen before = screen();
        // okCommand is private, so it is fetched by reflection and passed to commandAction as the
        // soft key would, with the display's current screen.
        editor.commandAction((Command) Host.field(EditScreen.class, "okCommand").get(editor), MainMidlet.midlet.display.getCurrent());
        if (AppState.screenManager.nextScreen >= 0) // a comment or a reply reopens the list
            assertTrue(Host.waitFor(new Host.Cond() {
                public boolean ok() { return screen() != before; }
            }, 5000));
        // Presses nothing; only waits for the canvas to be idle.
        press(0);
    }

    @Test
    public void a_homeAndBack() throws Exception {
        // Row 1 opens screen 41; FIRE on its first row opens 43 with NavigationTarget.mode 0,
        // where b_ gets mode 1 for the player's own comment.
        open(1);
        assertEquals(41, AppState.screenManager.current);
        press(Canvas.FIRE); // someone else's comment
        assertEquals(43, AppState.screenManager.current);
        assertEquals(0, NavigationTarget.mode);
        press(98); // a titled screen goes back on 98
        assertEquals(41, AppState.screenManager.current);
        press(98);
        assertEquals(0, AppState.screenManager.current);
        // From home, FIRE on row 0 opens 31, and the other soft key 99 also returns home.
        press(Canvas.FIRE);
        assertEquals(31, AppState.screenManager.current);
        press(99);
        assertEquals(0, AppState.screenManager.current);
    }

    @Test
    public void b_focusMovesThroughListTabsHeaderAndLinks() throws Exception {
        open(1);
        CommentListScreen s = (CommentListScreen) screen();
        assertTrue(s.commentList.focused);
        press(Canvas.UP); // row 0 hands the focus to the tabs
        assertFalse(s.commentList.focused);
        press(Canvas.LEFT); // tab 0 again, before "my comments" exist
        press(Canvas.UP);
        RankItem header = (RankItem) s.components.elementAt(0);
        assertTrue(header.content.focused);
        // Three downs take the focus from the header back into the list, ending on row 1.
        keys(new int[] { Canvas.DOWN, Canvas.DOWN, Canvas.DOWN });
        assertTrue(s.commentList.focused);
        assertEquals(1, s.commentList.selectedIndex); // the player's own comment: 查看, 删除
        RowLayout row = ((RankItem) s.commentList.getSelectedItem()).content;
        assertEquals(0, row.selectedIndex);
        // Two rights stop at index 1, the row's last link.
        keys(new int[] { Canvas.RIGHT, Canvas.RIGHT });
        assertEquals(1, row.selectedIndex);
        press(Canvas.LEFT);
        assertEquals(0, row.selectedIndex);
        press(Canvas.FIRE);
        assertEquals(43, AppState.screenManager.current);
        assertEquals(1, NavigationTarget.mode);
    }

    @Test
    public void c_rankingTopFriendsPagesChallenge() throws Exception {
        open(0);
        RankScreen s = (RankScreen) screen();
        keys(new int[] { Canvas.UP, Canvas.LEFT, Canvas.DOWN }); // tab 0 again, before the friend list exists
        assertTrue(s.topList.focused);
        assertEquals("u1", RankScreen.myRank.id);
        assertEquals(11, s.topList.items.size()); // 10 players and the pager
        // Ten downs from row 0 reach the pager at index 10.
        for (int i = 0; i < 10; i++)
            press(Canvas.DOWN);
        press(Canvas.FIRE); // 下一页
        assertEquals(4, s.topList.items.size());
        // topRanks now holds the second page, starting at u11.
        assertEquals("u11", ((RankEntry) RankScreen.topRanks.elementAt(0)).id);
        assertEquals("游客1", ((RankEntry) RankScreen.topRanks.elementAt(1)).name);
        // Up to the tabs, right to the friend tab: the friend list replaces the top list.
        keys(new int[] { Canvas.UP, Canvas.RIGHT });
        assertTrue(s.components.contains(s.friendList));
        assertFalse(s.components.contains(s.topList));
        assertEquals("u2", ((RankEntry) RankScreen.friendRanks.elementAt(0)).id);
        assertEquals(3, RankScreen.friendRanks.size()); // u2, u3, u5: not the player
        keys(new int[] { Canvas.LEFT, Canvas.LEFT, Canvas.RIGHT, Canvas.RIGHT }); // each tab twice: no list twice
        assertFalse(s.components.contains(s.topList));
        assertEquals(3, s.components.size()); // header, tabs, friend list
        // FIRE on u2 opens 32 and sends a challenge that the server then lists among u2's
        // messages.
        keys(new int[] { Canvas.DOWN, Canvas.FIRE });
        assertEquals(32, AppState.screenManager.current);
        assertTrue(get("messages?user=u2&page=1&size=10").indexOf("向你发起挑战!") > 0);
    }

    @Test
    public void d_commentWrittenShowsInMineAndIsDeleted() throws Exception {
        open(1);
        // Two ups from the list reach the header, whose FIRE opens the editor; true below writes
        // into its text box.
        keys(new int[] { Canvas.UP, Canvas.UP, Canvas.FIRE });
        enter("a new comment", true);
        CommentListScreen s = (CommentListScreen) screen();
        // Up to the tabs, right to the player's own comments, down into that list.
        keys(new int[] { Canvas.UP, Canvas.RIGHT, Canvas.DOWN });
        RowLayout row = ((ActionItem) s.myCommentList.getSelectedItem()).content;
        assertTrue(text(row).indexOf("a new comment") >= 0);
        // Right to the delete link and FIRE raise dialog 1; the next FIRE confirms and closes it.
        keys(new int[] { Canvas.RIGHT, Canvas.FIRE });
        assertNotNull(AppState.dialogs[1]);
        press(Canvas.FIRE);
        assertNull(AppState.dialogs[1]);
        assertEquals(-1, get("mycomments?user=u1&page=1&size=10").indexOf("a new comment"));
        assertEquals(2, s.myCommentList.items.size()); // the seed's own comment and the pager
    }

    @Test
    public void e_messageViewedRepliedDeleted() throws Exception {
        open(2);
        // m1 starts unread in the record store, and viewing it must clear that.
        assertTrue(StoreUtil.loadUnreadIds().containsKey("m1"));
        press(Canvas.FIRE); // 查看
        assertEquals(16, AppState.screenManager.current);
        assertEquals("m1", MessageView.message.id);
        assertFalse(StoreUtil.loadUnreadIds().containsKey("m1"));
        press(98);
        assertEquals(6, AppState.screenManager.current);
        keys(new int[] { Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE }); // 回复 to m2
        enter("thanks", true);
        assertEquals(6, AppState.screenManager.current);
        assertTrue(get("messages?user=u3&page=1&size=10").indexOf("thanks") > 0);
        MessageListScreen s = (MessageListScreen) screen();
        // Down to m3, right to its delete link, FIRE, then FIRE again to confirm.
        keys(new int[] { Canvas.DOWN, Canvas.DOWN, Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE }); // 删除 m3
        // Two messages stay, and the list shows three items.
        assertEquals(2, MessageListScreen.messages.size());
        assertEquals(3, s.messageList.items.size());
        assertEquals(-1, get("messages?user=u1&page=1&size=10").indexOf("m3"));
    }

    @Test
    public void f_nicknameChanges() throws Exception {
        open(2);
        // Up to the header and FIRE open the nickname editor; false below writes into its text
        // field.
        keys(new int[] { Canvas.UP, Canvas.FIRE });
        enter("新名字", false);
        assertEquals("新名字", AppState.currentUser.name);
        // The header row's first text is the new name.
        assertTrue(text(((MessageListScreen) screen()).container.content).startsWith("新名字|"));
        assertTrue(get("login?user=u1&article=a1").indexOf("新名字") > 0);
        open(1); // a comment after the rename sends the box's text
        keys(new int[] { Canvas.UP, Canvas.UP, Canvas.FIRE });
        enter("after the rename", true);
        assertTrue(get("mycomments?user=u1&page=1&size=10").indexOf("after the rename") > 0);
    }

    @Test
    public void g_unreachableServerShowsEmptyLists() throws Exception {
        // Binds a free port and closes it, so the server URL points at a port nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        String saved = AppState.server;
        AppState.server = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        // The finally restores the real server for any later test.
        try {
            open(1);
            CommentListScreen s = (CommentListScreen) screen();
            // A failed load leaves only the empty hint in the list.
            assertEquals(1, s.commentList.items.size()); // the empty hint
            press(Canvas.FIRE);
            assertEquals(41, AppState.screenManager.current);
            MessageListScreen.messages = null; // the messages' first load, as in a new session
            open(2);
            // FIRE on the hint keeps screen 6; UP must move the focus into the header.
            press(Canvas.FIRE); // the messages' empty hint
            press(Canvas.UP);
            assertEquals(6, AppState.screenManager.current);
            assertTrue(((MessageListScreen) screen()).container.content.focused);
            // Deleting a comment with no server reached reports false.
            assertFalse(AppState.deleteComment("c1"));
        } finally {
            AppState.server = saved;
        }
    }
}
