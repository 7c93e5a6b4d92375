/*
 * Uploads locally queued tracking events from Realm to the beam endpoint, one blocking request per
 * event, on the service's worker thread. Nothing is sent when the device is offline or the tracker
 * settings turn sending off. Each unsynced event is either dropped as superseded or posted to the
 * audio or article endpoint, depending on whether its JSON has a "category" key. An event is
 * marked synced only after a 2xx response or when it is dropped. Any other event stays queued for
 * the next run, which syncBeam starts.
 */
package com.zenririx.android.zenririx.services.beam;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.BeamServiceCaller;
import com.zenririx.android.zenririx.data.realm.BeamSync;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BeamSyncService extends IntentService {

    public BeamSyncService(){
        super("BeamSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!NetworkingUtils.isConnected(this)){
            return;
        }

        if (!BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldSendBeamEvents()){
            return;
        }

        BeamServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getBeamRestAdapter().create(BeamServiceCaller.class);

        new Gson();

        Realm realm = Realm.getDefaultInstance();
        // Brings this thread's Realm up to date with writes made on other threads before querying,
        // so events queued just before the start are included.
        realm.refresh();
        RealmResults<BeamSync> eventsToSync = BeamSync.getBeamEventsToSync(realm);

        for (BeamSync element : eventsToSync){
            // Skips rows already flagged as synced, so a row is never posted twice.
            if (!element.isUnSynced()){
                continue;
            }
            if (element.shouldRemoveIfLaterEventExists()){ // remove multiple events
                RealmResults<BeamSync> events = BeamSync.getPageEvents(realm, element.pageviewId, element.action);
                // The page query also returns the current event itself, but its own createdAt is
                // never greater than itself. For example, with two matching events created at 100
                // and 200, the one at 100 is marked synced without being sent, and the one at 200
                // finds nothing later and is sent.
                if (events.size() > 1){
                    boolean shouldContinue = false;
                    for (BeamSync bse : events){
                        if (bse.createdAt > element.createdAt){
                            logToLogcat("EVENT NOT SENDING", element);
                            element.markAsSynced();
                            shouldContinue = true;
                            break;
                        }
                    }
                    if (shouldContinue){
                        continue;
                    }
                }
            }

            try {
                JSONObject jsonObject = new JSONObject(element.json);
                // Events whose JSON has a "category" key go to the audio endpoint. All others go
                // to the article endpoint as pageviews.
                if (jsonObject.has("category")){
                    logToLogcat("sending event", element);

                    Call<ResponseBody> body = caller.postBeamAudioEvent(NetworkingUtils.getRequestBodyForJson(element.json));
                    Response<ResponseBody> response = body.execute();

                    // A non-2xx response leaves the event unsynced, so it is retried the next time
                    // the service runs.
                    if (response.isSuccessful()){
                        logToLogcat("sending event success", null);
                        element.markAsSynced();
                    }
                } else {
                    logToLogcat("sending pageview", element);
                    Call<ResponseBody> body = caller.postBeamArticleEvent(NetworkingUtils.getRequestBodyForJson(element.json));
                    Response<ResponseBody> response = body.execute();

                    if (response.isSuccessful()){
                        logToLogcat("sending pageview success", null);
                        element.markAsSynced();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        realm.close();
    }

    private void logToLogcat(String message, BeamSync event){
    }

    /**
     * Any failure to start the service is swallowed. The events stay queued in Realm for a later
     * call.
     */
    public static void syncBeam(Context ctx){
        try {
            ctx.startService(new Intent(ctx, BeamSyncService.class));
        } catch (Exception ignored){}
    }
}
