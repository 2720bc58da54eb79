// Stand-in for the SlideMenu library: a FrameLayout whose children are, in order, the content, the
// primary (left) menu and an optional secondary (right) menu; opening a menu shows it over the
// content, sliding in when animated, and a tap on the uncovered content closes it.
package me.tangke.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout {

    private static final int DURATION = 250;
    private View openMenu;

    public SlideMenu(Context context) {
        super(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    public boolean isOpen() {
        return openMenu != null;
    }

    /** isSlideLeft opens the secondary menu (from the right), otherwise the primary one (from the left). */
    public void open(boolean isSlideLeft, boolean isAnimated) {
        View menu = getChildAt(isSlideLeft ? 2 : 1);
        if (menu == null || menu == openMenu) {
            return;
        }
        if (openMenu != null) {
            close(false);
        }
        openMenu = menu;
        menu.setVisibility(VISIBLE);
        menu.animate().cancel();
        if (isAnimated && getWidth() > 0) {
            menu.setTranslationX(isSlideLeft ? getWidth() : -getWidth());
            menu.animate().translationX(0).setDuration(DURATION).start();
        } else {
            menu.setTranslationX(0);
        }
    }

    public void close(boolean isAnimated) {
        final View menu = openMenu;
        if (menu == null) {
            return;
        }
        openMenu = null;
        menu.animate().cancel();
        if (isAnimated && getWidth() > 0) {
            float to = menu.getLeft() + menu.getWidth() / 2f < getWidth() / 2f ? -getWidth() : getWidth();
            menu.animate().translationX(to).setDuration(DURATION).withEndAction(() -> {
                if (openMenu != menu) {
                    menu.setVisibility(GONE);
                }
            }).start();
        } else {
            menu.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouchOutsideMenu(ev) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Only a tap outside an open menu is handled here; the library also lets the user drag the
     * content to open or close a menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchOutsideMenu(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                close(true);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isTouchOutsideMenu(MotionEvent ev) {
        return openMenu != null && (ev.getX() < openMenu.getLeft() || ev.getX() > openMenu.getRight());
    }
}
