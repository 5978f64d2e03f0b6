package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.pixel;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data layer over the shipped archives: tables, image entries, text pages, frames. */
public class DataTest {

    @BeforeClass
    public static void device() throws Exception {
        Host.device();
        Controller.database = new Database(new Controller());
    }

    @Test
    public void tableRowsFromTheDatabaseArchive() {
        LevelData2 hero = Controller.loadTable(17);
        assertTrue(hero.lineCount > 0);
        String[] rows = Controller.query(hero, new int[] {0, 1}, new String[] {"1", "2"});
        assertEquals(1, rows.length);
        assertTrue(rows[0].startsWith("1|2|"));
        assertEquals(2, Controller.parseCell(rows[0], 1));
        assertEquals(Integer.parseInt(LevelData2.split(rows[0], "|")[5]), Controller.parseCell(rows[0], 5));
        assertEquals(0, Controller.query(hero, new int[] {0, 1}, new String[] {"1", "999"}).length);
        // Lists inside a field; an empty field is an empty list, a missing field is empty.
        assertArrayEquals(new int[] {7, 9}, Controller.parseIntArray("7, 9"));
        assertEquals(0, Controller.parseIntArray("").length);
        assertEquals("", Controller.getField("1|2", 5));
    }

    @Test
    public void imageEntriesDecodeScaleAndRecolour() {
        BinArchive misc = ResourceCache.get(75);
        assertSame(misc, ResourceCache.get(75));
        Image buttons = misc.getCachedImage(20);
        assertEquals(120, buttons.getWidth());
        assertEquals(32, buttons.getHeight());
        assertSame(buttons, misc.image);
        Image half = misc.getImage(24, (byte) -1, 50);
        assertEquals(200, half.getWidth());
        assertEquals(50, half.getHeight());
        assertEquals(0xC0C0C0, pixel(half, 10, 10));
        // Effect 0 recolours the palette colour C0C0C0 to red; effect 1 is a silhouette in blue.
        EffectTable red = new EffectTable();
        red.mode = 1;
        red.colorFrom = 0xC0C0C0;
        red.colorTo = 0xFF0000;
        EffectTable blue = new EffectTable();
        blue.mode = 2;
        EffectTable.effects = new EffectTable[] {red, blue};
        assertEquals(0xFF0000, pixel(misc.getImage(5, (byte) 0, 100), 3, 3));
        assertEquals(0, pixel(misc.getImage(5, (byte) 1, 100), 3, 3));
        // An effect the table lacks falls back to the plain image.
        assertEquals(0xC0C0C0, pixel(misc.getImage(5, (byte) 7, 100), 3, 3));
        EffectTable.effects = new EffectTable[0];
    }

    @Test
    public void aKeyedArchiveReadsAlikeThroughEveryConstructor() throws Exception {
        // test resource "keyed": key 7, one entry (misc's image 20, 120x32), each byte raised by 7.
        BinArchive images = new BinArchive("keyed", true, false);
        BinArchive whole = new BinArchive("keyed");
        assertArrayEquals(images.data, whole.data);
        assertEquals(120, whole.getCachedImage(0).getWidth());
        assertEquals(120, new BinFile("keyed").getImage(0, (byte) -1, 100).getWidth());
    }

    @Test
    public void missingArchivesAndBadIds() throws Exception {
        // An id ImageNames lacks has no archive; an entry past the end decodes to null.
        assertNull(ResourceCache.get(99));
        assertNull(ResourceCache.get(75).getCachedImage(64));
        // A table id past the archive's end reads as an empty table.
        assertEquals(0, Controller.loadTable(200).lineCount);
        try {
            new BinArchive("no_such_archive", true, false);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void dialoguePagesFromATextPack() throws Exception {
        BinArchive pack = Controller.openPack(3);
        LevelData2 text = new LevelData2();
        text.load(pack.openEntry(0));
        pack.closeStream();
        assertTrue(text.lineCount > 0);

        int h = LevelData2.measure(false, 1);
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十\n末");
        text.layout(GameCanvas2.font.charWidth('一') * 10, 2 * h, "\n", "$", false, true);
        assertEquals(4, text.lineCount);
        assertEquals(2, text.visibleLines);
        GameCanvas2.graphics = Image.createImage(640, 360).getGraphics();
        text.drawText(0, 0, 20, false, 1, true, true, false, 1);
        assertFalse(text.isComplete());
        text.advance(false, 1);           // the first page at once
        assertEquals(0, text.firstLine);
        text.advance(false, 1);           // then the second page
        assertEquals(2, text.firstLine);
        assertFalse(text.isComplete());
        text.advance(false, 1);
        assertTrue(text.isComplete());
    }

    @Test
    public void frameTilesDrawAndMirror() {
        Image screen = Image.createImage(200, 100);
        GameCanvas2.graphics = screen.getGraphics();
        GameCanvas2.graphics.setColor(0);
        GameCanvas2.graphics.fillRect(0, 0, 200, 100);
        // One tile: image 0 of the player archive (24x48), at (10, 0) from an origin of (0, 0).
        byte[] rec = {1, 0, 0, 0, 0, 0, 24, 0, 48, 0, 0, 11, 0, 10, 0, 0};
        FrameData frame = new FrameData(0);
        frame.load(rec, 0);
        frame.drawTiles(100, 0, 0, false, -1, 100);
        assertEquals(0x2050D0, pixel(screen, 110, 5));
        assertEquals(0, pixel(screen, 100 - 11, 5));
        frame.drawTiles(100, 50, 1, false, -1, 100);    // mirrored about x 100: 66..89
        assertEquals(0x2050D0, pixel(screen, 100 - 11, 55));
        assertEquals(0, pixel(screen, 110, 55));
    }
}
