/*
 * Adds pinch zoom, panning and animated double-tap zoom to a drawee view by drawing its content
 * through a transformation matrix. onTouchEvent feeds each event to a ScaleGestureDetector and a
 * GestureDetector. Their listeners scale or translate currentMatrix, keep offsetX and offsetY in
 * step with each translation, and call invalidate so onDraw redraws through the matrix.
 * currentScale, the offsets and the matrix are shared state that every gesture updates together.
 * maxOffset and correctOffset keep the offsets inside the area the zoomed content can cover.
 */
package com.ralsabex.nativecore

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.facebook.drawee.view.SimpleDraweeView

class PhotoZoomView: SimpleDraweeView {

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)
    constructor(context: Context):this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)

    // Matrix and Scale
    var currentScale = 1f
    /**
     * Running total, in view pixels, of the translation posted to currentMatrix. It must change
     * with every postTranslate, or clamping drifts away from what is drawn.
     */
    var offsetX = 0f
    var offsetY = 0f
    var currentMatrix: Matrix = Matrix()

    // Mid point of scale action
    var midX = 0f
    /**
     * Pivot for every postScale. Zero means unset, and it is replaced with the view centre at the
     * next scale; nothing else moves it.
     */
    var midY = 0f

    // Event flag
    var hasScaledInEvent = false

    init {
        currentMatrix = Matrix()
    }

    /// Detectors
    val scaleDetector = ScaleGestureDetector(context, scaleListener())
    /**
     * These initializers run inside the constructor after the View super constructor has set
     * context, so both detectors exist before any touch arrives.
     */
    val gestureDetector = GestureDetector(context, gestureListener())

    /**
     * Scaling about the midpoint multiplies the existing translation by the same ratio. So the
     * offsets are scaled first, then pulled back into plus or minus maxOffset, and the difference
     * is posted to the matrix. Example: width 1000, offsetX 200 at scale 1.5, ratio 0.8 gives
     * offsetX 160 and max 100, so -60 is posted and offsetX becomes 100.
     */
    fun correctOffset(scaleRatio: Float){
        var offsetUnit = 1f
        var activeOffset = Pair(0f,0f)
        offsetX *= scaleRatio
        offsetY *= scaleRatio

        // Adjust offset when it is out of range
        var max = maxOffset()
        if(offsetX < -1*max[0] * offsetUnit || offsetX > max[0] * offsetUnit){
            if(offsetX < -1*max[0] * offsetUnit) activeOffset = Pair(-1 * max[0] * offsetUnit - offsetX, activeOffset.second)
            else if(offsetX > max[0] * offsetUnit) activeOffset = Pair(max[0] * offsetUnit - offsetX, activeOffset.second)
        }
        if(offsetY < -1*max[1] * offsetUnit || offsetY > max[1] * offsetUnit){
            if(offsetY < -1*max[1] * offsetUnit) activeOffset = Pair(activeOffset.first, -1 * max[1] * offsetUnit - offsetY)
            else if(offsetY > max[1] * offsetUnit) activeOffset = Pair(activeOffset.first, max[1] * offsetUnit - offsetY)
        }

        // Axes already in range keep 0 in activeOffset, so only the correction is posted.
        currentMatrix.postTranslate(activeOffset.first, activeOffset.second)
        offsetX += activeOffset.first
        offsetY += activeOffset.second

    }

    fun scaleListener(): ScaleGestureDetector.SimpleOnScaleGestureListener{
        return object:ScaleGestureDetector.SimpleOnScaleGestureListener(){
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Calculate scale ratio
                var scaleRatio = detector.scaleFactor
                var newScale = currentScale * scaleRatio
                // Returning false makes the detector keep accumulating, so the next scaleFactor is
                // measured from the last accepted event. Accepted scales lie strictly between 1
                // and 2, so a pinch never lands exactly on 1 or 2.
                if (newScale <= 1 || newScale >= 2 || newScale == currentScale) {
                    return false
                }

                // Set mid point of scale action
                if(midX == 0f) midX = width/2f
                if(midY == 0f) midY = height/2f

                // Set new Scale Value
                currentScale = newScale

                // Apply new scale
                currentMatrix.postScale(scaleRatio, scaleRatio, midX, midY)
                // The matrix is scaled first so correctOffset can rescale the stored offsets by
                // the same ratio before clamping them.
                correctOffset(scaleRatio)

                invalidate()

                return true
            }
        }
    }

    fun gestureListener(): GestureDetector.SimpleOnGestureListener {
        return object: GestureDetector.SimpleOnGestureListener(){
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // A drag is no click.
                hasScaledInEvent = true
                // At scale 1 or below, maxOffset is zero or negative, so panning is blocked, but
                // the scroll is still reported as handled.
                if(currentScale <= 1) return true
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the content with the finger.
                var transX = -1 * distanceX
                var transY = -1 * distanceY
                // An axis whose move would leave the range is dropped entirely, not clamped. For
                // example, with max 250 and offsetX 240, a drag of +20 leaves offsetX at 240.
                if(!inoffset(offsetX + transX, 0)) transX = 0f
                if(!inoffset(offsetY + transY, 1)) transY = 0f
                offsetX += transX
                offsetY += transY
                currentMatrix.postTranslate(transX, transY)
                invalidate()

                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                var scaleSize = 2f/currentScale
                var opposite = 1f/currentScale
                // A scale above 1.01 targets 1 and anything else targets 2; each factor is chosen
                // so that currentScale times it gives that target.
                var targetScale: Float = if(currentScale > 1.01f) opposite else scaleSize
                var newScale = currentScale * targetScale

                // The runnable reposts itself and changes the scale by at most 0.1 per run,
                // clamping the last step to newScale. Zooming from 1 to 2 therefore takes about
                // ten runs and stops once currentScale equals newScale.
                post(object: Runnable{
                    override fun run() {
                        if(currentScale == newScale) return

                        // Incremental zoom scale
                        var incrementUnit = 0.1f
                        var stepScale = if(newScale < currentScale){
                            var incr = currentScale - incrementUnit
                            if(incr < newScale) newScale else incr
                        }else{
                            var incr = currentScale + incrementUnit
                            if(incr > newScale) newScale else incr
                        }
                        // The ratio is taken against the current scale because postScale compounds
                        // onto the matrix already applied.
                        var ratio = stepScale / currentScale

                        // set scale.
                        currentScale = stepScale

                        // Apply new scale
                        if(midX == 0f) midX = width/2f
                        if(midY == 0f) midY = height/2f
                        currentMatrix.postScale(ratio, ratio, midX, midY)
                        correctOffset(ratio)
                        invalidate()

                        // if needed, continue zooming
                        post(this)
                    }
                })
                return true
            }
        }
    }
    /**
     * Inclusive check of a candidate offset against maxOffset, for axis index 0 (x) or 1 (y).
     */
    fun inoffset(a: Float, index: Int): Boolean{
        var max = maxOffset().get(index)
        return a <= max && -1*max <= a
    }
    fun maxOffset(): FloatArray{
        // Allowed translation per axis is half the size times (scale minus 1). For example, width
        // 1000 at scale 1.5 gives 250; width/2 is integer division before the float multiply.
        return floatArrayOf(-1f*(width/2) * (1f - currentScale), -1f*(height/2) * (1f - currentScale))
    }
    override fun onDraw(canvas: Canvas) {
        // Saving and restoring around concat confines the zoom matrix to the drawee content drawn
        // by super.
        var sc = canvas.save()
        canvas.concat(currentMatrix)
        super.onDraw(canvas)
        canvas.restoreToCount(sc)
    }

    /**
     * Both detectors see every event. With a click listener, a second finger or a drag marks the
     * touch as a pinch or pan, and ACTION_UP is then consumed so no click fires. Otherwise super
     * receives ACTION_UP and performs the click.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var consumed = false

        event.also {
            // The scale detector sees the event first, so isInProgress read next already reflects
            // this event.
            var inScale = scaleDetector.onTouchEvent(it)
            var inScaleProgress = scaleDetector.isInProgress
            var inGesture = gestureDetector.onTouchEvent(it)
            consumed = inScaleProgress

            // Handling onClick when touch in zooming view.
            if(this.hasOnClickListeners()){
                when(it.actionMasked){
                    MotionEvent.ACTION_DOWN -> {
                        // Each new touch starts unmarked, so a plain tap lets ACTION_UP reach
                        // super.
                        hasScaledInEvent = false
                    }
                    MotionEvent.ACTION_UP -> {
                        consumed = hasScaledInEvent
                    }
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        consumed = true
                        hasScaledInEvent = true
                    }
                    // Lifting a second finger leaves consumed false here, so the gesture
                    // detector's result or super decides this event.
                    MotionEvent.ACTION_POINTER_UP -> consumed = false
                }
            }else{
                // Without a click listener, the event counts as consumed when the scale detector
                // handled it or a scale is in progress.
                consumed = if(inScaleProgress || inScale) true else inScaleProgress
            }

            // Anything not yet consumed falls back to the gesture detector's result, and only
            // after that to super in the return.
            consumed = if(consumed) consumed else inGesture
        }

        return consumed || super.onTouchEvent(event)
    }
}
