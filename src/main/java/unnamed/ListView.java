package unnamed;

/** A vertical scrolling list of rows. */
public class ListView extends FocusableItem {
}
