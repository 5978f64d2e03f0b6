package unnamed;

/**
 * Plain holder. name and path start null, while the other fields start empty.
 */
public final class TextBundle {

    public String name;
    public String description = "";
    public String path;
    public String note = "";
    public String extra = "";

}
