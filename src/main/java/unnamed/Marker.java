package unnamed;

/**
 * A speaker marker of a dialogue (database table 24, GameScreen.addMarker): its portrait kind,
 * screen position, facing and the slide of its portrait, and which one is speaking.
 */
public final class Marker {
    public int id;
    public int kind;
    public int x;
    public int y;
    public boolean flipped;
    public int offset;
    /** Slide steps left, 15 pixels each. */
    public int steps;
    public int frame;
    /** The speaking marker: only it is drawn. */
    public boolean active;
}
