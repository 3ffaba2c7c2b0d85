/*
 * Holds one row of the send log: an id, a message and a send-complete flag, set once by the
 * constructor and only read afterwards.
 */
package com.mobile.androidtracking2;

/**
 * One row of the send log (ConstantValue.LOG_TABLE).
 */
public class Logger {
    private String _id;
    private String _message;
    private int _flagSendComplete;

    public Logger(String id, String message, int flagSendComplete) {
        _id = id;
        _message = message;
        _flagSendComplete = flagSendComplete;
    }

    public String getId() {
        return _id;
    }

    public String getMessage() {
        return _message;
    }

    public int getFlagSendComplete() {
        return _flagSendComplete;
    }
}
