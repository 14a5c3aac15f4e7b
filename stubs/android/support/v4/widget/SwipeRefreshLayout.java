// Stand-in for the Android support library's SwipeRefreshLayout: a container for one list; a
// downward drag that starts while the list is at its top shows it refreshing and calls the
// listener's onRefresh.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private float startY;
    private boolean refreshing;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorSchemeColors(int... colors) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pulledDown(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledDown(event) && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return true;
    }

    private boolean pulledDown(MotionEvent event) {
        View list = getChildAt(0);
        return event.getY() - startY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && (list == null || !list.canScrollVertically(-1));
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
