/*
 * Routes taps on the sticky headers drawn by StickyHeaderDecorationCustom to the header views and
 * to an optional click listener. Every intercepted event goes to a GestureDetector. A finger-down
 * over a header also claims the gesture, so its remaining events arrive in onTouchEvent and reach
 * the same detector. On a single tap up, SingleTapDetector asks the decoration again which header
 * is under the point, dispatches the event through that header's view tree, notifies the listener
 * and plays the click sound. Double taps are consumed.
 */
package com.veltenix.appli.fragments;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

public class StickyHeadersTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Shared by interception and onTouchEvent, so a tap whose down event was intercepted is
     * completed by the same detector.
     */
    private final GestureDetector mTapDetector;
    private final RecyclerView mRecyclerView;
    /**
     * Reports which header, if any, is drawn under a point, as a pair of adapter position
     * (NO_POSITION when none) and header view.
     */
    private final StickyHeaderDecorationCustom mDecor;

    /**
     * Optional; while null, header taps still reach the header views, but no callback runs.
     */
    private OnHeaderClickListener mOnHeaderClickListener;

    public StickyHeadersTouchListener(RecyclerView recyclerView, StickyHeaderDecorationCustom decor) {
        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
        mRecyclerView = recyclerView;
        mDecor = decor;
    }

    /**
     * Checked on each call, so it also throws IllegalStateException when the RecyclerView has no
     * adapter at all.
     */
    public StickyHeaderAdapter getAdapter() {
        if (!(mRecyclerView.getAdapter() instanceof StickyHeaderAdapter)) {
            throw new IllegalStateException("A RecyclerView with "
                    + StickyHeadersTouchListener.class.getSimpleName()
                    + " requires a " + StickyHeaderAdapter.class.getSimpleName());
        }
        return (StickyHeaderAdapter) mRecyclerView.getAdapter();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (mTapDetector.onTouchEvent(e)) {
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming the down event sends the following move and up events of a header press to
            // onTouchEvent instead of to the items drawn beneath the header.
            final int position = (Integer) mDecor.findHeaderPositionUnder((int) e.getX(), (int) e.getY()).first;
            return position != RecyclerView.NO_POSITION;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // A press on a header was intercepted: the rest of its gesture, up to the finger-up that
        // completes the tap, comes here.
        mTapDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            final Pair<Integer, View> result =
                    mDecor.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
            final int position = result.first;

            if (position != RecyclerView.NO_POSITION) {
                final View headerView = result.second;
                performClick(headerView, e);
                // Looked up after the header's own views got the event, so a wrong adapter type
                // throws only after those clicks have run.
                final long headerId = getAdapter().getHeaderId(position);
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onHeaderClick(headerView, position, headerId);
                }
                mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                headerView.onTouchEvent(e);
                return true;
            }
            return false;
        }

        /**
         * Depth first: every descendant gets the event before its parent, and all matching
         * clickable views are clicked, not just the first.
         */
        private void performClick(View view, MotionEvent event) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // don't break upon first succesful iteration since there can be many clickable element in a custom header
                    performClick(((ViewGroup) view).getChildAt(i), event);
                }
            }
            containsBounds(view, event);

        }

        /**
         * Clicks the view only if it is visible, handled the dispatched event, and the point lies
         * in its non-empty hit rectangle, with right and bottom edges exclusive; for a rectangle
         * of 0,0,100,40, a tap at 50,20 clicks and one at 100,20 does not.
         */
        private View containsBounds(View view, MotionEvent event) {
            int x = ((int) event.getX());
            int y = ((int) event.getY());

            final Rect rect = new Rect();
            view.getHitRect(rect);

            if (view.getVisibility() == View.VISIBLE) {
                if (view.dispatchTouchEvent(event)) {
                    if (rect.left < rect.right && rect.top < rect.bottom &&
                            x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom) {
                        view.performClick();
                        return view;
                    }
                }
            }

            return null;

        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // prematurely consume double tap event so it won't be passed to the RecyclerView
            return true;
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId);
    }

}
