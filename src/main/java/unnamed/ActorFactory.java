package unnamed;

/**
 * Creates and initializes Command instances from table data.
 */
public final class ActorFactory {

	/**
	 * Static tables shared by every created Command.
	 */
	static LevelData2 spriteTable;

	static LevelData2 effectTable;

	static int[][] effectData;

    /**
     * Creates a new Command of the specified type with its configuration data
     * loaded and assigned. Returns null if data for the type is not found.
     * @param index the type identifier of the object to create
     * @param source the Actor that spawned or owns this object
     * @return initialized Command, or null if type data not found
     */
    public static Command create(int index, Actor2 source) {
        if(spriteTable == null) {
        	spriteTable = TableParser.loadData(3);
        }
    	// The per-index bound offsets are set before the lookup, so they are applied even when
    	// null is returned.
    	Command c = new Command(source);
    	c.id = index;
    	switch(index) {
    		case 42:
    			c.setBoundOffset(4, -4);
    			c.setLayer(32);
    			break;
    		case 71:
    		case 72:
    		case 73:
    			c.setBoundOffset(4, 4);
    			break;
    		default:
    			break;
    	}
    	String f;
    	String[] r = TableParser.lookupRecord(spriteTable, new int[] {0}, new String[] {String.valueOf(index)});
    	if(r == null || r.length < 1) {
    		return null;
    	}
    	f = r[0];
    	c.startX = TableParser.parseField(f, 5);
    	c.startY = TableParser.parseField(f, 6);
    	c.effectWidth = TableParser.parseField(f, 7);
    	c.effectHeight = TableParser.parseField(f, 8);
    	// Fields 11 and 12 come first, then 9 and 10, as setHitBox expects.
    	c.setHitBox(TableParser.parseField(f, 11), TableParser.parseField(f, 12), TableParser.parseField(f, 9), TableParser.parseField(f, 10));
    	return c;
    }

}
