// Stand-in for the showcase tour library's overlay view and its Builder (the library is not served
// here), written from the app's calls only (ImageListActivity, MainActivity). A dimmed full-screen
// view, tagged "ShowCaseViewTag", is added to the activity's root view (app.showcase rootView());
// it leaves the focused view uncovered in the chosen shape and shows the title over or under it. A
// view is shown once per showOnce key (the keys shown are kept in SharedPreferences), not while
// another one is attached (app.showcase attachedShowCase()), and closes on a tap.
package showcase

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.showcase.attachedShowCase
import app.showcase.rootView
import kotlin.math.hypot

class ShowCaseView private constructor(
    private val activity: Activity,
    private val focusView: View?,
    dimColor: Int,
    private val showOnceKey: String?,
    private val shape: ShapeType,
    private val radiusFactor: Double,
    title: String?,
    typeface: Typeface?
) : FrameLayout(activity) {

    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = dimColor }
    private val titleView = TextView(activity)
    private var onClosed: (() -> Unit)? = null
    private val followFocus = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> requestLayout(); invalidate() }

    init {
        tag = SHOWCASE_TAG
        isClickable = true
        setOnClickListener { close() }
        val pad = dp(24f).toInt()
        titleView.setPadding(pad, pad, pad, pad)
        titleView.gravity = Gravity.CENTER
        titleView.setTextColor(Color.WHITE)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleView.typeface = typeface
        titleView.text = title
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows this view unless its key was shown before or another one is on screen; [closed] runs when it is gone. */
    internal fun show(closed: () -> Unit) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (activity.isFinishing || activity.attachedShowCase() != null ||
            (showOnceKey != null && prefs.getBoolean(showOnceKey, false))) {
            closed()
            return
        }
        if (showOnceKey != null) prefs.edit().putBoolean(showOnceKey, true).apply()
        onClosed = closed
        activity.rootView().addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun close() {
        (parent as? ViewGroup)?.removeView(this)
        val closed = onClosed
        onClosed = null
        closed?.invoke()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        focusView?.addOnLayoutChangeListener(followFocus)
    }

    override fun onDetachedFromWindow() {
        focusView?.removeOnLayoutChangeListener(followFocus)
        super.onDetachedFromWindow()
    }

    /** The focused view's bounds in this view's coordinates, or null when there is none to show. */
    private fun focusBounds(): RectF? {
        val target = focusView ?: return null
        if (!target.isShown || target.width == 0 || target.height == 0) return null
        val here = IntArray(2).also { getLocationInWindow(it) }
        val there = IntArray(2).also { target.getLocationInWindow(it) }
        val left = (there[0] - here[0]).toFloat()
        val top = (there[1] - here[1]).toFloat()
        return RectF(left, top, left + target.width, top + target.height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // the title goes under the focused view when that is in the upper half, else over it
        val h = bottom - top
        val titleHeight = titleView.measuredHeight
        val focus = focusBounds()
        val y = when {
            focus == null -> (h - titleHeight) / 2
            focus.centerY() < h / 2f -> focus.bottom.toInt()
            else -> focus.top.toInt() - titleHeight
        }.coerceIn(0, maxOf(0, h - titleHeight))
        titleView.layout(0, y, titleView.measuredWidth, y + titleHeight)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        val focus = focusBounds()
        if (focus != null) {
            when (shape) {
                ShapeType.CIRCLE -> path.addCircle(focus.centerX(), focus.centerY(),
                    (hypot(focus.width(), focus.height()) / 2f * radiusFactor).toFloat(), Path.Direction.CW)
                ShapeType.ROUNDED_RECTANGLE -> {
                    val pad = dp(8f)
                    focus.inset(-pad, -pad)
                    path.addRoundRect(focus, dp(12f), dp(12f), Path.Direction.CW)
                }
            }
        }
        canvas.drawPath(path, dimPaint)
        super.dispatchDraw(canvas)
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    class Builder(private val activity: Activity) {
        private var focusView: View? = null
        private var backgroundColor = android.R.color.black
        private var showOnceKey: String? = null
        private var typeface: Typeface? = null
        private var shape = ShapeType.CIRCLE
        private var radiusFactor = 1.0
        private var title: String? = null

        fun focusOn(view: View?): Builder {
            focusView = view
            return this
        }

        /** [color] is a colour resource id; the overlay is that colour, slightly see-through. */
        fun backgroundColor(color: Int): Builder {
            backgroundColor = color
            return this
        }

        fun showOnce(key: String): Builder {
            showOnceKey = key
            return this
        }

        fun typeface(typeface: Typeface?): Builder {
            this.typeface = typeface
            return this
        }

        fun shape(shape: ShapeType): Builder {
            this.shape = shape
            return this
        }

        fun focusShape(shape: ShapeType): Builder = shape(shape)

        /** Scales the circle drawn round the focused view (1.0 encloses the whole view). */
        fun radiusFactor(factor: Double): Builder {
            radiusFactor = factor
            return this
        }

        fun title(title: String?): Builder {
            this.title = title
            return this
        }

        fun build(): ShowCaseView = ShowCaseView(activity, focusView,
            ColorUtils.setAlphaComponent(ContextCompat.getColor(activity, backgroundColor), DIM_ALPHA),
            showOnceKey, shape, radiusFactor, title, typeface)
    }

    private companion object {
        const val SHOWCASE_TAG = "ShowCaseViewTag"
        const val PREFS = "showcase_shown"
        const val DIM_ALPHA = 0xDD
    }
}
