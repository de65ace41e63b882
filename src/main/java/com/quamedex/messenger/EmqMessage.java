/*
 * Carries a push message's id and content between processes as a Parcelable. writeToParcel writes
 * the id then the content, and CREATOR reads them back in the same order.
 */
package com.quamedex.messenger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of the push service: its id and its content (JSON text).
 */
public class EmqMessage implements Parcelable {

    private final String msgId;
    private final String content;

    public EmqMessage(String msgId, String content) {
        this.msgId = msgId;
        this.content = content;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel; swapping these lines would swap the id and the
        // content on the receiving side.
        dest.writeString(msgId);
        dest.writeString(content);
    }

    public static final Creator<EmqMessage> CREATOR = new Creator<EmqMessage>() {
        @Override
        public EmqMessage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills msgId.
            return new EmqMessage(in.readString(), in.readString());
        }

        @Override
        public EmqMessage[] newArray(int size) {
            return new EmqMessage[size];
        }
    };
}
