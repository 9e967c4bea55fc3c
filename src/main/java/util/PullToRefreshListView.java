/*
 * State machine fed by the list's own touch events. ACTION_DOWN with the header row on screen
 * records startY. Each ACTION_MOVE maps the pulled distance to IDLE, PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH, and ACTION_UP in RELEASE_TO_REFRESH enters REFRESHING and calls the
 * listener. While REFRESHING, no pull is tracked until onRefreshComplete returns to IDLE. setState
 * is the only place that changes the header text and its visibility, and item clicks are
 * renumbered so callers never see the header row.
 */
package util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrira.isfmobil.R;

/**
 * ListView with a header that appears when the list is pulled down at its top. Letting go after a
 * long enough pull calls onRefresh once and shows the refreshing sign until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {
    /**
     * Header states. Only setState assigns them, so the text always matches the state.
     */
    private static final int IDLE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    // How far the list must be pulled, in dp, before letting go refreshes it.
    private static final int REFRESH_DISTANCE_DP = 60;

    private OnRefreshListener onRefreshListener;
    private View header;
    private TextView headerText;
    private int state = IDLE;
    /**
     * -1 means no pull is being tracked: either the touch began with the header off screen, or the
     * gesture has ended.
     */
    private float startY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
        headerText = (TextView) header.findViewById(R.id.ptr_id_text);
        // Added as the first row, not selectable. It scrolls with the items, and only its text is
        // hidden when idle.
        addHeaderView(header, null, false);
        setState(IDLE);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * The owner calls this when loading ends; until then, touches scroll the list but start no
     * pull.
     */
    public void onRefreshComplete() {
        setState(IDLE);
    }

    /**
     * Hands on the adapter's position, not the list's: the header would shift it by one.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener is passed through, so clearing the listener still works.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, with one header the first data row arrives as position 1 and is
                // reported as 0.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != REFRESHING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a touch that starts while position 0, the header, is at least partly
                    // visible can begin a pull.
                    startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (startY >= 0) {
                        float pulled = event.getY() - startY;
                        // Dp are converted to pixels by screen density: 60 dp is 120 px at density
                        // 2.0 and 90 px at 1.5.
                        float refreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
                        // At density 2.0, a 50 px pull shows the pull text and a 130 px pull the
                        // release text; moving back to or above the start point hides the text
                        // again.
                        setState(pulled <= 0 ? IDLE : (pulled < refreshDistance ? PULL_TO_REFRESH : RELEASE_TO_REFRESH));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // ACTION_CANCEL shares the reset but never refreshes, so a gesture taken over
                    // elsewhere does not trigger onRefresh.
                    if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
                        setState(REFRESHING);
                        // The state becomes REFRESHING even without a listener, and stays so until
                        // onRefreshComplete.
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        setState(IDLE);
                    }
                    break;
            }
        }
        // Events are always passed on, so the list still scrolls during and after a pull.
        return super.onTouchEvent(event);
    }

    private void setState(int state) {
        this.state = state;
        headerText.setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
        if (state == PULL_TO_REFRESH) {
            headerText.setText(R.string.ptr_pull_to_refresh);
        } else if (state == RELEASE_TO_REFRESH) {
            headerText.setText(R.string.ptr_release_to_refresh);
        } else if (state == REFRESHING) {
            headerText.setText(R.string.ptr_refreshing);
        }
    }
}
