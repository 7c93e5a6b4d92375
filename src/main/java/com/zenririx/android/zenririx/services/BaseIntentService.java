package com.zenririx.android.zenririx.services;

import android.app.IntentService;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.google.gson.JsonObject;

import java.io.IOException;

import io.realm.Realm;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Base of the app's loading services. Each intent runs on the service's worker thread with a Realm
 * of its own: initParams reads the intent, handleLoad does the work and posts its response through
 * BaseApplication.postOnMain (a sticky event). An exception thrown on the way is posted as an error
 * response built by getResponseObject; a non-2xx answer goes through handleServerError.
 */
public abstract class BaseIntentService<T extends BaseResponse> extends IntentService {

    /**
     * Header of the bookmarks answer that carries the server time to send back as "timestamp".
     */
    private static final String HEADER_TIMESTAMP = "timestamp";

    private Realm mRealm;

    /**
     * The response class is named by the subclass for its type parameter; the objects themselves
     * are built by getResponseObject, since several are inner classes of their service.
     */
    public BaseIntentService(String name, Class<T> responseClass) {
        super(name);
    }

    public abstract void initParams(Intent intent);

    public abstract void handleLoad() throws Exception;

    /**
     * Builds the error response for a failure (an IOException, a parse error, or the HttpException
     * of a non-2xx answer).
     */
    public abstract T getResponseObject(Exception e);

    /**
     * Adds the request's own data to a response; the base calls it on every error response.
     */
    public abstract void modifyResponseObject(T response);

    @Override
    protected void onHandleIntent(Intent intent) {
        mRealm = Realm.getDefaultInstance();
        try {
            initParams(intent);
            handleLoad();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction();
            T response = getResponseObject(e);
            modifyResponseObject(response);
            BaseApplication.postOnMain(response);
        } finally {
            finalizeLoad();
            mRealm.close();
            mRealm = null;
        }
    }

    /**
     * Runs after every load, successful or not; a transaction left open is cancelled.
     */
    public void finalizeLoad() {
        cancelOpenTransaction();
    }

    protected Realm getRealm() {
        return mRealm;
    }

    /**
     * Posts the error response of a non-2xx answer and returns it. A rejected token (401 or
     * auth_failed) logs the user out when the response allows it, and OnServerLogout is posted.
     */
    protected T handleServerError(Response<?> response) {
        T errorResponse = getServerErrorObject(response);
        if (errorResponse.isAuthError() && errorResponse.canLogoutUser() && BaseApplication.getInstance().isUserLoggedIn()) {
            BaseApplication.getInstance().getAppData().logout();
            BaseApplication.postOnMain(new OnServerLogout());
        }
        BaseApplication.postOnMain(errorResponse);
        return errorResponse;
    }

    /**
     * The error response of a non-2xx answer, with the status fields of its body; nothing is
     * posted.
     */
    protected T getServerErrorObject(Response<?> response) {
        T errorResponse = getResponseObject(new HttpException(response));
        modifyResponseObject(errorResponse);
        try (ResponseBody errorBody = response.errorBody()) {
            if (errorBody != null) {
                errorResponse.readErrorBody(errorBody.string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorResponse;
    }

    public static JSONObject getJSONObjectResponse(Response<JsonObject> response) throws JSONException {
        return new JSONObject(response.body().toString());
    }

    public static JSONObject getJSONObjectResponseFromBody(Response<ResponseBody> response) throws JSONException, IOException {
        return new JSONObject(response.body().string());
    }

    /**
     * The server time of the answer, or null when the header is missing or not a number.
     */
    protected Long getTimestampHeader(Response<?> response) {
        try {
            return Long.parseLong(response.headers().get(HEADER_TIMESTAMP));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void cancelOpenTransaction() {
        if (mRealm != null && mRealm.isInTransaction()) {
            mRealm.cancelTransaction();
        }
    }

    /**
     * Posted after the server rejected the user's token and the user was logged out.
     */
    public static class OnServerLogout {
    }
}
