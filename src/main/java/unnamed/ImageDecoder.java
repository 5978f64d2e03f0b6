package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Decodes a PNG entry with its palette (PLTE) changed: a colour swapped for another, or every
 * entry set to one colour. A PNG without a palette decodes unchanged.
 */
public final class ImageDecoder
{
    public static Image decode(byte[] png)
    {
        return Image.createImage(png, 0, png.length);
    }

    /** Every palette colour equal to from (0xRRGGBB) becomes to. */
    public static Image decode(byte[] png, int from, int to)
    {
        recolour(png, from, to, false);
        return decode(png);
    }

    /** Every palette colour becomes color: the image's silhouette. */
    public static Image decode(byte[] png, int color)
    {
        recolour(png, 0, color, true);
        return decode(png);
    }

    private static void recolour(byte[] png, int from, int to, boolean all)
    {
        int at = 8;
        while (at + 8 <= png.length)
        {
            int length = readInt(png, at);
            if (png[at + 4] == 'P' && png[at + 5] == 'L' && png[at + 6] == 'T' && png[at + 7] == 'E')
            {
                for (int i = at + 8; i + 2 < at + 8 + length; i += 3)
                {
                    if (all || ((png[i] & 0xFF) << 16 | (png[i + 1] & 0xFF) << 8 | png[i + 2] & 0xFF) == from)
                    {
                        png[i] = (byte) (to >> 16);
                        png[i + 1] = (byte) (to >> 8);
                        png[i + 2] = (byte) to;
                    }
                }
                int crc = crc(png, at + 4, length + 4);
                int end = at + 8 + length;
                png[end] = (byte) (crc >> 24);
                png[end + 1] = (byte) (crc >> 16);
                png[end + 2] = (byte) (crc >> 8);
                png[end + 3] = (byte) crc;
                return;
            }
            at += length + 12;
        }
    }

    private static int readInt(byte[] b, int at)
    {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    /** The PNG chunk CRC (CRC-32) of length bytes from off. */
    private static int crc(byte[] b, int off, int length)
    {
        int c = 0xFFFFFFFF;
        for (int i = off; i < off + length; i++)
        {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++)
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
        }
        return ~c;
    }
}
