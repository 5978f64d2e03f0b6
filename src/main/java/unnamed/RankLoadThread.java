package unnamed;

final class RankLoadThread extends Thread {
    private PlayerListScreen screen;

    RankLoadThread(PlayerListScreen rankScreen) {
        this.screen = rankScreen;
    }

    /**
     * The player list is fetched only while the static field is null. If the fetch returns null,
     * the next run tries again.
     */
    public final void run() {
        if (PlayerListScreen.players == null) {
            PlayerListScreen.players = AppState.fetchPlayerList();
            System.out.println(".................1");
            if (PlayerListScreen.players != null) {
                int size = PlayerListScreen.players.size();
                // Stops after the first match, because removing an element shifts later indices
                // and leaves size out of date.
                for (int k = 0; k < size; k++)
                    if (((RankEntry) PlayerListScreen.players
                            .elementAt(k)).id.equals(AppState.user.id)) {
                        PlayerListScreen.players.removeElementAt(k);
                        break;
                    }

            }
            System.out.println(".................2");
        }
        // The list is rebuilt and swapped in on every run, even when the fetch was skipped.
        screen.buildPlayerList();
        screen.items.removeElement(screen.mainList);
        screen.items.addElement(screen.playerList);
        screen.playerList.focused = true;
        screen.mainList.focused = false;
        screen.playerList.listener = screen;
        screen.playerList.takeFocus();
        AppState.hideWaiting();
    }
}
