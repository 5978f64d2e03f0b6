package unnamed;

public final class RecordStore
{
	private BinFile file;
        
	// opens the "database" bin file
	private RecordStore(RecordDatabase rd, byte b)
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
	public Record readRecord(int id)
	{
		// If the read fails, an empty Record comes back instead of null.
		Record r = new Record();
		try
		{
			r.load(file.openStream(id,false));
			file.closeStream();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}

	public RecordStore(RecordDatabase rd) {this(rd, (byte)0);}
}
