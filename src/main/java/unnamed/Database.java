/*
 * Reads LevelData2 records by id from the "database" archive. The constructor loads the archive
 * once; each readRecord opens a stream at the entry's offset, loads the record and then closes the
 * stream.
 */
package unnamed;

public final class Database
{ private  BinArchive database;
 
 public LevelData2 readRecord(int p_id)
 {
     LevelData2 record = new LevelData2();
     
     try
     {    
        // On any failure the record is returned as constructed, without loaded data.
        record.load(database.openFrameStream(p_id, false));
         
     }catch(Exception p_e)
     { p_e.printStackTrace();
         
     }finally
     { if(database != null) database.closeStream();
     }
     
     
    return record;}
  private Database(Controller p_owner, byte p_unused){
      
      if(database == null)
      {
       try
       {
       database = new BinArchive("database");
       database.closeStream();  
           
       }catch(Exception p_e)
      {
        
          p_e.printStackTrace();
          
      }
      
          
      }
      
  }
  
  public Database(Controller p_owner)
  {
      this(p_owner, (byte) 0);
  }
    
}
