package unnamed;

/** A message to the player, from the fields id, sender, time, content, status (1 = unread). */
public final class MessageItem {
    public String id;
    public String sender;
    public long time;
    public String content;
    public int status;

    MessageItem(String[] f) {
        id = f[0];
        sender = f[1];
        time = Long.parseLong(f[2]);
        content = f[3];
        status = Integer.parseInt(f[4]);
    }
}
