package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Rows of text: a table whose rows hold fields split by '|', or text that layout wraps into lines
 * and drawText shows a few characters a frame. An entry is a u16 row count, then each row as
 * writeUTF, so it ends by itself inside an unbounded entry stream.
 */
public final class LevelData2
{
    /** The rows after load or setText, the lines after layout. */
    public int lineCount;
    public int visibleLines;
    public int firstLine;
    /** The number of rows before layout wrapped them (the options of a choice). */
    public int optionCount;
    public int width;
    public int height;
    public int color;
    /** The option a prompt opens on, and its look; the prompt's owner sets them. */
    public int selection;
    public int style;
    private String[] rows = new String[0];
    private String mark = "$";
    private int shown;

    public final void load(DataInputStream in) throws IOException
    {
        int n = in.readUnsignedShort();
        rows = new String[n];
        for (lineCount = 0; lineCount < n; lineCount++)
            rows[lineCount] = in.readUTF();
        optionCount = n;
        visibleLines = n;
        firstLine = 0;
        shown = 0;
    }

    public final String getRow(int i)
    {
        return rows[i];
    }

    public final void setText(String text)
    {
        rows = new String[] { text };
        lineCount = optionCount = visibleLines = 1;
        firstLine = 0;
        shown = 0;
    }

    public static String[] split(String s, String sep)
    {
        Vector parts = new Vector();
        int from = 0;
        int at;
        while ((at = s.indexOf(sep, from)) >= 0)
        {
            parts.addElement(s.substring(from, at));
            from = at + sep.length();
        }
        parts.addElement(s.substring(from));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /**
     * Wraps the rows into lines no wider than w pixels of the canvas font; nl breaks a line and
     * mark switches the highlight colour on and off (it takes no width). At most h pixels of
     * lines are visible at once.
     */
    public final void layout(int w, int h, String nl, String mark, boolean unused1, boolean unused2)
    {
        Font font = GameCanvas2.font;
        Vector lines = new Vector();
        for (int r = 0; r < rows.length; r++)
        {
            String[] parts = split(rows[r], nl);
            for (int p = 0; p < parts.length; p++)
            {
                String s = parts[p];
                int start = 0;
                int lineWidth = 0;
                for (int i = 0; i < s.length(); i++)
                {
                    if (s.startsWith(mark, i))
                        continue;
                    int cw = font.charWidth(s.charAt(i));
                    if (lineWidth + cw > w && i > start)
                    {
                        lines.addElement(s.substring(start, i));
                        start = i;
                        lineWidth = 0;
                    }
                    lineWidth += cw;
                }
                lines.addElement(s.substring(start));
            }
        }
        this.mark = mark;
        optionCount = rows.length;
        rows = new String[lines.size()];
        lines.copyInto(rows);
        lineCount = rows.length;
        width = w;
        height = h;
        visibleLines = Math.min(lineCount, Math.max(1, h / measure(false, 1)));
        firstLine = 0;
        shown = 0;
    }

    /** Lays the text out in a box of w x h pixels. */
    public final void setSize(int w, int h)
    {
        layout(w, h, "\n", mark, false, false);
    }

    /** Draws every line from (x, y), gap pixels apart. */
    public final void show(int x, int y, boolean unused, int gap)
    {
        drawText(x, y, Graphics.TOP | Graphics.LEFT, gap, false, false, 0, null);
    }

    /** Line height of the canvas font plus gap pixels. */
    public static int measure(boolean unused, int gap)
    {
        return GameCanvas2.lineHeight + gap;
    }

    /** True once every character of the last page is shown. */
    public final boolean isComplete()
    {
        return firstLine + visibleLines >= lineCount && shown >= pageLength();
    }

    /** Shows the whole page at once, or turns to the next page when it is shown already. */
    public final void advance(boolean unused, int unused2)
    {
        if (shown < pageLength())
            shown = pageLength();
        else if (firstLine + visibleLines < lineCount)
        {
            firstLine += visibleLines;
            shown = 0;
        }
    }

    private int pageLength()
    {
        int n = 0;
        for (int i = firstLine; i < firstLine + visibleLines && i < lineCount; i++)
            n += rows[i].length();
        return n;
    }

    /** Draws the page, two more characters each call. */
    public final void drawText(int x, int y, int anchor, boolean unused1, int gap, boolean unused2, boolean unused3, boolean unused4, int unused5)
    {
        if (shown < pageLength())
            shown += 2;
        paint(x, y, anchor, gap, shown);
    }

    /** Draws every line at once. */
    public final void drawText(int x, int y, int anchor, int gap, boolean unused1, boolean unused2, int unused3, Object unused4)
    {
        firstLine = 0;
        visibleLines = lineCount;
        paint(x, y, anchor, gap, Integer.MAX_VALUE);
    }

    private void paint(int x, int y, int anchor, int gap, int chars)
    {
        Graphics g = GameCanvas2.graphics;
        g.setColor(color);
        boolean marked = false;
        for (int i = firstLine; i < firstLine + visibleLines && i < lineCount && chars > 0; i++, y += measure(false, gap))
        {
            String s = rows[i];
            int left = x;
            if ((anchor & Graphics.HCENTER) != 0)
                left -= GameCanvas2.font.stringWidth(s) / 2;
            else if ((anchor & Graphics.RIGHT) != 0)
                left -= GameCanvas2.font.stringWidth(s);
            for (int c = 0; c < s.length() && chars > 0; c++, chars--)
            {
                char ch = s.charAt(c);
                if (s.startsWith(mark, c))
                {
                    marked = !marked;
                    g.setColor(marked ? 0xFF0000 : color);
                    continue;
                }
                g.drawChar(ch, left, y, Graphics.TOP | Graphics.LEFT);
                left += GameCanvas2.font.charWidth(ch);
            }
        }
    }

    /** Draws one string on the canvas in its current colour. */
    public static void drawText(String text, int x, int y, int anchor, boolean unused)
    {
        GameCanvas2.graphics.drawString(text, x, y, anchor);
    }
}
