/*
 * Contract exposing a Context plus two flags: auto-fit enabled and square mode.
 */
package cn.mellator.user.util;

import android.content.Context;

public interface IAutoFit {
    Context getContext();

    boolean getEnabledAutoFit();

    boolean isSquare();

    void setEnabledAutoFit(boolean enabled);

    void setIsSquare(boolean isSquare);
}
