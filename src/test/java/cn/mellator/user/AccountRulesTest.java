/*
 * Checks account rules of the login module under Robolectric against StandinServer. A request
 * refused for an expired token comes back with a new access token for the same subject and the
 * same refresh token. A session the server has forgotten ends the login with a logout broadcast.
 * E-mail login waits for the agreement tick. When other installed apps offer the account service,
 * the one started is still this app's own. Each test builds its own AccountHost, drives the
 * AccountManager instance from AccountManager.get() and waits on the host until an answer or
 * broadcast arrives.
 */
package cn.mellator.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import cn.mellator.user.account.AccountService;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.view.LoginActivity;

import com.quamedex.recorder.AppHost;
import com.quamedex.user.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRulesTest {

    @BeforeClass
    public static void servers() {
        // Called once before the first test of the class, so every test finds the server already
        // running.
        StandinServer.start();
    }

    @Test
    public void requestAnsweredWithCD001005IsSentAgainWithARefreshedToken() throws Exception {
        AccountHost host = AccountHost.start(false);
        // The token in force before expiry; its access and refresh strings are compared below with
        // the token cached after the retry.
        Token before = host.loginByScan("user-9");
        // From here the server refuses the cached access token, so the first answer to getUserInfo
        // is the CD001005 refusal the test is named for.
        StandinServer.expireTokens();

        AccountHost.Answer answer = new AccountHost.Answer();
        // The answer comes back through the callback at some later point, so the test cannot read
        // it right after the call.
        AccountManager.get().getUserInfo(answer);
        host.waitFor(() -> answer.result.get() != null, "user info");

        // The message prints whatever came back instead, such as an error string, when the retry
        // did not end in a UserBean.
        assertTrue(String.valueOf(answer.result.get()), answer.result.get() instanceof UserBean);
        assertEquals("user-9", ((UserBean) answer.result.get()).getUserName());
        Token after = AccountManager.get().getCacheToken();
        // A different access token for the same subject but an unchanged refresh token: the
        // refresh token was reused rather than a new login made.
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

        // The caller is answered with the text "error CD004028"; the logout broadcast is awaited
        // only afterwards, since it may arrive later than the answer.
        assertEquals("error CD004028", answer.result.get());
        host.waitFor(() -> host.heard.contains("onLoginOut"), "logout broadcast");
        // Checked after the broadcast: the cached login is gone as well, not just the request
        // refused.
        assertFalse(AccountManager.get().isLogin());
    }

    @Test
    public void emailLoginWaitsForTheAgreement() throws Exception {
        AccountHost host = AccountHost.start(true);
        // loginByEmail only starts LoginActivity; the test builds that activity from the intent
        // the shadow application recorded.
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
        // Gives the click time to raise its toast before the latest one is read.
        host.settle(500);
        assertEquals(screen.getString(R.string.account_read_agreement_first), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.get().isLogin());

        // Ticking the agreement and then asking for a code makes the server mail one to the typed
        // address; the typed "123456" is then replaced with that mailed code.
        screen.findViewById(R.id.account_agreement_check).performClick();
        screen.findViewById(R.id.verification_code_get_tv).performClick();
        host.waitFor(() -> StandinServer.mailedCode("driver@example.com") != null, "verification code");
        code.setText(StandinServer.mailedCode("driver@example.com"));
        screen.findViewById(R.id.email_login).performClick();

        host.waitFor(() -> AccountManager.get().isLogin(), "e-mail login");
        // The subject of an e-mail login starts with "mail-", unlike the user names of the scan
        // logins.
        assertTrue(AccountHost.subject(AccountManager.get().getCacheToken().getToken()).startsWith("mail-"));
    }

    @Test
    public void accountServiceOfAnotherSignerOrRegionIsPassedOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // More apps offer the account service: two with a higher account version than this
        // app's, one signed by someone else under a vendor-like name and one signed like this app
        // but set up for the overseas region; and one signed like this app with no meta-data.
        installAccountApp(app, "com.tw.account", accountMetaData(null), "30820122300d06092b");
        // Same certificate string as this app's, so only the "overseas" region in its meta-data
        // sets it apart.
        installAccountApp(app, "com.quamedex.overseas", accountMetaData("overseas"), "30820122300d06092a");
        // Same certificate again, but with no meta-data there is no account version to weigh
        // against this app's.
        installAccountApp(app, "com.quamedex.older", null, "30820122300d06092a");

        AccountHost.start(false);

        // The first service intent the app recorded must name this app's AccountService, not any
        // of the three packages installed above.
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AccountService.class), bound.getComponent());
    }

    /**
     * Declares account version 9, and a region only when one is given; a null region leaves the
     * key out rather than storing null.
     */
    private static Bundle accountMetaData(String region) {
        Bundle metaData = new Bundle();
        metaData.putString("cn.mellator.account.android.version", "9");
        if (region != null) {
            metaData.putString("cn.mellator.account.region", region);
        }
        return metaData;
    }

    /** Android's part of another installed app that exports the mainland account service. */
    private static void installAccountApp(Application app, String packageName, Bundle metaData, String certificate)
            throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The package has to be installed first, since signPackage fetches its mutable PackageInfo
        // by name and sets its signingInfo.
        packageManager.installPackage(info);
        AppHost.signPackage(app, packageName, certificate);
        ComponentName service = new ComponentName(packageName, packageName + ".AccountService");
        packageManager.addServiceIfNotPresent(service);
        // The action filter lets resolving "cn.mellator.account.service" find this package's
        // service next to this app's own.
        packageManager.addIntentFilterForService(service, new IntentFilter("cn.mellator.account.service"));
    }
}
