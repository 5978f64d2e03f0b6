package unnamed;

/** The message screen 16 shows, and the screen it came from. */
final class MessageView {
    static MessageItem message;
    static int returnScreen;
}
