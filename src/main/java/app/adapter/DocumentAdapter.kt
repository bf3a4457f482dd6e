/*
 * Binds documents to rows of a drag-and-drop list and runs a selection mode over them. A long
 * press records the row and asks the listener to start selecting. startSelection then adds that
 * row, switches every row into selection mode and reports counts to the FolderCallback. While
 * selecting, taps toggle rows, and each change repaints rows with the SELECTION payload so only
 * their check icons rebind. The selection is a set of Document objects kept apart from the list
 * order, and it is reported back in list order.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.Document
import com.daltatec.easyscan.R
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The rows of a document list on the drag-and-drop list. A tap opens the document, or toggles it
 * while selecting; a long press starts the selection with that row selected.
 */
class DocumentAdapter(documents: List<Document>, private val listener: SelectionListener) :
    DragDropSwipeAdapter<Document, DocumentAdapter.ViewHolder>(documents) {

    /**
     * onSelectionStarted fires after a long press has stored its row; a startSelection call that
     * follows it takes that row as the first selection.
     */
    interface SelectionListener {
        fun onDocumentClicked(document: Document, position: Int)
        fun onSelectionStarted()
        fun onMoreClick(document: Document)
    }

    /** Told the selected and total counts on every change of the selection. */
    interface FolderCallback {
        fun onSelectionChanged(selected: Int, total: Int)
    }

    /** The documents in the order shown, after any drags. */
    val documents: List<Document>
        get() = dataSet

    /**
     * Document does not override equals, so membership is by object identity: a Document reloaded
     * as a new object is not seen as selected.
     */
    private val selected = LinkedHashSet<Document>()
    private var callback: FolderCallback? = null
    private var selecting = false
    /**
     * Carries the long-pressed row from the long-click listener to startSelection, which uses it
     * and then resets it.
     */
    private var longPressedPosition = RecyclerView.NO_POSITION

    /**
     * Filters the list rather than copying the set, so the result follows the shown order:
     * selecting row 3 and then row 1 returns row 1 first.
     */
    fun getSelectedDocuments(): List<Document> = documents.filter { it in selected }

    fun startSelection(callback: FolderCallback) {
        this.callback = callback
        selecting = true
        // A position no longer in range adds nothing. So does NO_POSITION, which is what
        // startSelection sees when it is called without a long press.
        if (longPressedPosition in documents.indices) selected.add(documents[longPressedPosition])
        longPressedPosition = RecyclerView.NO_POSITION
        selectionChanged()
    }

    /**
     * Stays in selection mode either way; false only empties the set.
     */
    fun selectAll(select: Boolean) {
        selected.clear()
        if (select) selected.addAll(documents)
        selectionChanged()
    }

    /** Leaves the selection mode with nothing selected. */
    fun clearSelection() {
        selected.clear()
        selecting = false
        callback = null
        notifyItemRangeChanged(0, itemCount, SELECTION)
    }

    /**
     * remove returns false when the document was not selected, and then it is added instead; only
     * this row is repainted.
     */
    private fun toggle(position: Int) {
        val document = documents[position]
        if (!selected.remove(document)) selected.add(document)
        notifyItemChanged(position, SELECTION)
        callback?.onSelectionChanged(selected.size, itemCount)
    }

    private fun selectionChanged() {
        notifyItemRangeChanged(0, itemCount, SELECTION)
        callback?.onSelectionChanged(selected.size, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.document_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A non-empty payload comes from the selection notifications, so only the check icon is
        // rebound and the thumbnail is not loaded again.
        if (payloads.isEmpty()) onBindViewHolder(holder, position) else holder.bindSelection(documents[position])
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val document = documents[position]
        holder.nameView.text = document.name
        holder.dateView.text = document.createdDate
        val thumbFile = File(document.thumbPath)
        if (thumbFile.exists()) {
            Picasso.get().load(thumbFile).into(holder.imageView)
        } else {
            // Clearing the image keeps a recycled row from showing the previous document's
            // thumbnail.
            holder.imageView.setImageDrawable(null)
        }
        holder.bindSelection(document)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image_view_document_item)
        val nameView: TextView = itemView.findViewById(R.id.tv_name_document_item)
        val dateView: TextView = itemView.findViewById(R.id.tv_date_document_item)
        private val selectView: ImageView = itemView.findViewById(R.id.img_select_document_item)

        init {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                // NO_POSITION while the row is being removed or not yet laid out; the tap is
                // dropped.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                if (selecting) toggle(position) else listener.onDocumentClicked(documents[position], position)
            }
            itemView.setOnLongClickListener {
                val position = bindingAdapterPosition
                // Not consumed while already selecting, so the press ends as an ordinary click,
                // which toggles the row.
                if (selecting || position == RecyclerView.NO_POSITION) return@setOnLongClickListener false
                longPressedPosition = position
                listener.onSelectionStarted()
                true
            }
            itemView.findViewById<View>(R.id.btn_more_document_item).setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener.onMoreClick(documents[position])
            }
        }

        fun bindSelection(document: Document) {
            // The check icon shows only in selection mode, so clearSelection's repaint hides it on
            // every row.
            selectView.visibility = if (selecting) View.VISIBLE else View.GONE
            selectView.setImageResource(
                if (document in selected) R.drawable.round_check_circle_24 else R.drawable.round_radio_button_unchecked_24
            )
        }
    }

    private companion object {
        const val SELECTION = "selection"
    }
}
