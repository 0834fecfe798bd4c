package com.selnetec.crm;

import unnamed.MethodResult;

/** Records how a channel call was answered. */
final class Answer implements MethodResult {
    boolean answered;
    Object value;
    String errorCode;
    boolean notImplemented;

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}
