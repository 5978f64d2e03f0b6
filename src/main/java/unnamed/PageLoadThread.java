package unnamed;

final class PageLoadThread extends Thread {
    private CommentListScreen owner;

    PageLoadThread(CommentListScreen screen) {
        owner = screen;
    }

    /**
     * The old list is removed before buildMyCommentList replaces the field, so only the new list
     * stays in components.
     */
    public final void run() {
        CommentListScreen.loadMyComments(owner);
        owner.components.removeElement(
                owner.myCommentList);
        CommentListScreen.buildMyCommentList(owner);

        owner.addComponent(owner.myCommentList);

        owner.myCommentList.focused = true;
        owner.commentList.focused = false;

        owner.myCommentList.activate();

        AppState.hideLoading();
    }
}
