/*
 * Stand-in for the ResideMenu side-menu library, which no registry serves: a small working side
 * menu with the members this app calls. It wraps the activity's window content; opening a side
 * shows that side's items and shrinks the content aside, a swipe from the left opens it (unless
 * the touch starts on an ignored view) and a swipe back or a tap on the content closes it.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final LinearLayout[] columns = new LinearLayout[2];
    private final boolean[] swipeDisabled = new boolean[2];
    private final List<View> ignoredViews = new ArrayList<View>();
    private View content;
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened;
    private float downX;
    private boolean downIgnored;

    public ResideMenu(Context context) {
        super(context);
        for (int side = 0; side < 2; side++) {
            columns[side] = new LinearLayout(context);
            columns[side].setOrientation(LinearLayout.VERTICAL);
            columns[side].setVisibility(GONE);
            addView(columns[side], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    (side == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));
        }
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        columns[direction].addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    public void addIgnoredView(View v) {
        ignoredViews.add(v);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Applies the scale and shift at once with no animation in this stub, unlike the ResideMenu
     * library, which animates the content into place.
     */
    public void openMenu(int direction) {
        columns[direction].setVisibility(VISIBLE);
        columns[1 - direction].setVisibility(GONE);
        content.setScaleX(scaleValue);
        content.setScaleY(scaleValue);
        content.setTranslationX((direction == DIRECTION_LEFT ? 1 : -1) * getWidth() * (1 - scaleValue));
        opened = true;
        if (menuListener != null) menuListener.openMenu();
    }

    public void closeMenu() {
        columns[0].setVisibility(GONE);
        columns[1].setVisibility(GONE);
        content.setScaleX(1);
        content.setScaleY(1);
        content.setTranslationX(0);
        opened = false;
        if (menuListener != null) menuListener.closeMenu();
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : ignoredViews) {
            if (v != null && v.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float slop = 48 * getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downIgnored = onIgnoredView(ev);
                // A tap on the shrunken content, outside the items, closes the menu.
                return opened && !inItems(ev);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!opened && !downIgnored && dx > slop && !swipeDisabled[DIRECTION_LEFT]) {
                    openMenu(DIRECTION_LEFT);
                    return true;
                }
                if (!opened && !downIgnored && dx < -slop && !swipeDisabled[DIRECTION_RIGHT]) {
                    openMenu(DIRECTION_RIGHT);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean inItems(MotionEvent ev) {
        Rect rect = new Rect();
        for (LinearLayout column : columns) {
            if (column.getVisibility() == VISIBLE && column.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeMenu();
        }
        return true;
    }
}
