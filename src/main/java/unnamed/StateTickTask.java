package unnamed;

final class StateTickTask extends Step {
    private CommentListScreen owner;

    StateTickTask(CommentListScreen owner) {
        this.owner = owner;
    }

    /**
     * Deletes the selected comment only while state is 1. Any other value does nothing on
     * this tick.
     */
    public final void onTick() {
        if(state == 1) {
            CommentListScreen.deleteSelectedComment(owner);
        }
    }
}
