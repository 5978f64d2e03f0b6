package unnamed;

public final class RecordStore
{
	private BinFile file;
        
	// opens the "database" bin file
	private RecordStore(Controller rd, byte b)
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
		LevelData2 r = new LevelData2();
		try
		{
			r.load(file.openStream(id,false));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (file != null) file.closeStream();
		}
		return r;
	}

	public RecordStore(Controller rd) {this(rd, (byte)0);}
}
