/*
 * Forwards login, token refresh and logout events to a core service through the messenger library.
 * Each event binds the service anew and, once connected, sends one Message whose what is the code
 * given at construction. bind only stores the context, so it must be called before any event
 * method. unbind releases the binding through the same ServiceBinder singleton. Login and refresh
 * send the token in a Bundle under the key "data"; logout sends the code alone.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.mellator.user.bean.Token;

import com.quamedex.messenger.client.Connection;
import com.quamedex.messenger.client.IServiceConnectCallback;
import com.quamedex.messenger.client.ServiceBinder;

class TwAccountConnect {

    private static final String TAG = "TwAccountConnect";
    private int mAccountWhat;

    public static final int MAINLAND_ACCOUNT_WHAT = 1002;
    public static final int OVERSEAS_ACCOUNT_WHAT = 1003;

    private Connection twConnection;
    private Context mContext;

    /**
     * The code is copied into every message, so a connector built with one of the two constants
     * below reports all its events under that code.
     */
    public TwAccountConnect(int what) {
        mAccountWhat = what;
    }

    private TwAccountConnect() {
    }

    public void bind(Context context) {
        mContext = context;
    }

    public void unbind() {
        if (mContext != null) {
            ServiceBinder.getInstance().unBindTwCoreService(mContext);
        }
    }

    /**
     * 登陆
     *
     * @param token token
     */
    public void onLogin(final Token token) {
        ServiceBinder.getInstance().bindTwCoreService(mContext, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                connection.sendMessageToServer(createTokenMessage(token), null);
            }
        });
    }

    /**
     * 刷新token
     *
     * @param token token
     */
    public void onRefreshToken(final Token token) {
        ServiceBinder.getInstance().bindTwCoreService(mContext, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                connection.sendMessageToServer(createTokenMessage(token), null);
            }
        });
    }

    /**
     * 退出登陆
     */
    public void onLoginOut() {
        ServiceBinder.getInstance().bindTwCoreService(mContext, new IServiceConnectCallback() {
            @Override
            public void onConnectSuccess(Connection connection) {
                // Logout carries only the code; no bundle or token is attached.
                Message message = Message.obtain();
                message.what = mAccountWhat;
                connection.sendMessageToServer(message, null);
            }
        });
    }

    private Message createTokenMessage(Token token) {
        Message message = Message.obtain();
        message.what = mAccountWhat;
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", token);
        // The bundle's class loader is set to the one that loaded Token, so reading the parcelable
        // back from this bundle can resolve the Token class.
        bundle.setClassLoader(token.getClass().getClassLoader());
        message.obj = bundle;
        return message;
    }
}
