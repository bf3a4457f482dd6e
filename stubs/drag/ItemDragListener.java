// Stand-in for the drag listener of the drag-and-drop RecyclerView library
// (com.ernestoyaquello.dragdropswiperecyclerview), which is not served here. Written from the
// app's calls: DragDropSwipeRecyclerView tells it when a row is picked up and when it is dropped.
package drag;

public interface ItemDragListener<T> {

    /** A row was picked up at fromPosition (toPosition is the same position at that moment). */
    void onDragStart(int fromPosition, int toPosition, T item);

    /** The row picked up at fromPosition was dropped at toPosition. */
    void onDragEnd(int fromPosition, int toPosition, T item);
}
