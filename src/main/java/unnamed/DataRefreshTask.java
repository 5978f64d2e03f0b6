/*
 * Loads the data store and then saves it when run.
 */
package unnamed;

public final class DataRefreshTask implements Runnable {

    public final void run() {
        DataStore.load();
        DataStore.save();
    }
}
