// Stand-in for the weigan LoopView library, which no registry serves: a wheel picker that draws
// the selected item with two neighbours on each side and wraps around its list. Dragging up or
// down moves the selection one item per row height and tells the OnItemScrollListener;
// setCurrentPosition moves it without telling the listener.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int SIDE = 2;
    private static final int STATE_IDLE = 0, STATE_DRAGGING = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private int selected;
    private OnItemScrollListener onItemScrollListener;
    private float downY;
    private int downPosition;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextSize(20 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        this.items = items;
        selected = 0;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        selected = position;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    public void setOnItemScrollListener(OnItemScrollListener onItemScrollListener) {
        this.onItemScrollListener = onItemScrollListener;
    }

    private int firstVisible() {
        return Math.floorMod(selected - SIDE, items.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyState(STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                int position = Math.floorMod(downPosition + Math.round((downY - event.getY()) / itemHeight), items.size());
                if (position != selected) {
                    selected = position;
                    invalidate();
                    if (onItemScrollListener != null)
                        onItemScrollListener.onItemScrolling(this, firstVisible(), firstVisible(), selected);
                }
                return true;
            // Lifting the finger stops the wheel at once here, while the real LoopView lets a
            // fling coast and settle before it goes idle.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyState(STATE_IDLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyState(int state) {
        if (onItemScrollListener != null)
            onItemScrollListener.onItemScrollStateChanged(this, firstVisible(), firstVisible(), selected, state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * (2 * SIDE + 1)), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = -SIDE; i <= SIDE; i++) {
            paint.setAlpha(i == 0 ? 255 : 90);
            paint.setFakeBoldText(i == 0);
            canvas.drawText(items.get(Math.floorMod(selected + i, items.size())), x, y + i * itemHeight, paint);
        }
    }
}
