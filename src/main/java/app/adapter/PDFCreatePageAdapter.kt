/*
 * Previews and produces the PDF pages for a set of documents. drawPage paints each page at a given
 * scale: onBindViewHolder draws small previews, while getBitmap draws the full width x height page
 * for writing. Both read the same margin flag, so showMargin changes the written pages as well as
 * the previews.
 */
package app.adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.storage.Document
import com.daltatec.easyscan.R

/**
 * One row per document showing its page as it goes into the PDF: a white page of width x height
 * pixels with the scanned image fitted inside, within a margin while margins are on.
 */
class PDFCreatePageAdapter(
    private val documents: Array<Document>,
    private val width: Int,
    private val height: Int
) : RecyclerView.Adapter<PDFCreatePageAdapter.PageViewHolder>() {

    /**
     * Margins stay on until showMargin(false) is called.
     */
    private var marginEnabled = true

    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pageView: ImageView = itemView.findViewById(R.id.img_page_pdf_create)
    }

    fun showMargin(show: Boolean) {
        marginEnabled = show
        // Every row's preview depends on the flag, so all rows are redrawn.
        notifyDataSetChanged()
    }

    // The acknowledgement shows the first document's thumbnail.
    fun getTitle(): String = documents[0].thumbPath

    // The page at full size, as written into the PDF.
    fun getBitmap(position: Int): Bitmap = drawPage(position, 1f)

    // The page scaled by scale: white, with the scanned image centred and fitted inside the margin.
    private fun drawPage(position: Int, scale: Float): Bitmap {
        // At least one pixel each way, because a bitmap of zero width or height can't be created.
        val pageWidth = Math.max(1, (width * scale).toInt())
        val pageHeight = Math.max(1, (height * scale).toInt())
        val page = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(page)
        canvas.drawColor(Color.WHITE)
        // An image that can't be decoded leaves a blank white page of the right size.
        val image = BitmapFactory.decodeFile(documents[position].scannedImagePath) ?: return page
        // One twentieth of the shorter side: a 1240 x 1754 page gets 62 px on every side.
        val margin = if (marginEnabled) Math.min(pageWidth, pageHeight) / 20f else 0f
        val boxWidth = pageWidth - 2 * margin
        val boxHeight = pageHeight - 2 * margin
        // The smaller ratio keeps the whole image inside the box, and it may scale up as well as
        // down. With a 1116 x 1630 box and a 2000 x 3000 image, fit is min(0.558, 0.543) = 0.543.
        // That gives about 1087 x 1630, drawn at left 77 and top 62.
        val fit = Math.min(boxWidth / image.width, boxHeight / image.height)
        val drawWidth = image.width * fit
        val drawHeight = image.height * fit
        val left = (pageWidth - drawWidth) / 2
        val top = (pageHeight - drawHeight) / 2
        canvas.drawBitmap(image, null, RectF(left, top, left + drawWidth, top + drawHeight), Paint(Paint.FILTER_BITMAP_FLAG))
        // The decoded source is freed at once; only the page bitmap is kept.
        image.recycle()
        return page
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pdf_create_page, parent, false)
        return PageViewHolder(view)
    }

    // Previews are drawn at most PREVIEW_WIDTH pixels wide to spare memory.
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // For a width of 1240 the scale is 600 / 1240, about 0.48, so the preview is 600 px wide;
        // pages narrower than 600 stay at scale 1.
        holder.pageView.setImageBitmap(drawPage(position, Math.min(1f, PREVIEW_WIDTH.toFloat() / width)))
    }

    override fun getItemCount(): Int = documents.size

    companion object {
        private const val PREVIEW_WIDTH = 600
    }
}
