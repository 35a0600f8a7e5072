// Stand-in for org.metalev.multitouch.controller.MultiTouchController (MT Controller library).
// That library is not served by the registry here; written from the calls the app makes.
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

/**
 * Drags and pinches objects of a canvas view. The view hands its touch events to onTouchEvent.
 * When a finger goes down, the canvas names the object under it (getDraggableObjectAtPoint) and is
 * told it is selected (selectObject); the controller reads the object's position and scale
 * (getPositionAndScale) as the start. On every move it gives the canvas the start offset moved by
 * the fingers' (mean) travel and, with two or more fingers, the start scale times how much the
 * fingers spread apart since the start (setPositionAndScale). When another finger goes down or up
 * the start is read again. When the last finger goes up, selectObject(null, ..) ends the drag.
 * Only the scales, and the angle, that the canvas asks for (the update flags of
 * PositionAndScale.set) change.
 */
public class MultiTouchController<T> {

    /**
     * Under this spread (pixels) between two fingers a span is too small to scale by.
     */
    private static final float MIN_SPAN = 30f;

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo currentPoint = new PointInfo();
    private final PointInfo startPoint = new PointInfo();
    private final PositionAndScale startPosAndScale = new PositionAndScale();
    private final PositionAndScale newPosAndScale = new PositionAndScale();
    private T selectedObject;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Handles a touch event of the canvas view; always consumes it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int upIndex = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                ? event.getActionIndex() : -1;
        currentPoint.set(event, upIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currentPoint);
                if (selectedObject != null) {
                    objectCanvas.selectObject(selectedObject, currentPoint);
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (selectedObject != null) {
                    anchor();
                }
                break;
            // Each event is applied at once here. The library also replays the event's historical
            // points and waits out a short settle time after a finger goes down or up. It also
            // drops implausible jumps.
            case MotionEvent.ACTION_MOVE:
                if (selectedObject != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedObject != null) {
                    selectedObject = null;
                    objectCanvas.selectObject(null, currentPoint);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Takes the current fingers and the selected object's state as the start of the gesture.
     */
    private void anchor() {
        startPoint.copyFrom(currentPoint);
        objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
    }

    private void move() {
        PositionAndScale start = startPosAndScale;
        float xOff = start.xOff + (currentPoint.x - startPoint.x);
        float yOff = start.yOff + (currentPoint.y - startPoint.y);
        float scale = start.scale;
        float scaleX = start.scaleX;
        float scaleY = start.scaleY;
        float angle = start.angle;
        if (startPoint.multiTouch && currentPoint.multiTouch) {
            if (start.updateScale && startPoint.span > MIN_SPAN) {
                scale = start.scale * currentPoint.span / startPoint.span;
            }
            if (start.updateScaleXY) {
                if (startPoint.spanX > MIN_SPAN) {
                    scaleX = start.scaleX * currentPoint.spanX / startPoint.spanX;
                }
                if (startPoint.spanY > MIN_SPAN) {
                    scaleY = start.scaleY * currentPoint.spanY / startPoint.spanY;
                }
            }
            if (start.updateAngle) {
                angle = start.angle + (currentPoint.angle - startPoint.angle);
            }
        }
        newPosAndScale.set(xOff, yOff, start.updateScale, scale, start.updateScaleXY, scaleX, scaleY,
                start.updateAngle, angle);
        objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currentPoint);
    }

    /**
     * The view whose objects the controller moves.
     */
    public interface MultiTouchObjectCanvas<T> {

        /**
         * The object under the touch point, or null for none (then nothing is dragged).
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Fills objPosAndScaleOut (with its set method) with the object's position and scale.
         */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /**
         * Moves/scales the object; false if the canvas refused the new values.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /**
         * The object a drag starts on, or null when the drag ends.
         */
        void selectObject(T obj, PointInfo touchPoint);
    }

    /**
     * Where the fingers are: getX()/getY() is the touch point (the mean of the fingers when more
     * than one is down).
     */
    public static class PointInfo {

        private float x;
        private float y;
        private boolean multiTouch;
        private float spanX;
        private float spanY;
        private float span;
        private float angle;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * Reads the fingers of the event, leaving out the one at skipIndex (a finger going up).
         */
        void set(MotionEvent event, int skipIndex) {
            int count = event.getPointerCount();
            float sumX = 0;
            float sumY = 0;
            int used = 0;
            float firstX = 0;
            float firstY = 0;
            float secondX = 0;
            float secondY = 0;
            for (int i = 0; i < count; i++) {
                if (i == skipIndex && count > 1) {
                    continue;
                }
                float px = event.getX(i);
                float py = event.getY(i);
                if (used == 0) {
                    firstX = px;
                    firstY = py;
                } else if (used == 1) {
                    secondX = px;
                    secondY = py;
                }
                sumX += px;
                sumY += py;
                used++;
            }
            // The point is the mean of all fingers here; the library's PointInfo takes the
            // midpoint of the first two only.
            x = sumX / used;
            y = sumY / used;
            multiTouch = used > 1;
            if (multiTouch) {
                spanX = Math.abs(secondX - firstX);
                spanY = Math.abs(secondY - firstY);
                span = (float) Math.hypot(spanX, spanY);
                angle = (float) Math.atan2(secondY - firstY, secondX - firstX);
            } else {
                spanX = 0;
                spanY = 0;
                span = 0;
                angle = 0;
            }
        }

        void copyFrom(PointInfo other) {
            x = other.x;
            y = other.y;
            multiTouch = other.multiTouch;
            spanX = other.spanX;
            spanY = other.spanY;
            span = other.span;
            angle = other.angle;
        }
    }

    /**
     * An object's position (offset) and scale: one scale, or scaleX and scaleY, and an angle
     * (radians); the update flags say which of them the canvas wants changed.
     */
    public static class PositionAndScale {

        private float xOff;
        private float yOff;
        private boolean updateScale;
        private float scale = 1f;
        private boolean updateScaleXY;
        private float scaleX = 1f;
        private float scaleY = 1f;
        private boolean updateAngle;
        private float angle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
