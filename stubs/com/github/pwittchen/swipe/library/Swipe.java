// Stand-in for pwittchen's swipe library Swipe (library not served): detects swipes in the touch events an
// Activity passes from dispatchTouchEvent. Moving reports "swiping"; lifting after at least THRESHOLD px reports "swiped".
package com.github.pwittchen.swipe.library;

import android.view.MotionEvent;

public class Swipe {
    private static final float THRESHOLD = 100;
    private SwipeListener listener;
    private float startX, startY;

    public void addListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void dispatchTouchEvent(MotionEvent event) {
        if (listener == null) {
            return;
        }
        float dx = event.getX() - startX, dy = event.getY() - startY;
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            // Any move off the start point reports swiping here, whereas the library's Swipe waits
            // for a swiping threshold, which its constructor can set along with the swiped one.
            case MotionEvent.ACTION_MOVE:
                if (horizontal) {
                    if (dx < 0) listener.onSwipingLeft(event); else listener.onSwipingRight(event);
                } else if (dy != 0) {
                    if (dy < 0) listener.onSwipingUp(event); else listener.onSwipingDown(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (horizontal && Math.abs(dx) >= THRESHOLD) {
                    if (dx < 0) listener.onSwipedLeft(event); else listener.onSwipedRight(event);
                } else if (!horizontal && Math.abs(dy) >= THRESHOLD) {
                    if (dy < 0) listener.onSwipedUp(event); else listener.onSwipedDown(event);
                }
                break;
        }
    }
}
