package unnamed;

/** The player of the community. */
public final class User {
    public String id;
    public String name;
}
