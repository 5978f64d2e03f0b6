/*
 * Callback interface that receives an event's source object and an integer code.
 */
package unnamed;

public interface EventHandler
{
	public abstract void onEvent(Object source, int code);
}
