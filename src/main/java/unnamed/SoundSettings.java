package unnamed;

/** Shared sound and online settings. */
public final class SoundSettings {
	/** The volume (0..100) a SoundPlayer takes when it loads or applies its volume. */
	public static int volume;
	/** Whether the online service is present: the score upload is offered and requests run threaded. */
	public static boolean enabled;
}
