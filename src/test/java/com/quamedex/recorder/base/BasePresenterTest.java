/*
 * Checks that BasePresenter receives every lifecycle call of the BaseActivity it was built with.
 * ScreenActivity creates a ScreenPresenter in its field initializer, and the presenter records
 * each callback as a word in a list. The test runs a full Robolectric lifecycle and compares the
 * recorded order with the expected sequence.
 */
package com.quamedex.recorder.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.quamedex.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A presenter built with its activity hears the activity's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePresenterTest {

    @Test
    public void presenterGetsEveryLifecycleCall() {
        // setup() brings the activity through create, start and resume. A restart after stop
        // produces restart, start, resume before the final pause, stop and destroy.
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class)
                .setup().pause().stop().restart().resume().pause().stop().destroy().get();
        // Eleven calls in total; a missing or repeated callback changes the string.
        assertEquals("[create, start, resume, pause, stop, restart, start, resume, pause, stop, destroy]",
                activity.presenter.calls.toString());
    }

    public static class ScreenActivity extends BaseActivity implements IBaseView {
        /**
         * Built in a field initializer so the presenter exists before onCreate runs, and the
         * create call is recorded.
         */
        final ScreenPresenter presenter = new ScreenPresenter(this, this);

        @Override
        protected int getContentViewId() {
            // Any existing layout is enough, since the test only counts lifecycle calls.
            return R.layout.synmoon_set_item_header;
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initListener() {
        }

        @Override
        protected void init() {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void closeLoading() {
        }

        @Override
        public void timerCloseLoading(long time) {
        }

        @Override
        public void showToast(String messag) {
        }
    }

    static class ScreenPresenter extends BasePresenter<IBaseView, ScreenActivity> {
        /**
         * The list records calls in arrival order; Robolectric delivers them on one thread, so an
         * ArrayList suffices.
         */
        final List<String> calls = new ArrayList<>();

        ScreenPresenter(IBaseView view, ScreenActivity activity) {
            super(view, activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            calls.add("create");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onRestart() {
            calls.add("restart");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }
    }
}
