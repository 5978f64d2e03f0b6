/*
 * Refetches the friend ranks on its own thread, rebuilds the friend list, re-adds it focused and
 * hides the loading indicator.
 */
package unnamed;

final class FriendPageLoader extends Thread {
    private RankScreen owner;

    FriendPageLoader(RankScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // The load only fetches while the cache is empty.
        RankScreen.friendRanks = null;
        RankScreen.loadFriendRanks(owner);
        owner.components.removeElement(owner.friendList);
        RankScreen.rebuildFriendList(owner);
        owner.addComponent(owner.friendList);
        owner.friendList.focused = true;
        // activate moves an out-of-range selection to row 0 before selecting it.
        owner.friendList.activate();
        AppState.hideLoading();
    }
}
