package unnamed;

final class EntryComparator
  implements ObjectOrder
{
	// Compares two SortKey entries. Primary key is compared first, then secondary key if primary keys are equal.
	public final int compare(Object objLeft, Object objRight)
	{
		SortKey left = (SortKey)objLeft;
		SortKey right = (SortKey)objRight;
		int ord;
		// Neither key may be null. Equal primaries fall through to the secondary key.
		if((ord = left.primary.compareTo(right.primary))==0) ord = left.secondary.compareTo(right.secondary);
		return ord;
	}

}
