package unnamed;

/** Loads another page of the friend ranking and swaps the list in. */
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
        owner.friendList.activate();
        AppState.hideLoading();
    }
}
