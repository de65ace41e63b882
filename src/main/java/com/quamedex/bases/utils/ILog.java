package com.quamedex.bases.utils;

/**
 * A logger that {@link DFLog} hands its messages to. The format and its arguments are passed
 * on unformatted; the implementation formats them.
 */
public interface ILog {

    void e(String tag, String format, Object... obj);

    void e(String tag, Throwable tr, String format, Object... obj);

    void w(String tag, String format, Object... obj);

    void w(String tag, Throwable tr, String format, Object... obj);

    void i(String tag, String format, Object... obj);

    void i(String tag, Throwable tr, String format, Object... obj);

    void d(String tag, String format, Object... obj);

    void d(String tag, Throwable tr, String format, Object... obj);

    void v(String tag, String format, Object... obj);

    void v(String tag, Throwable tr, String format, Object... obj);

    void flush(boolean isSync);
}
