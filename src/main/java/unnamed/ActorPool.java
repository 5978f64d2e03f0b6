package unnamed;

/**
 * Fixed-size pool of Command instances.
 */
public final class ActorPool {

	Command[] actors;
	int count;

	public ActorPool() {
		// Capacity is fixed at 10, and every loop here assumes that size.
		actors = new Command[10];
		count = 0;
	}

	/**
	 * Adds a Command to the pool, placing it into the first available slot.
	 * Does nothing if the pool is full.
	 */
	public final void add(Command item) {
		if(actors == null) {
			return;
		}
		for(int i = 0; i < 10; i++) {
			if(actors[i] == null) {
				actors[i] = item;
				count++;
				break;
			}
		}
	}

	public final void removeAt(int index) {
		if(actors == null) {
			return;
		}
		if(index >= 0 && index < 10) {
			count--;
			// Shifts later entries left so occupied slots stay contiguous from index 0.
			for(int i = index; i < 10; i++) {
				actors[i] = null;
				if((i + 1 >= 10) || actors[i+1] == null) {
					break;
				}
				actors[i] = actors[i+1];
			}
		}
	}

	public final void remove(Command item) {
		if(actors == null) {
			return;
		}
		if(item == null) {
			return;
		}
		int index = -1;
		for(int i = 0; i < 10; i++) {
			if(item == actors[i]) {
				index = i;
				// A pooled item is deactivated before removal.
				item.setActive(false);
			}
		}
		if(index >= 0) {
			removeAt(index);
		}
	}

	/**
	 * Updates all Command instances in the pool.
	 * Removes type 99 instances once their animation is done.
	 */
	public final void updateAll() {
		for(int i = 0; i < 10; i++) {
			if(actors[i] != null) {
				if(actors[i].isType(99) && (actors[i].getAnimation() == null || actors[i].getAnimation().isFinished())) {
					actors[i].setActive(false);
					// After the shift, the next actor sits at index i, so i is visited again.
					removeAt(i);
					i--;
				}
				else {
					actors[i].update();
				}
			}
		}
	}

	/**
	 * Draws all Command instances in the pool.
	 */
	public final void drawAll(int offsetX, int offsetY) {
		for(int i = 0; i < 10; i++) {
			if(actors[i] != null) {
				actors[i].draw(offsetX, offsetY);
			}
		}
	}

}
