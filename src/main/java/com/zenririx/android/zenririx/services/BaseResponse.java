package com.zenririx.android.zenririx.services;

import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseActivity;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * The answer of every service, posted to the UI as an event, and the Gson body of the server's
 * answers. The four fields below are the server's status fields, named as in its JSON:
 * {"status": "ok"} for a success, {"status": "error", "error": ..., "code": ..., "message": ...}
 * for a failure. A failed HTTP call keeps its HttpException, so the HTTP status can be read too.
 */
public class BaseResponse {

    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERROR = "error";

    /**
     * Error name for a rejected login or token.
     */
    public static final String ERROR_AUTH_FAILED = "auth_failed";

    private String status;
    private String error;
    private String code;
    private String message;

    /**
     * Network or parse failure, or the HttpException of a non-2xx answer. Transient, so Gson never
     * reads or writes it.
     */
    private transient Exception mException;

    public BaseResponse() {
    }

    public BaseResponse(Exception e) {
        status = STATUS_ERROR;
        mException = e;
    }

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }

    public void setStatusOk() {
        status = STATUS_OK;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }

    /**
     * The server's message, else its error name or code, else the exception's message.
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(message)) return message;
        if (!TextUtils.isEmpty(error)) return error;
        if (!TextUtils.isEmpty(code)) return code;
        return mException != null ? mException.getMessage() : null;
    }

    /**
     * A failed connection shows the network error texts; anything else shows the server error
     * texts with getErrorMessage.
     */
    public void showNetworkError(BaseActivity activity) {
        if (activity == null) return;
        activity.showNetworkErrorView(mException instanceof IOException ? null : getErrorMessage());
    }

    /**
     * Whether a rejected token in this answer may log the user out. Off by default, so a failed
     * login never logs anybody out; responses of calls made with the user's token turn it on.
     */
    public boolean canLogoutUser() {
        return false;
    }

    /**
     * The server answered 401, or named the error auth_failed.
     */
    boolean isAuthError() {
        return getHttpCode() == 401 || ERROR_AUTH_FAILED.equals(error);
    }

    /**
     * The posts asked for do not exist (HTTP 404), e.g. ids that were deleted or a page past the
     * end.
     */
    public boolean isPostNotFound() {
        return getHttpCode() == 404;
    }

    /**
     * The author or tag asked for does not exist (HTTP 404).
     */
    public boolean isUnExistingTag() {
        return getHttpCode() == 404;
    }

    /**
     * Copies the status fields of a non-2xx answer's body, when it is JSON.
     */
    void readErrorBody(String json) {
        try {
            BaseResponse body = new Gson().fromJson(json, BaseResponse.class);
            if (body != null) {
                error = body.error;
                code = body.code;
                message = body.message;
            }
        } catch (Exception ignored) {
        }
    }

    private int getHttpCode() {
        return mException instanceof HttpException ? ((HttpException) mException).code() : -1;
    }
}
