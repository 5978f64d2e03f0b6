package unnamed;

/**
 * Stand-in for the outside billing service's connection thread: it asks RemoteService for the
 * request ResourceLoader started and hands the answer to ResourceLoader's listener.
 */
public final class ConnectThread extends Thread {
    public void run() {
        ResourceLoader.resultCode = RemoteService.request(ResourceLoader.getRequestId()) ? 1 : 0;
        ResourceLoader.getListener().onRequestDone(ResourceLoader.resultCode);
    }
}
