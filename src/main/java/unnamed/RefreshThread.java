package unnamed;

final class RefreshThread extends Thread {
    private ListScreen owner;

    RefreshThread(ListScreen owner) {
        this.owner = owner;
    }

    /**
     * Runs off the UI thread. The old list is removed before rebuilding and the new one is added
     * afterwards, then it takes focus and the waiting indicator is hidden.
     */
    public final void run() {
        ListScreen.loadData(owner);
        owner.items.removeElement(owner.list);
        ListScreen.buildList(owner);
        owner.addItem(owner.list);
        owner.list.focused = true;
        owner.list.takeFocus();
        AppState.hideWaiting();
    }
}
