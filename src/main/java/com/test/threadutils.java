/*
 * Runs a subclass's doingtaskcode on a Handler of the calling thread, either once or on a fixed
 * repeating schedule. repeattask keeps its elapsed count in a one-element array so the repeating
 * Runnable can update it between runs.
 */
package com.test;

import android.os.Handler;

public abstract class threadutils {

    public void dothreadtask() {
        Handler nh = new Handler();
        nh.post(new Runnable() {
            @Override
            public void run() {
                doingtaskcode();
            }
        });

    }

    /**
     * start is the first delay and middle the gap, both in ms, and end is the limit, with -1
     * meaning none. Example: start 1000, middle 500, end 2000 runs at 1000 and 1500, then stops at
     * 2000.
     */
    public void repeattask(String mode, int start, int middle, int end) {
        Handler handler = new Handler();

        final int[] currenttime = {start};
        final int exit = (end == -1) ? Integer.MAX_VALUE : end;

        final Runnable r = new Runnable() {

            public void run() {
                int x = currenttime[0];
                if (x < exit) {
                    // In "thread" mode the task is posted once more rather than run inside this
                    // tick.
                    if ("thread".equals(mode)) {
                        Handler nh = new Handler();
                        nh.post(new Runnable() {
                            @Override
                            public void run() {
                                doingtaskcode();
                            }
                        });
                    } else {
                        doingtaskcode();
                    }
                    handler.postDelayed(this, middle);
                    x += middle;
                } else {

                    handler.removeCallbacks(this);
                    handler.removeMessages(0);
                }
                currenttime[0] = x;
            }

        };
        handler.postDelayed(r, start);

    }


    public abstract void doingtaskcode();

}
