package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;

/**
 * Helpers of the community screens: log, drawing, images, time and text formats, the empty hint,
 * the pager, and the record store that keeps the ids of unread messages, one id a record.
 */
public final class StoreUtil {
    private static final String UNREAD_STORE = "unread";

    public static void log(String s) {
        System.out.println(s);
    }

    public static void fillBox(Graphics g, int rgb, int x, int y, int w, int h) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            log("no image " + name + " " + e);
            return null;
        }
    }

    /** "MM-dd HH:mm" of a time in milliseconds. */
    public static String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH)) + " "
                + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** Cuts the text to fit the width, ending it with "..." when cut. */
    public static String truncate(String s, int width, Font font) {
        if (s == null)
            return "";
        if (font.stringWidth(s) <= width)
            return s;
        int n = s.length();
        while (n > 0 && font.stringWidth(s.substring(0, n) + "...") > width)
            n--;
        return s.substring(0, n) + "...";
    }

    /** The row an empty list shows: a text and no link. */
    public static TextItem createEmptyHint(int width, byte gap) {
        ActionItem item = new ActionItem();
        item.width = width;
        RowLayout row = new RowLayout();
        row.paddingY = gap;
        item.setContent(row);
        row.addText("暂无内容", 0x393535);
        item.setContent(row);
        return item;
    }

    /** Appends the pager row: "上一页" and "下一页" as links where there is such a page. */
    public static void addPager(FocusableItem list, int screenWidth, int totalPages, int currentPage) {
        ActionItem item = new ActionItem();
        item.width = list.innerWidth;
        RowLayout row = new RowLayout();
        row.textSpacing = (byte) (screenWidth / 20);
        item.setContent(row);
        if (currentPage > 1)
            row.focusables.addElement(row.addText("上一页", 0x3F760A));
        row.addText(currentPage + "/" + totalPages, 0x393535);
        if (currentPage < totalPages)
            row.focusables.addElement(row.addText("下一页", 0x3F760A));
        list.addItem(item);
        item.setContent(row);
    }

    private static javax.microedition.rms.RecordStore openUnread() throws Exception {
        return javax.microedition.rms.RecordStore.openRecordStore(UNREAD_STORE, true);
    }

    /** The unread ids: id to Integer record id. */
    public static Hashtable loadUnreadIds() {
        Hashtable ids = new Hashtable();
        try {
            javax.microedition.rms.RecordStore rs = openUnread();
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int recordId = e.nextRecordId();
                ids.put(new String(rs.getRecord(recordId), "UTF-8"), new Integer(recordId));
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            log("loadUnreadIds " + e);
        }
        return ids;
    }

    public static void saveUnreadId(String id) {
        try {
            javax.microedition.rms.RecordStore rs = openUnread();
            byte[] b = id.getBytes("UTF-8");
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            log("saveUnreadId " + e);
        }
    }

    public static void deleteRecord(int recordId) {
        try {
            javax.microedition.rms.RecordStore rs = openUnread();
            rs.deleteRecord(recordId);
            rs.closeRecordStore();
        } catch (Exception e) {
            log("deleteRecord " + e);
        }
    }
}
