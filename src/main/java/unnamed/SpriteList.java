/*
 * Stores Actor2 references in an array that doubles when full; removal shifts later items down, so
 * order is kept and later indices drop by one.
 */
package unnamed;

/**
 * A growable list of game objects, kept packed from index 0.
 */
public final class SpriteList {

	private Actor2[] list = new Actor2[8];
	public int size;

	public final Actor2 get(int i) {
		return (i >= 0 && i < size) ? list[i] : null;
	}

	public final void add(Actor2 a) {
		if(size == list.length) {
			Actor2[] grown = new Actor2[size * 2];
			System.arraycopy(list, 0, grown, 0, size);
			list = grown;
		}
		list[size++] = a;
	}

	public final void removeAt(int i) {
		if(i < 0 || i >= size) {
			return;
		}
		System.arraycopy(list, i + 1, list, i, size - i - 1);
		// Nulls the freed slot so the list holds no stale reference.
		list[--size] = null;
	}

	public final void remove(Actor2 a) {
		for(int i = 0; i < size; i++) {
			if(list[i] == a) {
				removeAt(i);
				return;
			}
		}
	}

	public final void clear() {
		for(int i = 0; i < size; i++) {
			list[i] = null;
		}
		size = 0;
	}
}
