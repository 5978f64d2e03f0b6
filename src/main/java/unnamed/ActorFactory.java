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
    	String row;
    	String[] rows = Controller.query(spriteTable, new int[] {0}, new String[] {String.valueOf(index)});
    	if(rows == null || rows.length < 1) {
    		return null;
    	}
    	row = rows[0];
    	c.startX = Controller.parseCell(row, 5);
    	c.startY = Controller.parseCell(row, 6);
    	c.effectWidth = Controller.parseCell(row, 7);
    	c.effectHeight = Controller.parseCell(row, 8);
    	// Fields 11 and 12 come first, then 9 and 10, as setHitBox expects.
    	c.setHitBox(Controller.parseCell(row, 11), Controller.parseCell(row, 12), Controller.parseCell(row, 9), Controller.parseCell(row, 10));
    	return c;
    }

}
