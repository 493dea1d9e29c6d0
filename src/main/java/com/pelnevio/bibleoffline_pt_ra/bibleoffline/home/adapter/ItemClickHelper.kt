/*
 * Listens to a RecyclerView's touch stream without taking it over. Each event is first reported as
 * a raw touch for the row under the finger, then fed to a GestureDetector that recognises taps and
 * long presses. Rows are found by hit-testing the event's coordinates, and positions come from
 * getChildAdapterPosition.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns the touches on a RecyclerView's rows into row events for an [ItemClickListener]: every touch on a row
 * (onItemTouch, e.g. for swipe detection), a tap (onItemClick) and a long press (onItemLongClick).
 * Attach it with [addTo].
 */
class ItemClickHelper private constructor(private val recyclerView: RecyclerView, private val listener: ItemClickListener) :
    RecyclerView.SimpleOnItemTouchListener() {

    interface ItemClickListener {
        fun onItemClick(pos: Int, v: View)
        fun onItemLongClick(pos: Int, v: View)
        fun onItemTouch(pos: Int, v: View, event: MotionEvent)
    }

    private val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A touch outside every row finds no child and reports nothing; the position can be
            // RecyclerView.NO_POSITION for a row being removed.
            row(e)?.let { listener.onItemClick(recyclerView.getChildAdapterPosition(it), it) }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            row(e)?.let { listener.onItemLongClick(recyclerView.getChildAdapterPosition(it), it) }
        }
    })

    private fun row(e: MotionEvent): View? = recyclerView.findChildViewUnder(e.x, e.y)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        row(e)?.let { listener.onItemTouch(rv.getChildAdapterPosition(it), it, e) }
        detector.onTouchEvent(e)
        // Returning false never claims the gesture, so scrolling and the rows' own handlers still
        // receive every event.
        return false
    }

    companion object {
        fun addTo(recyclerView: RecyclerView, listener: ItemClickListener): ItemClickHelper =
            ItemClickHelper(recyclerView, listener).also { recyclerView.addOnItemTouchListener(it) }
    }
}
