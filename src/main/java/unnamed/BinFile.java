package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BinFile
{
	private DataInputStream stream;
	private String resourceName;
	private int entryCount = 0; //number of entries in the offset table
	private int last = 0; //position of final frame in data[]
	private int[] offsets; //image offsets
	private int key = 0; //encryption key
	private boolean animated = false; //animatable bin; true enables cache
	private boolean cached = false;
	private short cacheSize = 0;
	public byte[] data; //stored raw data
	public Image currentImage; //default/most recently requested image
	
	//image cache
	private Image[] cache;
	private short[] cacheObject; //frame index in cache slot
	private short[] lru; //lru tracking, low number = least recently used
	private byte[] cacheEffect; //effect index, -1 = none
	private int[] cacheScale; //scale in percent

	public BinFile(String url, int last, int cacheSize) throws java.io.IOException
	{
		this.resourceName = url;
		this.last = last;
		this.cacheSize = (short)cacheSize; //manual cache setting
		// cacheSize is stored as a short.
		stream = new DataInputStream(BinFile.class.getResourceAsStream("/" + url));
		readHeader();
	}

	public BinFile(String url,boolean cachable,boolean preload) throws java.io.IOException
	{
		animated = true; //animated files size the cache to all frames
		cached = false;
		this.resourceName = url;
		stream = new DataInputStream(BinFile.class.getResourceAsStream("/" + url));
		readHeader();
	}

	public BinFile(String url) throws java.io.IOException
	{
		this.resourceName = url;
		last = 0;
		cacheSize = 0;
		stream = new DataInputStream(BinFile.class.getResourceAsStream("/" + url));
		readHeader();
		// The data length is the last offset. The key is subtracted here as well, as readHeader does.
		data = new byte[offsets[entryCount - 1]]; //data is present
		stream.readFully(data);
		for (int i = 0; i < data.length; i++) data[i] -= key; //decrypt
		stream.close();
	}

	public final int getOffset(int index)
	{
		// An out-of-range index returns -1 rather than throwing.
		if ((index < 0) || (index >= entryCount))
			return -1;
		else
			return offsets[index];
	}

	private void readHeader() throws java.io.IOException
	{
		key = stream.readUnsignedByte();
		// Each stored count and offset is raised by the key. With key 3, a stored offset of 106 at
		// entry 2 means 100.
		entryCount = stream.readUnsignedShort() - key;
		offsets = new int[entryCount];

		if (animated) {
			last = entryCount-1;
			cacheSize = (short)(entryCount-1);
		}

		//read offsets
		for (int i = 0; i<entryCount; i++) {
			offsets[i] = stream.readInt() - (key*i);
		}

		//no data present; cleanup
		if (last<=0) {
			return;
		}

		// data was present; continue creating
		data = new byte[offsets[last]];
		stream.readFully(data);
		// Every data byte is stored raised by the key, so the key is subtracted here, wrapping in
		// byte range.
		for (int i = 0; i < data.length; i++) data[i] -= key; //decrypt

		//Initialize cache
		if (cacheSize>0) {
			cache = new Image[cacheSize];
			cacheObject = new short[cacheSize];
			lru = new short[cacheSize];
			cacheEffect = new byte[cacheSize];
			cacheScale = new int[cacheSize];
			clearCache();
		}
	}

	public final DataInputStream seekStream(int id) throws IOException
	{
		closeStream();
		// The resource is reopened so the skip counts from the start of the file.
		stream = new DataInputStream(BinFile.class.getResourceAsStream("/" + resourceName));

		// The header is 1 key byte, a 2-byte count and 4 bytes per offset. With 10 entries and
		// offset 50, the skip is 40+3+50=93.
		stream.skip((entryCount << 2) + 3 + offsets[id]);
		return stream;
	}

	public final DataInputStream openStream(int id, boolean subfiles) throws IOException
	{
		if (!subfiles) return seekStream(id);

		closeStream();
		stream = new DataInputStream(
				BinFile.class.getResourceAsStream("/" + resourceName + "_" +
				(id < 10 ? "00" + id : id < 100 ? "0" + id : "" + id)));

		return stream;
	}

	//close stream
	public final void closeStream()
	{
		try {
			if (stream != null) stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stream = null;
	}

	//clear image cache
	public final void clearCache()
	{
		currentImage = null;
		for (short t = 0; t < cacheSize; t++) {
			cacheObject[t] = -1;
			// Ranks restart as the slot indexes 0..cacheSize-1, with rank 0 as least recently
			// used.
			lru[t] = t;
			cacheEffect[t] = -1;
			cacheScale[t] = 100;

			cache[t] = null;
		}
	}

	public final Image getImage(int frame, byte effect, int scaling) 
	{
		//cache for full animations
		if (animated && cached)
			return getCachedImage(frame);

		return getLruImage(frame,effect,scaling);
	}

	public final Image getCachedImage(int frame)
	{
		//most recent image
		if (animated && cached)
		{
			if (cache[frame] == null)
				cache[frame] = decodeImage(frame, (byte)-1, 100);
			currentImage = cache[frame];
			return currentImage;
		}
		else //No default cache support, always defer to LRU
			return getLruImage(frame,(byte)-1,100);
	}
        
	private Image getLruImage(int frame, byte effect, int scaling)
	{
		int cacheSlot = -1, oldRank;

		currentImage = null;
		if (cacheSize>0) {
			//Does cache have frame
			for (int i = 0; i<cacheSize; i++) {
				// A hit needs frame, effect and scale to all match.
				if (cacheObject[i] != frame) continue;
				if (cacheEffect[i] != effect) continue;
				if (cacheScale[i] != scaling) continue;

				cacheSlot = i;
				break;
			}

			//If not cached, replace the least recently used slot
			if (cacheSlot == -1) {
				// The slot holding rank 0 is evicted.
				cacheSlot = 0;
				for (short s = 0; s < cacheSize; s++)
					if (lru[s] == 0) {
						cacheSlot = s;
						break;
					}
				cache[cacheSlot] = decodeImage(frame,effect,scaling);
				cacheObject[cacheSlot] = (short)frame;
				cacheEffect[cacheSlot] = effect;
				cacheScale[cacheSlot] = scaling;
			}

			oldRank = lru[cacheSlot]; //old cached rank
			// Rank bookkeeping keeps the ranks a permutation. For [0,1,2] with slot 0 used, it
			// becomes [2,0,1].
			lru[cacheSlot] = cacheSize;
			for (int i = 0; i < cacheSize; i++)
				if (lru[i] > oldRank)
					lru[i]--; //old cache rank; lower rank values
			currentImage = cache[cacheSlot];
		} else {
			currentImage = decodeImage(frame,effect,scaling); //no cache
		}
		return currentImage;
	}

	private Image decodeImage(int index, byte effect, int scale)
	{
		Image image = null;
		try {
			int off = offsets[index]; //image offset
			// The length comes from the next offset, so index must be below the last entry.
			int img_len = offsets[index+1] - offsets[index]; //image length
			if (img_len == 0) return null; //0-length images
			if (effect < 0) { //use phone decoder
				image = Image.createImage(data, off, img_len);
			} else { //use the custom decoder
				try {
					byte[] temp = new byte[img_len];
					System.arraycopy(data, off, temp, 0, img_len);
					if (effect == 100)
						image = ImageDecoder.decode(temp);
					else {
						switch (EffectTable.effects[effect].mode)
						{
							case 0 : image = ImageDecoder.decode(temp, 0, 0); break;
							case 1 : image = ImageDecoder.decode(temp,EffectTable.effects[effect].colorFrom, EffectTable.effects[effect].colorTo); break;
							case 2 : image = ImageDecoder.decode(temp, 0); break;
						}
					}
				} catch (Exception te) { //try to use phone decoder
					// Falls back to the platform decoder through the cache, which skips scaling
					// and updates currentImage.
					return getCachedImage(index);
				}
			}
			if (scale != 100)
				image = ImageDraw.scale(image, scale); //scaled
		} catch (Exception e) {
			// decoding failed; the image stays as far as it was built
		}
		return image;
	}
}
