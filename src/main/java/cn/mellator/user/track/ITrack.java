package cn.mellator.user.track;

/**
 * Login page statistics. The page reports when it shows, when a login succeeds and when it
 * closes; run() uploads the records that could not be sent before.
 */
public abstract class ITrack implements Runnable {

    /**
     * @param defaultLogin the login way the page opened with (1 WeChat, 2 the others)
     */
    public abstract void onLoginPage(int defaultLogin);

    /**
     * @param mode the login way that succeeded (1 WeChat, 2 the others)
     */
    public abstract void onLoginSuccess(int mode);

    public abstract void onLoginPageFinish();

    @Override
    public abstract void run();
}
