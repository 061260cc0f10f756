package com.alibaba.mobileim.conversation;

/* Stand-in for the IM SDK (stubs/im-sdk): only the members this app calls. */
public class YWMessageType {
    public enum SendState {
        init, sending, sended, received, readed, failed;

        public int getValue() {
            return ordinal();
        }

        public static SendState valueOf(int value) {
            return values()[value];
        }
    }

    public enum ReadState {
        unread, read;

        public int getValue() {
            return ordinal();
        }

        public static ReadState valueOf(int value) {
            return values()[value];
        }
    }

    public enum DownloadState {
        init, success, fail;

        public int getValue() {
            return ordinal();
        }

        public static DownloadState valueOf(int value) {
            return values()[value];
        }
    }
}
