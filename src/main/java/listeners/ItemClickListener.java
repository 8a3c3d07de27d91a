package listeners;

/**
 * Row tap callback of the list adapters: the row's position and the item bound to it.
 */
public interface ItemClickListener {
    void onItemClick(int position, Object data);
}
