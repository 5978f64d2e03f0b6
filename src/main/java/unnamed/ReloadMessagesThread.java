package unnamed;

/** Loads the current page of messages again and swaps the list in. */
final class ReloadMessagesThread extends Thread {
    private MessageListScreen owner;

    ReloadMessagesThread(MessageListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // The load only fetches while the cache is empty.
        MessageListScreen.messages = null;
        MessageListScreen.loadMessages();
        MessageListScreen.detachMessageList(owner);
        MessageListScreen.rebuildMessageList(owner);
        owner.addComponent(owner.messageList);
        owner.messageList.focused = true;
        owner.messageList.activate();
        AppState.hideLoading();
    }
}
