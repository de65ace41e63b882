/*
 * Opens the main screen, then reconfigures the shared Retrofit factory with an OkHttp interceptor
 * that rewrites only the activation endpoint's answer so that it carries the code held in refusal.
 * Each case sets the code, clicks the licence button and waits for that case's toast. The dialog
 * must still be showing after all three cases.
 */
package com.quamedex.recorder.view.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.retrofit.RetrofitFactory;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import standin.server.StandinServer;

/**
 * How the activation dialog reads the licence server's refusals. The server's answer code is
 * swapped here for each refusal code; no answer here activates.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationRulesTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();
    /**
     * Written on the test thread and read by the interceptor on OkHttp's thread, hence volatile.
     */
    private static volatile String refusal;

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    @Test
    public void eachRefusalCodeShowsItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();
        Activity guide = host.launch().get();
        host.runStartedServices();
        Activity main = host.follow(guide).get();
        assertTrue(AppHost.await(() -> UvcCamera.getInstance().isPreviewing()));
        Dialog dialog = ActivationJobTest.activationDialog(main).getDialog();
        RetrofitFactory.INSTANCE.config(new RetrofitFactory.Factory() {
            @Override
            public void retrofitConfig(Retrofit.Builder builder) {
            }

            @Override
            public void okHttpClientConfig(OkHttpClient.Builder builder) {
                // The real request still goes to the server; only the body of its answer is
                // replaced.
                builder.addInterceptor(chain -> {
                    Response answer = chain.proceed(chain.request());
                    // Every other path passes through untouched.
                    if (!chain.request().url().encodedPath().endsWith("/saveRecorderActionInfo")) {
                        return answer;
                    }
                    // The server's body is closed before it is swapped out, which releases its
                    // connection.
                    answer.close();
                    return answer.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"),
                            "{\"code\":\"" + refusal + "\",\"msg\":\"refused\"}")).build();
                });
            }
        });

        // Two codes have messages of their own; CD009999 is neither of them and gets the general
        // failure message.
        String[][] cases = {
                {"CD001011", app.getString(R.string.dvr_activation_failure_store_tos)},
                {"CD001004", app.getString(R.string.dvr_activation_failure_parameter_tos)},
                {"CD009999", app.getString(R.string.dvr_activation_failure_tos)},
        };
        for (String[] c : cases) {
            refusal = c[0];
            dialog.findViewById(R.id.btn_getlicence).performClick();
            // The code labels the assertion, so a failure names its case.
            assertTrue(c[0], AppHost.await(() -> c[1].equals(ShadowToast.getTextOfLatestToast())));
        }
        // None of the refusals closes the dialog.
        assertTrue(dialog.isShowing());
    }
}
