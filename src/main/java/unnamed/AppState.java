package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The community session: the display, the screen manager, the open dialogs and the wait mark, the
 * player and the article, and the requests to the community server. The server's address, the
 * player's id and the article's id are settings: the JAD properties Community-Server,
 * Community-User and Community-Article, or the system properties community.server,
 * community.user and community.article. A request that fails gives an empty list or false.
 */
public final class AppState {
    static boolean STAND_ALONE;
    static MIDlet midlet;
    static Canvas GAME_CANVAS;
    static ScreenManager screenManager = new ScreenManager();
    /** Slot 1 holds the confirm dialog. */
    static Step[] dialogs = new Step[2];
    static volatile boolean loading;
    static User currentUser = new User();
    static String avatar = "/community/avatar.png";
    static String articleTitle = "";
    static String article;
    static String server;
    /** The page count and the page served by the last paged request. */
    static int totalPages;
    static int currentPage;
    private static EditScreen editor;

    /** Reads the settings and asks the server who the player is and what the article is called. */
    static void login() {
        server = setting("Community-Server", "community.server");
        currentUser.id = setting("Community-User", "community.user");
        currentUser.name = currentUser.id;
        article = setting("Community-Article", "community.article");
        String s = request("login?article=" + article, null);
        if (s != null) {
            String[] f = split(s.trim(), '\t');
            currentUser.name = f[1];
            avatar = f[2];
            articleTitle = f[3];
        }
    }

    private static String setting(String jadName, String name) {
        String value = midlet.getAppProperty(jadName);
        return value != null ? value : System.getProperty(name);
    }

    /** One frame: the open dialog or the current screen gets the key, then the manager switches. */
    static void tick() {
        if (loading)
            return;
        Step dialog = dialogs[1];
        if (dialog != null) {
            dialog.handleKey(KeyState.currentKey);
            dialog.onTick();
            if (dialog.state != 0)
                dialogs[1] = null;
        } else if (screenManager.screen != null && KeyState.currentKey != 0) {
            screenManager.screen.handleKeyInput();
        }
        screenManager.update();
    }

    static EditScreen getEditor() {
        if (editor == null) {
            editor = new EditScreen();
            editor.listener = screenManager;
        }
        return editor;
    }

    static void goBack() {
        screenManager.back();
    }

    static void showLoading() {
        loading = true;
    }

    static void hideLoading() {
        loading = false;
    }

    static Vector loadComments(int page, int size) {
        return list("comments?article=" + article, page, size);
    }

    static Vector loadMyComments(int page, int size) {
        return list("mycomments", page, size);
    }

    static boolean deleteComment(String id) {
        return "1".equals(request("delcomment?id=" + id, null));
    }

    static boolean postComment(String text) {
        return "1".equals(request("comment?article=" + article, text));
    }

    static Vector loadMessages(int page, int size) {
        return list("messages", page, size);
    }

    static boolean deleteMessage(String id) {
        return "1".equals(request("delmessage?id=" + id, null));
    }

    static boolean replyMessage(String id, String text) {
        return "1".equals(request("reply?id=" + id, text));
    }

    static boolean sendMessage(String to, String text) {
        return "1".equals(request("send?to=" + to, text));
    }

    static boolean rename(String name) {
        if (!"1".equals(request("rename", name)))
            return false;
        currentUser.name = name;
        return true;
    }

    static Vector fetchTopRanks(int page, int size) {
        return list("top", page, size);
    }

    static Vector fetchFriendRanks(int page, int size) {
        return list("friends", page, size);
    }

    /**
     * A paged list: a first line "total TAB page", then one record a line, its fields split by
     * tabs; the path names the kind of record.
     */
    private static Vector list(String path, int page, int size) {
        Vector v = new Vector();
        totalPages = 0;
        currentPage = page;
        String s = request(path + (path.indexOf('?') < 0 ? "?" : "&") + "page=" + page + "&size=" + size, null);
        if (s == null)
            return v;
        String[] lines = split(s, '\n');
        String[] head = split(lines[0], '\t');
        totalPages = Integer.parseInt(head[0]);
        currentPage = Integer.parseInt(head[1]);
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].length() == 0)
                continue;
            String[] f = split(lines[i], '\t');
            if (path.startsWith("messages"))
                v.addElement(new MessageItem(f));
            else if (path.indexOf("comments") >= 0)
                v.addElement(new CommentItem(f));
            else
                v.addElement(new RankEntry(f));
        }
        return v;
    }

    /** GET, or POST of body in UTF-8; the answer's text, or null when the server can't be had. */
    private static String request(String path, String body) {
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(server + "/" + path + (path.indexOf('?') < 0 ? "?" : "&") + "user=" + currentUser.id);
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                OutputStream out = c.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK)
                return null;
            InputStream in = c.openInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0)
                b.write(buf, 0, n);
            in.close();
            return new String(b.toByteArray(), "UTF-8");
        } catch (Exception e) {
            StoreUtil.log("request " + path + ": " + e);
            return null;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
            }
        }
    }

    static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0, end;
        while ((end = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] a = new String[parts.size()];
        parts.copyInto(a);
        return a;
    }
}
