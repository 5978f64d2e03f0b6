/*
 * Holds one frame decoded from a byte record: the frame's origin and size plus a list of tiles,
 * each with a code, a type and a relative position. load fills the parallel arrays from the
 * record, and drawTiles walks them to paint either coloured squares or images fetched through
 * ResourceCache. reset empties the frame.
 */
package unnamed;

public final class FrameData
{
    private int count;//数量
    protected int originX;//开始绘制的点X
    protected int originY;//开始绘制的点Y
    protected int tileWidth; //帧宽度
    protected int tileHeight;//帧高度
    private int[] tileCodes;//砖块帧
    private int[] tileXs;//相对X坐标
    private int[] tileYs;//相对Y坐标
    /**
     * A type of 99 marks a colour block, and any other type is the key passed to
     * ResourceCache.get.
     */
    private int[] tileTypes;
    protected int layer = 0;
    /**
     * Holds whichever archive was used for the most recent tile drawn.
     */
    private BinArchive sprite = null;
    protected FrameData(int layer)
    {
        this.layer = layer;
    }

    protected final void reset() {
        count = 0;
        originX = 0;
        originY = 0;
        tileCodes = null;
        tileXs = null;
        tileYs = null;
        sprite = null;
        tileTypes = null;
    }

    /**
     * Tiles are drawn from last to first, so tile 0 is painted last. The low 12 bits of a code
     * pick the image or colour case, and bits 12 to 14 go to ImageDraw.drawTile next to flip. For
     * example, code 0x2005 gives code 5 and the value 2.
     */
    protected final void drawTiles(int offsetX, int offsetY, int flip, boolean focusFirst, int effect, int scale)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            int code = tileCodes[i] & 0xFFF;
            // Even colour codes fill a 100x100 square at the tile position in black, red or white.
            // Odd codes only pass the same colour to GameCanvas2.setColor and draw nothing here.
            if (tileTypes[i] == 99)
            {
                //颜色块
                switch (code)
                {
                    case 0:
                        GameCanvas2.graphics.setColor(0);
                        GameCanvas2.graphics.fillRect(tileXs[i] + offsetX, tileYs[i] + offsetY, 100, 100);
                        break;
                    case 1:
                        GameCanvas2.setColor(0);
                        break;
                    case 2:
                        GameCanvas2.graphics.setColor(16711680);
                        GameCanvas2.graphics.fillRect(tileXs[i] + offsetX, tileYs[i] + offsetY, 100, 100);
                        break;
                    case 3:
                        GameCanvas2.setColor(16711680);
                        break;
                    case 4:
                        GameCanvas2.graphics.setColor(16777215);
                        GameCanvas2.graphics.fillRect(tileXs[i] + offsetX, tileYs[i] + offsetY, 100, 100);
                        break;
                    case 5:
                        GameCanvas2.setColor(16777215);
                }
            }
            else
            {
                // The image is asked for with the tile code, the effect narrowed to a byte and the
                // scale. A tile whose image comes back null is skipped.
                sprite = ResourceCache.get(tileTypes[i]);
                sprite.getImage(code, (byte) effect, scale);
                if (sprite.image != null)
                {
                    ImageDraw.drawTile(sprite.image, tileXs[i], tileYs[i], offsetX, offsetY, originX, originY, tileCodes[i] >> 12 & 0x7, flip);
                }

            }

        }
    }

    /**
     * The record is 9 header bytes (an unsigned count, then signed 2-byte origin X, origin Y,
     * width and height), followed by 7 bytes per tile: a 2-byte code, a 1-byte unsigned type, and
     * a signed 2-byte X and Y. Two tiles take 9 + 2*7 = 23 bytes from offset.
     */
    protected final void load(byte[] tilesetBytes, int offset)
    {
        
        try
        {        	
        	// 1字节，块儿数量
        	int index = offset;
            count = tilesetBytes[index++] & 255;   // 1-byte bundle size
            // 2字节，左上绝对X
            originX = readShortValue(tilesetBytes, index); index += 2;
            // 2字节，左上绝对Y
            originY = readShortValue(tilesetBytes, index); index += 2;
            // 2字节，宽
            tileWidth = readShort(tilesetBytes, index); index += 2;
            // 2字节，高
            tileHeight = readShort(tilesetBytes, index); index += 2;
            tileCodes = new int[count];
            tileXs = new int[count];
            tileYs = new int[count];
            tileTypes = new int[count];            		
            for (int i = 0; i < count; i++)
            {
                // The code is sign-extended, but the masks in drawTiles still recover its parts.
                // For example, 0xF005 reads as -4091 and still yields code 5 and bits value 7.
                tileCodes[i] = readShortValue(tilesetBytes, index); index += 2; // 2-byte tile frame
                tileTypes[i] = tilesetBytes[index++] & 0xFF;
                
                tileXs[i] = readShort(tilesetBytes, index); index += 2;
                
                tileYs[i] = readShort(tilesetBytes, index); index += 2;
            }            
        }
        catch (Exception e)
        {
            // A record cut short leaves an empty frame, not a count with stale or half-filled tiles.
            e.printStackTrace();
            reset();
        }
        
    }

    private static short readShort(byte[] tilesetBytes, int offset)
    {
        // Reads big-endian. Only the low byte is masked, so the high byte carries the sign: bytes
        // 0xFF, 0x10 give -240.
        return (short)(tilesetBytes[offset] << 8 | tilesetBytes[offset + 1] & 0xFF);
    }
    /**
     * The same signed value, widened to int.
     */
    private static int readShortValue(byte[] tilesetBytes, int offset)
    {
        return readShort(tilesetBytes, offset);
    }

}
