/*
 * Shows the friend ranking on its own thread: it fetches the ranks only when none are cached,
 * drops the current user's own entry, then swaps the top list for the friend list with focus and
 * hides the loading indicator.
 */
package unnamed;

final class FriendRankLoader extends Thread {
    private RankScreen screen;

    FriendRankLoader(RankScreen rankScreen) {
        this.screen = rankScreen;
    }

    public final void run() {
        if (RankScreen.friendRanks == null) {
            RankScreen.loadFriendRanks(screen);
            System.out.println(".................1");
            if (RankScreen.friendRanks != null) {
                int size = RankScreen.friendRanks.size();
                // Only the first entry with the current user's id is removed, so the scan stops
                // right after the removal.
                for (int k = 0; k < size; k++)
                    if (((RankEntry) RankScreen.friendRanks
                            .elementAt(k)).id.equals(AppState.currentUser.id)) {
                        RankScreen.friendRanks.removeElementAt(k);
                        break;
                    }

            }
            System.out.println(".................2");
        }
        RankScreen.rebuildFriendList(screen);
        // The focus and the key listener move with the list.
        screen.components.removeElement(screen.topList);
        screen.components.addElement(screen.friendList);
        screen.friendList.focused = true;
        screen.topList.focused = false;
        screen.friendList.listener = screen;
        screen.friendList.activate();
        AppState.hideLoading();
    }
}
