/*
 * Callbacks for a login screen: messages, the token on success, an ad bitmap.
 */
package cn.mellator.user.model;

import android.graphics.Bitmap;

import cn.mellator.user.bean.Token;

public interface ILoginView {
    void showMessage(String msg);

    void onLoginSuccess(Token token);

    void onGetAdResource(Bitmap bitmap);
}
