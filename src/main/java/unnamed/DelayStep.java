package unnamed;

final class DelayStep extends Step {
    /**
     * State 1 requests screen 3. Any other state sleeps 600 ms per call, which slows the caller's
     * polling.
     */
    public final void onTick() {
        if (state == 1) {
            AppState.screenManager.nextScreen = 3;
        } else {

            try {

                Thread.sleep(600L);
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
