package unnamed;

/**
 * Callback for selecting and reordering items.
 */
public interface ItemCallback {
	void onSelected(int position);
	/**
	 * Returns whether an item may move from one position to the other.
	 */
	boolean canMove(int fromPosition, int toPosition);

}
