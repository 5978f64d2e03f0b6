package unnamed;

/**
 * A map unit of object type 1 (GameScreen.loadStep 8): an actor whose health, damage, anchor, box
 * and score come from database table 16, keyed by its id (the object row's config column plus
 * one). It behaves as any actor; GameScreen keeps it in its units by slot for the scripts.
 */
public final class Bonus extends Actor {

	public int id;
}
