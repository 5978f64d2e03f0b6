package unnamed;

/** A comment on the article, from the fields id, author id, author name, time, content. */
public final class CommentItem {
    public String id;
    public String authorId;
    public String authorName;
    public long time;
    public String content;

    CommentItem(String[] f) {
        id = f[0];
        authorId = f[1];
        authorName = f[2];
        time = Long.parseLong(f[3]);
        content = f[4];
    }
}
