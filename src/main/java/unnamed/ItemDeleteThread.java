package unnamed;

final class ItemDeleteThread extends Thread {
    private CommentListScreen owner;

    ItemDeleteThread(CommentListScreen page) {
        owner = page;
    }

    /**
     * The old list must leave components before rebuildCommentList replaces owner.commentList,
     * or it stays attached. Loading is hidden last.
     */
    public final void run() {
        CommentListScreen.reloadComments(owner);

        owner.components.removeElement(owner.commentList);

        CommentListScreen.rebuildCommentList(owner);
        owner.addComponent(owner.commentList);
        owner.commentList.focused = true;

        owner.commentList.activate();

        AppState.hideLoading();
    }
}
