package cn.mellator.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.view.LoginActivity;

import com.quamedex.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRulesTest {

    @Test
    public void requestAnsweredWithCD001005IsSentAgainWithARefreshedToken() throws Exception {
        AccountHost host = AccountHost.start(false);
        Token before = host.loginByScan("user-9");
        StandinServer.expireTokens();

        AccountHost.Answer answer = new AccountHost.Answer();
        AccountManager.get().getUserInfo(answer);
        host.waitFor(() -> answer.result.get() != null, "user info");

        assertTrue(String.valueOf(answer.result.get()), answer.result.get() instanceof UserBean);
        assertEquals("user-9", ((UserBean) answer.result.get()).getUserName());
        Token after = AccountManager.get().getCacheToken();
        assertNotEquals(before.getToken(), after.getToken());
        assertEquals("user-9", AccountHost.subject(after.getToken()));
        assertEquals(before.getRefreshToken(), after.getRefreshToken());
    }

    @Test
    public void userInfoAnsweredWithCD004028EndsTheLogin() throws Exception {
        AccountHost host = AccountHost.start(false);
        host.loginByScan("user-5");
        // The server no longer knows the session: the token is refused and cannot be refreshed.
        StandinServer.reset();

        AccountHost.Answer answer = new AccountHost.Answer();
        AccountManager.get().getUserInfo(answer);
        host.waitFor(() -> answer.result.get() != null, "user info");

        assertEquals("error CD004028", answer.result.get());
        host.waitFor(() -> host.heard.contains("onLoginOut"), "logout broadcast");
        assertFalse(AccountManager.get().isLogin());
    }

    @Test
    public void emailLoginWaitsForTheAgreement() throws Exception {
        AccountHost host = AccountHost.start(true);
        AccountManager.get().loginByEmail();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup().get();
        EditText email = screen.findViewById(R.id.email_et);
        EditText code = screen.findViewById(R.id.verification_code_et);

        // Unticked, the login goes nowhere: a login sent with this code would be refused with
        // a toast of its own.
        email.setText("driver@example.com");
        code.setText("123456");
        screen.findViewById(R.id.email_login).performClick();
        host.settle(500);
        assertEquals(screen.getString(R.string.account_read_agreement_first), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.get().isLogin());

        screen.findViewById(R.id.account_agreement_check).performClick();
        screen.findViewById(R.id.verification_code_get_tv).performClick();
        host.waitFor(() -> StandinServer.mailedCode("driver@example.com") != null, "verification code");
        code.setText(StandinServer.mailedCode("driver@example.com"));
        screen.findViewById(R.id.email_login).performClick();

        host.waitFor(() -> AccountManager.get().isLogin(), "e-mail login");
        assertTrue(AccountHost.subject(AccountManager.get().getCacheToken().getToken()).startsWith("mail-"));
    }
}
