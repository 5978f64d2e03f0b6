package unnamed;

/** Loads another page of the top ranking and swaps the list in. */
final class TopPageLoader extends Thread {
    private RankScreen owner;

    TopPageLoader(RankScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        // The load only fetches while the cache is empty.
        RankScreen.topRanks = null;
        RankScreen.ensureRankData();
        owner.components.removeElement(owner.topList);
        RankScreen.rebuildTopList(owner);
        owner.addComponent(owner.topList);
        owner.topList.focused = true;
        owner.topList.activate();
        AppState.hideLoading();
    }
}
