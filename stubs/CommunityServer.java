package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the community server that the community MIDlet (AppState) asks, which can't be had
 * here. It listens on this machine's loopback, keeps users, articles, comments and messages in
 * memory from a small tab-separated seed file, and serves them as AppState reads them: a paged
 * list is a line "total TAB page" then one record a line; a change answers 1 or 0. Every request
 * names the asking player as user=ID; a POST's body is the text in UTF-8.
 * Run: java -cp target/classes unnamed.CommunityServer PORT SEEDFILE
 */
public final class CommunityServer implements HttpHandler {
    /** id to {id, name, avatar, score, friends (comma-separated ids)}. */
    private Hashtable users = new Hashtable();
    private Vector userOrder = new Vector();
    private Hashtable articles = new Hashtable();
    /** {id, article, author id, time, content}, newest first. */
    private Vector comments = new Vector();
    /** {id, to, from, time, status (1 = not yet delivered), content}, newest first. */
    private Vector messages = new Vector();
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("community server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server on the loopback (port 0 = any free one) with the seed file's data. */
    public static HttpServer start(int port, String seedFile) throws Exception {
        CommunityServer data = new CommunityServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seedFile), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] f = line.split("\t");
            if (f[0].equals("user")) {
                data.users.put(f[1], new String[] { f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : "" });
                data.userOrder.addElement(f[1]);
            } else if (f[0].equals("article")) {
                data.articles.put(f[1], f[2]);
            } else if (f[0].equals("comment")) {
                data.comments.addElement(new String[] { f[1], f[2], f[3], f[4], f[5] });
            } else if (f[0].equals("message")) {
                data.messages.addElement(new String[] { f[1], f[2], f[3], f[4], f[5], f[6] });
            }
        }
        in.close();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", data);
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) {
        try {
            Hashtable q = new Hashtable();
            String query = ex.getRequestURI().getRawQuery();
            String[] pairs = query == null ? new String[0] : query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                    q.put(pairs[i].substring(0, eq), java.net.URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0)
                body.write(buf, 0, n);
            String text = new String(body.toByteArray(), "UTF-8").replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
            String answer;
            synchronized (this) {
                answer = answer(ex.getRequestURI().getPath().substring(1), q, text);
            }
            byte[] out = (answer == null ? "not found" : answer).getBytes("UTF-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private String answer(String path, Hashtable q, String body) {
        String[] me = (String[]) users.get(q.get("user"));
        if (me == null)
            return null;
        int page = q.containsKey("page") ? Integer.parseInt((String) q.get("page")) : 1;
        int size = q.containsKey("size") ? Integer.parseInt((String) q.get("size")) : 10;
        String id = (String) q.get("id");
        Vector lines = new Vector();
        if (path.equals("login")) {
            String title = (String) articles.get(q.get("article"));
            return me[0] + "\t" + me[1] + "\t" + me[2] + "\t" + (title == null ? "" : title);
        } else if (path.equals("comments") || path.equals("mycomments")) {
            for (int i = 0; i < comments.size(); i++) {
                String[] c = (String[]) comments.elementAt(i);
                if (path.equals("comments") ? c[1].equals(q.get("article")) : c[2].equals(me[0]))
                    lines.addElement(c[0] + "\t" + c[2] + "\t" + ((String[]) users.get(c[2]))[1] + "\t" + c[3] + "\t" + c[4]);
            }
            return page(lines, page, size, null);
        } else if (path.equals("comment")) {
            comments.insertElementAt(new String[] { "c" + nextId++, (String) q.get("article"), me[0], "" + System.currentTimeMillis(), body }, 0);
            return "1";
        } else if (path.equals("delcomment")) {
            return remove(comments, id, 2, me[0]);
        } else if (path.equals("messages")) {
            for (int i = 0; i < messages.size(); i++) {
                String[] m = (String[]) messages.elementAt(i);
                if (m[1].equals(me[0]))
                    lines.addElement(m);
            }
            return page(lines, page, size, null);
        } else if (path.equals("delmessage")) {
            return remove(messages, id, 1, me[0]);
        } else if (path.equals("reply") || path.equals("send")) {
            String to = (String) q.get("to");
            for (int i = 0; to == null && i < messages.size(); i++) {
                String[] m = (String[]) messages.elementAt(i);
                if (m[0].equals(id) && m[1].equals(me[0]))
                    to = m[2];
            }
            if (to == null || !users.containsKey(to))
                return "0";
            messages.insertElementAt(new String[] { "m" + nextId++, to, me[0], "" + System.currentTimeMillis(), "1", body }, 0);
            return "1";
        } else if (path.equals("rename")) {
            me[1] = body;
            return "1";
        } else if (path.equals("top") || path.equals("friends")) {
            String friends = "," + me[4] + ",";
            Vector ranked = new Vector();
            for (int i = 0; i < userOrder.size(); i++) {
                String[] u = (String[]) users.get(userOrder.elementAt(i));
                if (path.equals("top") || u == me || friends.indexOf("," + u[0] + ",") >= 0) {
                    int at = 0;
                    while (at < ranked.size() && Integer.parseInt(((String[]) ranked.elementAt(at))[3]) >= Integer.parseInt(u[3]))
                        at++;
                    ranked.insertElementAt(u, at);
                }
            }
            for (int i = 0; i < ranked.size(); i++) {
                String[] u = (String[]) ranked.elementAt(i);
                lines.addElement(u[0] + "\t" + u[1] + "\t" + (i + 1) + "\t" + u[3]);
            }
            // Page 1 starts with the asking player's own entry.
            return page(lines, page, size, (String) lines.elementAt(ranked.indexOf(me)));
        }
        return null;
    }

    /**
     * One page of the lines, 1-based, clamped to the pages there are; first the own line on page 1.
     * Messages (String[] records) are written as id, sender name, time, content, status, and are
     * delivered by it: a new one is sent once with status 1, then with status 0.
     */
    private String page(Vector lines, int page, int size, String own) {
        int total = Math.max(1, (lines.size() + size - 1) / size);
        page = Math.max(1, Math.min(page, total));
        StringBuffer out = new StringBuffer(total + "\t" + page + "\n");
        if (own != null && page == 1)
            out.append(own).append('\n');
        for (int i = (page - 1) * size; i < lines.size() && i < page * size; i++) {
            Object line = lines.elementAt(i);
            if (line instanceof String[]) {
                String[] m = (String[]) line;
                line = m[0] + "\t" + ((String[]) users.get(m[2]))[1] + "\t" + m[3] + "\t" + m[5] + "\t" + m[4];
                m[4] = "0";
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /** Removes the record with this id when field owner holds the player; 1 if it did. */
    private static String remove(Vector records, String id, int owner, String me) {
        for (int i = 0; i < records.size(); i++) {
            String[] r = (String[]) records.elementAt(i);
            if (r[0].equals(id) && r[owner].equals(me)) {
                records.removeElementAt(i);
                return "1";
            }
        }
        return "0";
    }
}
