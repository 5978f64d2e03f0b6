package unnamed;

/**
 * Stand-in for the outside billing/remote service that ResourceLoader and ConnectThread call. No
 * such service can be had here, so it always answers unpaid; only a test sets paid.
 */
public final class RemoteService {
    static boolean paid;

    /** Returns true when the request with this id was paid for. */
    public static boolean request(int id) {
        return paid;
    }

    public static void send(String message) {
        System.out.println(message);
    }
}
