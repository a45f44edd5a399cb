package unnamed;

/**
 * Callback for removing and reordering items.
 */
public interface ItemCallback {
	void onItemDismiss(int position);
	/**
	 * Moves an item from one position to the other and returns whether it moved.
	 */
	boolean onItemMove(int fromPosition, int toPosition);

}
