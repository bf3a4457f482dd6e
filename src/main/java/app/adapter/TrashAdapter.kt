/*
 * Lists folders and documents that are in the trash as RecyclerView rows and passes restore and
 * delete taps to a TrashCallback. onCreateViewHolder inflates a trash_item row. TrashViewHolder
 * wires only its two buttons, and onBindViewHolder delegates to bindItem, which chooses the icon,
 * count and date by the item's isFolder and isDocument flags. The items list belongs to the caller
 * and is also handed back through getItemList, so a change to it affects later binds and clicks.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.BaseData
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.R
import com.squareup.picasso.Picasso
import java.io.File

class TrashAdapter(itemList: MutableList<BaseData>, callback: TrashCallback) :
    RecyclerView.Adapter<TrashAdapter.TrashViewHolder>() {

    private val tag = TrashAdapter::class.java.simpleName

    /**
     * This field holds the caller's list itself, not a copy.
     */
    private var items: MutableList<BaseData> = itemList
    private var callback: TrashCallback = callback

    /**
     * This returns the live list rather than a copy. Removing an entry after a restore or delete
     * changes what the adapter reads, and the view learns of the change only through the adapter's
     * notify calls.
     */
    fun getItemList(): MutableList<BaseData> = items

    /**
     * Each method gets the BaseData at the tapped row, read at click time from the current list.
     */
    interface TrashCallback {
        fun onRestoreClicked(item: BaseData)
        fun onDeleteClicked(item: BaseData)
    }

    /**
     * Only the restore and delete buttons get the listener, so a tap elsewhere on the row calls
     * neither callback method.
     */
    inner class TrashViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.tv_title_trash_item)
        val dateView: TextView = itemView.findViewById(R.id.tv_date_trash_item)
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image_view_trash_item).apply {
            clipToOutline = true
        }
        val countView: TextView = itemView.findViewById(R.id.tv_count_trash_item)

        init {
            itemView.findViewById<View>(R.id.btn_restore_trash_item).setOnClickListener(this)
            itemView.findViewById<View>(R.id.btn_delete_trash_item).setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (view?.id) {
                itemView.id -> {
                    val item = items[adapterPosition]
                }
                R.id.btn_restore_trash_item -> {
                    val item = items[adapterPosition]
                    callback.onRestoreClicked(item)
                }
                R.id.btn_delete_trash_item -> {
                    val item = items[adapterPosition]
                    callback.onDeleteClicked(item)
                }
            }
        }
    }

    /**
     * Folders and documents fill the date field from different sources: a folder shows its
     * deletedOnDate and a document its createdDate.
     */
    private fun bindItem(holder: TrashViewHolder, position: Int) {
        val item = items[position]

        holder.titleView.text = item.name
        // A thumbnail still loading for the row's former item must not land on this one.
        Picasso.get().cancelRequest(holder.imageView)

        if (item.isFolder) {
            //adjust image for folder
            val folder = item as Folder
            holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.imageView.setImageResource(R.drawable.round_folder_24)
            holder.imageView.background = null
            //number of scanned documents in the folder
            val msg = holder.itemView.context.getString(R.string.no_of_scanned_images, folder.position)
            // The count line is made visible here because the document branch hides it on the same
            // recycled views.
            holder.countView.visibility = View.VISIBLE
            holder.countView.text = msg
            holder.dateView.text = folder.deletedOnDate
        } else if (item.isDocument) {
            // isDocument must only be true for a Document instance, or this cast throws.
            val document = item as Document

            holder.dateView.text = document.createdDate
            holder.countView.text = ""
            holder.countView.visibility = View.GONE

            // Only an existing thumbnail file is handed to Picasso, together with the stroke
            // background and centre crop. A missing file clears both the image and the background
            // instead.
            val thumbFile = File(document.thumbPath)
            if (thumbFile.exists()) {
                holder.imageView.setBackgroundResource(R.drawable.stroke_image)
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                Picasso.get().load(thumbFile).into(holder.imageView)
            } else {
                // A recycled row must not keep the former item's image.
                holder.imageView.setImageDrawable(null)
                holder.imageView.background = null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrashViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot lets the RecyclerView attach the row itself.
        val view = inflater.inflate(R.layout.trash_item, parent, false)
        return TrashViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TrashViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
