/*
 * Shows a list of folders and scanned documents as RecyclerView rows and reports taps back through
 * FolderCallback. onCreateViewHolder inflates a folder_item row, and FolderViewHolder looks up its
 * child views once per row. onBindViewHolder hands each row to bindItem, which uses the item's
 * isFolder and isDocument flags to choose a folder icon with a count line or a document thumbnail
 * with a favourite mark. Clicks read the item from the same items list by the row's current
 * adapterPosition, so binding and clicking always use the adapter's current list.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.BaseData
import app.storage.Document
import app.storage.Folder
import com.daltatec.easyscan.R
import com.squareup.picasso.Picasso
import java.io.File

/**
 * The callback is stored in a nullable field, so a click that reaches a null callback does
 * nothing.
 */
class FolderAdapter(itemList: List<BaseData>, callBack: FolderCallback) :
    RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

    private val tag = FolderAdapter::class.java.simpleName

    /**
     * This is the caller's own list, not a copy, and nothing here reassigns or edits it, so the
     * caller owns every change to its contents.
     */
    private var items: List<BaseData> = itemList
    private var callback: FolderCallback? = callBack

    /**
     * Both methods get the BaseData at the tapped row, read from items when the click happens
     * rather than captured at bind time.
     */
    interface FolderCallback {
        fun onMoreClicked(item: BaseData)
        fun onItemClicked(item: BaseData)
    }

    /**
     * Rows are recycled, so any view that one branch changes has to be set again by the other
     * branch. An item flagged as neither folder nor document gets only its title and date; its
     * other views keep what they last showed.
     */
    private fun bindItem(holder: FolderViewHolder, position: Int) {
        val item = items[position]

        holder.titleView.text = item.name
        holder.dateView.text = item.createdDate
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
            // The count is shown again here because the document branch hides it on the same
            // recycled views.
            holder.countView.visibility = View.VISIBLE
            holder.countView.text = msg
            holder.favouriteView.visibility = View.GONE
        } else if (item.isDocument) {
            // isDocument must only be true for a Document instance, or this cast throws.
            val document = item as Document

            holder.countView.text = ""
            holder.countView.visibility = View.GONE

            // The stroke background and centre crop are applied only when the thumbnail file
            // exists. Otherwise no load is started and the image is cleared.
            val thumbFile = File(document.thumbPath)
            if (thumbFile.exists()) {
                holder.imageView.setBackgroundResource(R.drawable.stroke_image)
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                Picasso.get().load(thumbFile).into(holder.imageView)
            } else {
                holder.imageView.setImageDrawable(null)
            }
            if (document.isFavourite) {
                holder.favouriteView.visibility = View.VISIBLE
            } else {
                holder.favouriteView.visibility = View.GONE
            }
        }
    }

    /**
     * The holder is inner so its click handler can read the adapter's items and callback.
     */
    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.tv_title_folder_item)
        val dateView: TextView = itemView.findViewById(R.id.tv_date_folder_item)
        /**
         * clipToOutline keeps the loaded image inside the view's outline, which a shaped
         * background such as the stroke drawable provides.
         */
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image_view_folder_item).apply {
                clipToOutline = true
            }
        val countView: TextView = itemView.findViewById(R.id.tv_count_folder_item)
        val favouriteView: ImageView = itemView.findViewById(R.id.img_favourite_folder_item)
        private val moreButton: ImageButton = itemView.findViewById(R.id.btn_more_folder_item)
        init {
            itemView.setOnClickListener(this)
            moreButton.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // A row being removed or rebound has no position to read.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // One listener serves both the whole row and the more button, and the view id tells
            // them apart. The row branch compares against itemView.id, which comes from the
            // inflated layout.
            when (view?.id) {
                itemView.id -> {
                    val item = items[adapterPosition]
                    callback?.onItemClicked(item)
                }
                R.id.btn_more_folder_item -> {
                    val item = items[adapterPosition]
                    callback?.onMoreClicked(item)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while still
        // using the parent's layout params.
        val view = inflater.inflate(R.layout.folder_item, parent, false)
        return FolderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
