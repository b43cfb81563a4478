// Stand-in for InfiniteAutoList (not served here): a horizontal carousel over a RecyclerView that
// snaps to one item at a time and moves on to the next every delay, wrapping to the first; after a
// touch it waits touchwait before moving again.
package com.anonymousx.infiniteautolist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteAutoList {
    private final Context context;
    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delayTime = 3000;
    private long touchWait = 0;
    private long lastTouch = -1;
    private int position = 0;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (lastTouch < 0 || SystemClock.uptimeMillis() - lastTouch >= touchWait) {
                if (adapter.getItemCount() > 0) {
                    position = (position + 1) % adapter.getItemCount();
                    recyclerView.smoothScrollToPosition(position);
                }
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public InfiniteAutoList(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void init() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                lastTouch = SystemClock.uptimeMillis();
                return false;
            }
        });
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(next);
            }
        });
        handler.postDelayed(next, delayTime);
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        handler.removeCallbacks(next);
        handler.postDelayed(next, delayTime);
    }

    public void setTouchwait(long touchWait) {
        this.touchWait = touchWait;
    }
}
