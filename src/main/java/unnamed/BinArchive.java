/*
 * Loads a packed resource whose header and payload are masked by a one-byte key, and serves its
 * entries as offsets, streams or decoded images. readHeader strips the key from the entry count,
 * each offset and the payload, so entry i of data runs from offsets[i] up to offsets[i + 1].
 * openEntry and openFrameStream reopen the resource and hand out one shared stream, which
 * closeStream ends. Images come from decodeImage, either directly, through a per-id array, or
 * through a small least-recently-used cache keyed on id, decode option and scale that clearCache
 * resets.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BinArchive {

    private String resourceName;
    private int      entryCount = 0;  // offsets array length
    private int      frameCount = 0;
    /**
     * Key read from the first byte; subtracted from the entry count, from each offset times its
     * index, and from every payload byte.
     */
    private int       offsetKey = 0;
    public byte[]    data;
    public Image     image;
    private int[]    offsets;
    // cache functions
    private boolean  sized         = false;
    private boolean  cacheEnabled = false;
    /**
     * Number of cache slots; the cache arrays are all this long once readHeader allocates them.
     */
    private short    cacheSize = 0;
    private Image[]  cachedImages;
    private short[]  cacheKeys;     
    /**
     * Holds a permutation of 0 to cacheSize - 1, which loadCachedImage keeps intact on every
     * lookup.
     */
    private short[]  cacheOrder;
    private byte[]   cacheFlags;
    private int[]    cacheSizes;
    /**
     * The one open stream; openEntry, openFrameStream and closeStream replace or close it, so a
     * stream handed out earlier is closed by the next open.
     */
    private DataInputStream stream;

  /**
   * Sets sized, so readHeader derives frameCount and cacheSize from the entry count, loads the
   * whole payload and allocates one cache slot per entry but the last.
   */
  public BinArchive(String binName, boolean cachable, boolean preload) throws IOException
    {
        sized=true;
        cacheEnabled = false;
        this.resourceName = binName;
  stream  = new DataInputStream(BinArchive.class.getResourceAsStream("/" + binName));
        readHeader();

    }  
    
   /**
    * Loads payload up to offsets[frameCount]; a frameCount of 0 loads nothing and allocates no
    * cache, and a cacheSize above 0 allocates that many slots.
    */
   public BinArchive(String binName, int frameCount, int cacheSize) throws IOException
    {
        this.resourceName = binName;
        this.frameCount = frameCount;
        this.cacheSize = (short) cacheSize;
        stream  = new DataInputStream(BinArchive.class.getResourceAsStream("/" + binName));            
         readHeader();

    }
    
    
    /**
     * frameCount 0 stops readHeader from loading the payload. The bytes up to the last offset are
     * read here, and the key is subtracted as readHeader does.
     */
    public BinArchive(String binName) throws IOException 
    { 
        this.resourceName = binName;
        this.frameCount = 0;
        cacheSize = 0;
             
        stream  = new DataInputStream(BinArchive.class.getResourceAsStream("/" + binName));            
         readHeader();     
         // The last offset marks the payload's end, so the whole payload is read.
         data = new byte[offsets[entryCount - 1]];
         
            stream.readFully(data);
            for(int i = 0 ; i < data.length; i++) data[i] -= offsetKey;
             stream.close();
    }
    
    
    public final int getOffset(int p_id) {

        // Out-of-range ids give -1 instead of throwing.
        return (p_id >= 0 && p_id < offsets.length) ? offsets[p_id] : -1;
    
    }
    
   private final void readHeader() throws IOException  
    {     
        // Header layout is one key byte, a two-byte count, then four bytes per offset, which is
        // why openEntry skips 3 + entryCount × 4 bytes.
        offsetKey = stream.readUnsignedByte();
        
        entryCount = stream.readUnsignedShort() - offsetKey;
        offsets = new int[entryCount];
        
        if(sized)
        {
        frameCount = entryCount - 1;
        cacheSize = (short) (entryCount - 1);
            
        }
        
            for(int i = 0; i < entryCount; i++)
            {
                // Each stored offset carries key × index on top; with key 5, a stored 60 at index
                // 3 gives 45.
                offsets[i] =stream.readInt() - (offsetKey * i);
    
                }
        
          
          // Offset frameCount ends the last loaded entry, so entries 0 to frameCount - 1 can be
          // decoded.
          if(frameCount > 0)
        {
           data = new byte[offsets[frameCount]];
          stream.readFully(data);
          
          for(int i = 0 ; i < data.length; i++)
          {
          data[i] -= offsetKey;
          
              
          }
         
          // Cache arrays exist only when a payload was loaded and cacheSize is above 0;
          // loadCachedImage and clearCache index them.
          if(cacheSize > 0)
        {
                       
            cachedImages = new Image[cacheSize];
            cacheKeys = new short[cacheSize];	//index of which sprite
            cacheOrder = new short[cacheSize];	//usage order, 0 is least recently used
            cacheFlags = new byte[cacheSize];	//decode option
            cacheSizes = new int[cacheSize];	//scale percent
            
            clearCache();
                               
         }

        } 
    }  
         
    final public DataInputStream openEntry(int p_id) throws IOException 
    {
                   
     
        // The resource stream only reads forward, so it is reopened for each entry after closing
        // the previous one.
        closeStream();
        
        
              
        stream  = new DataInputStream(BinArchive.class.getResourceAsStream("/" + resourceName));
        // Skips header plus offset: with 5 entries and offset 40, 3 + 20 + 40 = 63 bytes.
        stream.skip(3 + (entryCount << 2) + offsets[p_id]);
        
           
        return stream;
        
    }
    
    final public DataInputStream openFrameStream(int p_id, boolean p_multi) throws IOException 
    {
                   
          
          if(p_multi)
          {
              
        closeStream();
        
        
        // Multi-part entries live in their own resource with the id padded to three digits: 7
        // gives name_007, 42 gives name_042, 123 gives name_123.
        stream  = new DataInputStream(BinArchive.class.getResourceAsStream("/" + resourceName + '_' + ((p_id < 10) ? "00" + p_id  : (p_id < 100) ? "0" + p_id  : "" + p_id)));
        
        } else
          {
          openEntry(p_id);
          }
           
        // Returns the shared stream, so the caller must finish with it before the next open or
        // closeStream.
        return stream;
        
    }
    
    
    final public void closeStream() 
    {
        
        try {
            
            
            if (stream != null) {
                stream.close();
            }
            
        } catch (Exception e) {
    e.printStackTrace();
            
        }
        // Cleared even when close fails, so later calls start from a fresh stream.
        stream = null; 
        
    }
    /**
     * Clears the image cache
     */
    final public void clearCache() 
    {
        image = null;
        
        for(short i = 0 ; i < cacheSize ; i++) 
        { 
            // Key and flag -1 mark an empty slot; order i makes slot 0 the first one evicted.
            cacheKeys[i] =-1;
            cacheOrder[i] =  i;
            cacheFlags[i] = -1;
            cacheSizes[i] = 100;
            cachedImages[i] = null; 
        }
    }
    
    final public Image getImage(final int p_id, final byte p_custom, final int p_scale) {
        if (sized && cacheEnabled) {
            return getCachedImage(p_id);
        } else {
            return loadCachedImage(p_id, p_custom, p_scale);
        }
    
    }
    
    final public Image getCachedImage(int p_id) 
    {
        if (sized && cacheEnabled) {
            // Indexed by id, so the id must be below cacheSize; each image is decoded once, raw
            // and at full size.
            if (cachedImages[p_id] == null) {
                cachedImages[p_id] = this.decodeImage(p_id, (byte)-1, 100);
            }
            image = cachedImages[p_id];
            return image;
        } else {
        
            return this.loadCachedImage(p_id, (byte)-1, 100);
        }
        
    }
    //returns the image, keeping it in the LRU cache when a cache size is set
    private Image loadCachedImage(final int p_id, final byte p_custom, final int p_scale) {
        image = null;
        // No slots: decode on every call and keep nothing.
        if (cacheSize <= 0) {
            image = decodeImage(p_id, p_custom, p_scale);
        } else {
            
            //search for index in cache
            short l_slot    = -1;
            loadCache: { 
        for(short j = 0 ; j < this.cacheSize; j++)
                {
                    // A hit needs id, option and scale all to match, so the same id at another
                    // scale takes its own slot.
                    if(cacheKeys[j] == p_id && cacheFlags[j] == p_custom && cacheSizes[j] == p_scale){
            
                        l_slot = j;
                        break loadCache; // found it
                        }
                    
                 }
            
        //if not found in cache then replace least recently used image (order = 0)
                l_slot = 0;
                // The slot with order 0 is the least recently used; slot 0 is kept if none has
                // order 0.
                for(short i  = 0 ; i < this.cacheSize ; i++)
            {
        
                if(cacheOrder[i] == 0)
                {
                l_slot = i;
                break;
                }             
         
            }
                this.cachedImages[l_slot] = decodeImage(p_id, p_custom, p_scale);
                cacheKeys[l_slot] = (short) p_id;
                cacheFlags[l_slot] = p_custom;
                cacheSizes[l_slot] = p_scale; 
                
    }        
            
            //update cacheOrder
            final short l_order = cacheOrder[l_slot];
            // Moves the slot to the top and shifts down every slot above its old order. With
            // orders 0,1,2 and a hit on slot 1, slot 1 goes to 3 then 2 and slot 2 drops to 1,
            // giving 0,2,1.
            cacheOrder[l_slot] = cacheSize;
            
            //move all cached images down one place
    for(short i = 0 ; i < this.cacheSize ; i++)
            {
                if (cacheOrder[i] > l_order) cacheOrder[i]--;
            
            }
            
            image = cachedImages[l_slot];
        } 
        return image;
    }
    
    /**
     * Reads offsets[p_id + 1], so p_id must be below entryCount - 1. Empty entries give null. A
     * negative option decodes raw bytes, 100 uses ImageDecoder's default, and other values pick a
     * mode of EffectTable.
     */
    private Image decodeImage(final int p_id, final byte p_custom, final int p_scale) {
        
    Image newimage = null;
        try {
            
            final int l_offset = offsets[p_id];
            // Entry length is the gap to the next offset.
            final int l_length = offsets[p_id + 1] - offsets[p_id];
            if(l_length == 0) return null;
            
            if (p_custom < 0) {
                newimage = Image.createImage(data, l_offset, l_length);
            } else {

                try {
                    final byte[] l_buffer = new byte[l_length];
                    // Copied so the decoder sees only this entry's bytes.
                    System.arraycopy(data, l_offset, l_buffer, 0, l_length);
                    
                    if(p_custom == 100)
                    {newimage = ImageDecoder.decode(l_buffer);}
                    else{
                    // Modes 0 to 2 choose a decoder call; any other mode leaves newimage null.
                    switch (EffectTable.effects[p_custom].mode) {
                        case 0:
                        newimage = ImageDecoder.decode(l_buffer, 0, 0);
                        break; 
            case 1:
                        newimage = ImageDecoder.decode(l_buffer, EffectTable.effects[p_custom].colorFrom, EffectTable.effects[p_custom].colorTo);
                       
            break;
                        case 2:
                        newimage = ImageDecoder.decode(l_buffer, 0);
                       
            break;
                        default:
            break;
            
                     }
                     }
                    
                } catch (Exception e) {
                  
                    // A failed custom decode returns getCachedImage's raw, full-size result,
                    // skipping the scale step below.
                    return getCachedImage(p_id);
                }
                
              
            }
            
            // scale when not at 100 percent
            if (p_scale != 100) {
                // If scaling throws, the outer catch keeps the unscaled image and returns it.
                newimage = ImageDraw.scale(newimage, p_scale);
            }
            
        } catch (Exception e) 
        {
            // failures are ignored
        }
        
        return newimage;
        
    }
    
}
