/*
 * A horizontal LinearLayout that builds one TextView tab per page of a ViewPager's adapter and
 * draws a coloured underline under the tab of the current page. setViewPager builds the tabs and
 * registers one page listener. That listener redraws the strip when a page is selected and passes
 * every page event on to the listener stored by setOnPageChangeListener. Options that shape the
 * tabs must be set before setViewPager, because it reads them only while it creates the tabs.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

/**
 * A row of tabs over a ViewPager: one tab per page, titled with the adapter's page titles. A tap
 * on a tab shows its page; the selected tab is underlined in the indicator colour. Page changes
 * are passed on to the listener given by setOnPageChangeListener.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    enum class TabType { TEXT }

    private var fittingChildren = false
    private var tabType = TabType.TEXT
    private var titleColor = 0
    private var indicatorColors = intArrayOf(0)
    private var pager: ViewPager? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private val indicatorPaint = Paint()

    init {
        orientation = HORIZONTAL
        // LinearLayout skips onDraw by default. Without this call the indicator would never be
        // painted.
        setWillNotDraw(false)
    }

    /**
     * Read only in setViewPager, so it has no effect on tabs that already exist.
     */
    fun setFittingChildren(fitting: Boolean) { fittingChildren = fitting }

    fun setTabType(type: TabType) { tabType = type }

    /** [colorRes] is a colour resource id. */
    fun setTitleColor(colorRes: Int) {
        // Resolves the resource once and recolours the existing tabs. Tabs created later pick up
        // the stored colour.
        titleColor = ContextCompat.getColor(context, colorRes)
        for (i in 0 until childCount) (getChildAt(i) as TextView).setTextColor(titleColor)
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        indicatorColors = colors
        invalidate()
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) { pageListener = listener }

    fun setViewPager(viewPager: ViewPager) {
        pager = viewPager
        removeAllViews()
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.isAllCaps = true
            // A titleColor of 0 means no colour was set, so the tab keeps the default text colour.
            if (titleColor != 0) tab.setTextColor(titleColor)
            // Each listener keeps its own i, so tapping the third tab sets page 2.
            tab.setOnClickListener { viewPager.currentItem = i }
            // With fitting on, width 0 and weight 1 split the row equally; otherwise each tab is
            // as wide as its title.
            addView(tab, if (fittingChildren) LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                else LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        // The stored pageListener is read on each event, so one set after setViewPager still
        // receives events.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { pageListener?.onPageScrollStateChanged(state) }
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                pageListener?.onPageScrolled(position, offset, offsetPixels)
            }
            override fun onPageSelected(position: Int) {
                // Redraws so the underline moves to the newly selected tab.
                invalidate()
                pageListener?.onPageSelected(position)
            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draws nothing when there is no pager or no tab at the current index.
        val tab = getChildAt(pager?.currentItem ?: return) ?: return
        // Colours cycle by page: with two colours, page 3 uses indicatorColors[1].
        indicatorPaint.color = indicatorColors[(pager?.currentItem ?: 0) % indicatorColors.size]
        // The strip is 3dp tall along the bottom; at density 2 it spans from height-6 to height,
        // between the tab's left and right edges.
        canvas.drawRect(tab.left.toFloat(), height - 3 * resources.displayMetrics.density,
            tab.right.toFloat(), height.toFloat(), indicatorPaint)
    }
}
