package unnamed;

/** Told when a list, tab bar or row fires: the source and its selected index. */
public interface ItemListener {
    void onItemSelected(Object source, int index);
}
