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
        	spriteTable = Controller.loadTable(3);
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
    	String[] r = Controller.query(spriteTable, new int[] {0}, new String[] {String.valueOf(index)});
    	if(r == null || r.length < 1) {
    		return null;
    	}
    	f = r[0];
    	c.startX = Controller.parseCell(f, 5);
    	c.startY = Controller.parseCell(f, 6);
    	c.effectWidth = Controller.parseCell(f, 7);
    	c.effectHeight = Controller.parseCell(f, 8);
    	// Fields 11 and 12 come first, then 9 and 10, as setHitBox expects.
    	c.setHitBox(Controller.parseCell(f, 11), Controller.parseCell(f, 12), Controller.parseCell(f, 9), Controller.parseCell(f, 10));
    	return c;
    }

}
