package unnamed;

import org.microemu.app.Headless;

/** Test helper: starts a MIDlet in MicroEmulator's headless host, as a user's run does. */
public class Host {
    public static void start(final String midlet) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midlet});
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Waits up to ms for cond to hold. */
    public static boolean waitFor(Cond cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    public interface Cond { boolean ok() throws Exception; }
}
