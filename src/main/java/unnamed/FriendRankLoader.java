package unnamed;

/** Loads the friend ranking the first time its tab is chosen and shows it in place of the top list. */
final class FriendRankLoader extends Thread {
    private RankScreen owner;

    FriendRankLoader(RankScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        RankScreen.loadFriendRanks(owner);
        RankScreen.rebuildFriendList(owner);
        owner.components.removeElement(owner.topList);
        owner.addComponent(owner.friendList);
        owner.friendList.focused = true;
        owner.topList.focused = false;
        owner.friendList.activate();
        AppState.hideLoading();
    }
}
