/*
 * On its own thread, loads and builds the user's own comment list, puts it in the owner's
 * components in place of the general list, moves focus to it and hides the loading indicator.
 */
package unnamed;

final class ListSwapThread extends Thread {
    private CommentListScreen owner;

    ListSwapThread(CommentListScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        CommentListScreen.loadMyComments(owner);
        CommentListScreen.buildMyCommentList(owner);
        owner.components.removeElement(owner.myCommentList);
        owner.components.removeElement(owner.commentList);
        owner.components.addElement(owner.myCommentList);
        owner.commentList.focused = false;
        owner.myCommentList.focused = true;
        AppState.hideLoading();
    }
}
