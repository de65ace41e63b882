/*
 * Callbacks that report the outcome of a logout: success, or failure with a message.
 */
package cn.mellator.user.model;

public interface ILogoutView {
    void onLogoutSuccess();

    void onLogoutFailure(String msg);


}
