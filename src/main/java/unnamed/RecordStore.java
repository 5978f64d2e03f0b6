package unnamed;

public final class RecordStore
{
	private BinFile file;
        
	// opens the "database" bin file
	private RecordStore(Controller owner, byte unused)
	{
		if (file == null) {
			try {
				file = new BinFile("database");
				// Only the header and data are kept here. readRecord reopens the resource for
				// every read.
				file.closeStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// read a single record from the RecordStore
	public LevelData2 readRecord(int id)
	{
		// If the read fails, an empty table comes back instead of null.
		LevelData2 record = new LevelData2();
		try
		{
			record.load(file.openStream(id,false));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (file != null) file.closeStream();
		}
		return record;
	}

	public RecordStore(Controller owner) {this(owner, (byte)0);}
}
