/*
 * Turns taps and swipes on the verse rows of a NewPlanoTexto screen into actions on that screen.
 * Every row touch goes to one GestureDetector. Its inner listener sorts a fling by its dominant
 * axis and two thresholds. A horizontal fling moves to the next or previous verse through
 * NewPlanoTexto's static helpers, and a vertical fling only logs. Taps and long taps skip the
 * detector and toggle the verse at the tapped position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.adapter.ItemClickHelper
import kotlin.math.abs

class NewPlanoTextoItemClickListener(private val texto: NewPlanoTexto) : ItemClickHelper.ItemClickListener {

    private val gestureDetector = GestureDetector(NewPlanoTexto.getContext(texto), SwipeGestureListener())

    inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        // Both limits are in pixels and pixels per second. A fling counts only if its dominant
        // axis is past both the distance and the velocity limit.
        private val minSwipeDistance = 50
        private val minSwipeVelocity = 100

        override fun onDown(e: MotionEvent): Boolean {
            Log.d("Pergunta", "onDown ")
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("Pergunta", "onFling")
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                Log.v("Pergunta", "SWIPE " + abs(diffX) + " Velo: " + abs(velocityX))
                // The larger displacement picks the axis. Example: diffX = -120, diffY = 30 and
                // velocityX = -800 give a horizontal fling that passes both limits, and the
                // negative diffX calls onSwipeLeft, which moves to the next verse.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > minSwipeDistance && abs(velocityX) > minSwipeVelocity) {
                        if (diffX > 0)
                            onSwipeRight()
                        else
                            onSwipeLeft()
                    }
                } else {
                    if (abs(diffY) > minSwipeDistance && abs(velocityY) > minSwipeVelocity) {
                        if (diffY > 0)
                            onSwipeDown()
                        else
                            onSwipeUp()
                    }
                }
            } catch (exception: Exception) {
                // Any exception while measuring the fling reports the event as unhandled instead
                // of passing the exception on.
                return false
            }

            return true
        }
    }

    /**
     * A long click and a plain click both end in toggleVerse(pos).
     */
    override fun onItemLongClick(pos: Int, view: View) {
        Log.d("Pergunta", "onItemLongClick pos = " + pos)
        texto.toggleVerse(pos)
    }

    fun onSwipeDown() {
        Log.d("Pergunta", "bottom 2")
    }

    fun onSwipeLeft() {
        NewPlanoTexto.goToNextVerseStatic(texto)
        Log.d("Pergunta", "left 2")
    }

    fun onSwipeRight() {
        NewPlanoTexto.goToPreviousVerseStatic(texto)
        Log.d("Pergunta", "right 2")
    }

    fun onSwipeUp() {
        Log.d("Pergunta", "top 2")
    }

    override fun onItemTouch(pos: Int, v: View, event: MotionEvent) {
        // Every touch on a row goes through the detector, so a swipe that starts on any verse is
        // recognised. The detector's return value is ignored.
        gestureDetector.onTouchEvent(event)
    }

    override fun onItemClick(pos: Int, v: View) {
        Log.d("Pergunta", "Vou clicar -1")
        Log.d("Pergunta", "onItemClick pos = " + pos)
        Log.d("Pergunta", "Vou clicar 0")
        texto.toggleVerse(pos)
        Log.d("Pergunta", "Vou clicar 1")
    }

}
