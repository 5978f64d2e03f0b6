package unnamed;

/**
 * Dispatches requests to the remote service, either directly or on a
 * worker thread.
 */
public final class ResourceLoader {

	public static int lastResult = -1;
	public static int resultCode = -1;
	public static int lastCode = -1;
	private static int requestId;

    /**
     * Static, so the most recently constructed loader's screen receives every callback. It stays
     * null until a constructor runs.
     */
    private static GameCanvas2 listener;

	// Stores the listener
    public ResourceLoader(GameCanvas2 screen) {
        listener = screen;
    }

    /**
     * Passes the message on to the remote service.
     */
    public static void reportError(String title, int code, String message, String url) {
        RemoteService.send(message);
    }

    /**
     * Resets the loader's state.
     */
    public static void reset() {
        lastResult = -1;
    }

    /**
     * Starts a request with the given request ID, either directly or on a
     * worker thread.
     * @param id request identifier
     * @param url unused
     */
    public static void startRequest(int id, String url) {
        // -1 means pending, 1 success, 0 failure.
        resultCode = -1;
        requestId = id;
        if(SoundSettings.enabled == false) {
        	try {
        		boolean r = RemoteService.request(requestId);
        		resultCode = r ? 1 : 0;
        	}
        	catch(Exception e) {
                resultCode = 0;
        		e.printStackTrace();
        	}
        	listener.onRequestDone(resultCode);
        }
        else {
        	// The threaded path returns at once with resultCode still -1.
        	ConnectThread t = new ConnectThread();
    		t.start();
        }
    }

    static int getRequestId() {
    	return requestId;
    }

    /**
     * Returns the reference to the listener for request events
     * @return listener
     */
    static GameCanvas2 getListener() {
    	return listener;
    }

}
