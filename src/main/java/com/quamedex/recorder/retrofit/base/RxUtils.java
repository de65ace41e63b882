/*
 * Supplies a transformer for compose() that subscribes the upstream on the io scheduler and
 * delivers its items on the Android main thread.
 */
package com.quamedex.recorder.retrofit.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A main-thread Scheduler built from an executor that posts each task to the main looper, so
     * tasks run in the order they were posted.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    });

    /**
     * Requests run on the io scheduler and their results are delivered on the main thread, where
     * the callbacks touch views.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(MAIN_THREAD);
            }
        };
    }
}
