package unnamed;

final class ItemDeleteThread extends Thread {
    private ListPage owner;

    ItemDeleteThread(ListPage page) {
        owner = page;
    }

    /**
     * The old list must leave components before buildList replaces owner.list, or it stays
     * attached. Loading is hidden last.
     */
    public final void run() {
        ListPage.loadPage(owner);

        owner.components.removeElement(owner.list);

        ListPage.buildList(owner);
        owner.addComponent(owner.list);
        owner.list.focused = true;

        owner.list.activate();

        AppState.hideLoading();
    }
}
