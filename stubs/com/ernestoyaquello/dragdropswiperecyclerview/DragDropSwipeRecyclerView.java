// Stand-in for DragDropSwipeRecyclerView of the drag-and-drop RecyclerView library
// (com.ernestoyaquello.dragdropswiperecyclerview), which is not served here. Written from the
// app's calls: a RecyclerView whose rows reorder by dragging (long press, then move), with drag
// and swipe directions enabled and disabled per ListOrientation.DirectionFlag, and a
// drag.ItemDragListener told when a drag starts and ends. A swipe removes the row.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import drag.ItemDragListener;

public class DragDropSwipeRecyclerView extends RecyclerView {

    /**
     * Only this orientation exists here; the library's ListOrientation also offers horizontal,
     * unconstrained and grid variants.
     */
    public enum ListOrientation {
        /** Rows in a vertical list, dragged up and down, swiped left and right. */
        VERTICAL_LIST_WITH_VERTICAL_DRAGGING(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        final int dragFlags;
        final int swipeFlags;

        ListOrientation(int dragFlags, int swipeFlags) {
            this.dragFlags = dragFlags;
            this.swipeFlags = swipeFlags;
        }

        public enum DirectionFlag {
            UP(ItemTouchHelper.UP),
            DOWN(ItemTouchHelper.DOWN),
            LEFT(ItemTouchHelper.LEFT),
            RIGHT(ItemTouchHelper.RIGHT);

            final int value;

            DirectionFlag(int value) {
                this.value = value;
            }
        }
    }

    private ListOrientation orientation;
    private int dragFlags;
    private int swipeFlags;
    private ItemDragListener<Object> dragListener;

    private int dragFromPosition = NO_POSITION;
    private Object draggedItem;

    public DragDropSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDropSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING);
        new ItemTouchHelper(new TouchCallback()).attachToRecyclerView(this);
    }

    public ListOrientation getOrientation() {
        return orientation;
    }

    /** Sets the orientation and resets the drag and swipe directions to its own. */
    public void setOrientation(ListOrientation orientation) {
        this.orientation = orientation;
        this.dragFlags = orientation.dragFlags;
        this.swipeFlags = orientation.swipeFlags;
    }

    public void enableDragDirection(ListOrientation.DirectionFlag direction) {
        dragFlags |= direction.value;
    }

    public void disableDragDirection(ListOrientation.DirectionFlag direction) {
        dragFlags &= ~direction.value;
    }

    public void disableSwipeDirection(ListOrientation.DirectionFlag direction) {
        swipeFlags &= ~direction.value;
    }

    @SuppressWarnings("unchecked")
    public void setDragListener(ItemDragListener<?> dragListener) {
        this.dragListener = (ItemDragListener<Object>) dragListener;
    }

    private DragDropSwipeAdapter<?, ?> dragAdapter() {
        Adapter<?> adapter = getAdapter();
        return adapter instanceof DragDropSwipeAdapter ? (DragDropSwipeAdapter<?, ?>) adapter : null;
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                    @NonNull ViewHolder viewHolder) {
            if (dragAdapter() == null) return 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder,
                              @NonNull ViewHolder target) {
            DragDropSwipeAdapter<?, ?> adapter = dragAdapter();
            int from = viewHolder.getBindingAdapterPosition();
            int to = target.getBindingAdapterPosition();
            if (adapter == null || from == NO_POSITION || to == NO_POSITION) return false;
            adapter.moveItem(from, to);
            return true;
        }

        @Override
        public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
            DragDropSwipeAdapter<?, ?> adapter = dragAdapter();
            int position = viewHolder.getBindingAdapterPosition();
            if (adapter != null && position != NO_POSITION) adapter.removeItem(position);
        }

        @Override
        public void onSelectedChanged(@Nullable ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            DragDropSwipeAdapter<?, ?> adapter = dragAdapter();
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG || viewHolder == null
                    || adapter == null) return;
            dragFromPosition = viewHolder.getBindingAdapterPosition();
            if (dragFromPosition == NO_POSITION) return;
            draggedItem = adapter.getDataSet().get(dragFromPosition);
            if (dragListener != null) {
                dragListener.onDragStart(dragFromPosition, dragFromPosition, draggedItem);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragFromPosition == NO_POSITION) return;
            int from = dragFromPosition;
            Object item = draggedItem;
            dragFromPosition = NO_POSITION;
            draggedItem = null;
            if (dragListener != null) {
                dragListener.onDragEnd(from, viewHolder.getBindingAdapterPosition(), item);
            }
        }
    }
}
