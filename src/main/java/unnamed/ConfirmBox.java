package unnamed;

/** The confirm dialog of a message delete. */
final class ConfirmBox extends Step {
    private MessageListScreen owner;

    ConfirmBox(MessageListScreen owner) {
        this.owner = owner;
    }

    public final void onTick() {
        if (state == 1) {
            MessageListScreen.deleteSelectedMessage(owner);
        }
    }
}
