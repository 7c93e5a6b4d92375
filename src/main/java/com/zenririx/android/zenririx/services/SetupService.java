/*
 * Fetches the setup document from the server and spreads it over local storage: menu items and
 * author/tag categories go into Realm, and counts, tracker, capping, news-filter authors, ids,
 * links and feature flags go into shared preferences. The static loadIfNeeded and
 * loadPartialIfNeeded compare stored timestamps with the two intervals and start the service
 * through forceLoad or forceLoadPartial, guarded by the static setupIsLoading flag. initParams
 * reads the partial flag, then handleLoad runs the request, writes the parsed data in one Realm
 * transaction, posts SetupMenuLoaded, and on a full load downloads new style, script and audio
 * files. It finishes by posting an OK response, writing timestamps and clearing the flag.
 */
package com.zenririx.android.zenririx.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.BeamTracker;
import com.zenririx.android.zenririx.data.Capping;
import com.zenririx.android.zenririx.data.Feature;
import com.zenririx.android.zenririx.data.realm.Asset;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Menu;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Runs one setup request per started intent through the BaseIntentService hooks. handleLoad relies
 * on initParams having set mPartialLoad from the intent before it runs; the calling order itself
 * comes from the base class. The only state shared between runs is the static setupIsLoading flag,
 * while mPartialLoad belongs to the running instance and is set again for each intent.
 */
public class SetupService extends BaseIntentService<SetupService.SetupServiceResponse> {

    /**
     * Milliseconds in 24 hours: 24 × 60 × 60 × 1000 = 86,400,000, well under the int limit of
     * 2,147,483,647. loadIfNeeded compares the age of the last full load against it with >=, so a
     * load exactly 86,400,000 ms old is already due.
     */
    public static final int FULL_LOAD_INTERVAL = 24 * 60 * 60 * 1000; // 24 hours
    /**
     * Milliseconds in 10 minutes: 10 × 60 × 1000 = 600,000. loadPartialIfNeeded compares the age
     * of the stored partial stamp against it; because handleLoad writes that stamp after full
     * loads too, any finished load restarts this 10-minute wait.
     */
    public static final int PARTIAL_LOAD_INTERVAL = 10 * 60 * 1000; // 10 minutes

    /**
     * Process-wide in-flight marker shared by the full and partial entry points. forceLoad and
     * forceLoadPartial set it after startService succeeds and skip starting while it is true, so a
     * partial request made while a full one is pending is dropped, and the reverse as well.
     * handleLoad clears it at its end and modifyResponseObject clears it too; an early return from
     * handleLoad skips the first of these.
     */
    private static boolean setupIsLoading = false;

    /**
     * True when the intent came from forceLoadPartial. It decides whether handleLoad downloads
     * assets and whether the full-load timestamp is written; the menu, category and preference
     * updates run in both modes.
     */
    private boolean mPartialLoad;

    /**
     * Hands the base class a name and the response class; SetupServiceResponse is also what
     * getResponseObject builds and what handleLoad posts on success.
     */
    public SetupService() {
        super("SetupService", SetupService.SetupServiceResponse.class);
    }

    /* loading initialization */

    @Override
    public void initParams(Intent intent) {
        // Defaults to false when the extra is absent, which is what forceLoad sends, so intents
        // from forceLoad run a full load and only intents from forceLoadPartial, which put true,
        // run a partial one.
        mPartialLoad = intent.getBooleanExtra(PARAM_PARTIAL_LOAD, false);
    }

    /* loading */

    @Override
    public void handleLoad() throws Exception {

        // Retrofit's execute blocks the calling thread until the response arrives and throws on
        // network failure. Nothing here catches that exception, so it leaves handleLoad before any
        // storage is touched and before setupIsLoading is cleared here.
        Response<ResponseBody> responseBody = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class)
                .getSetup(null, "dn-3-sk").execute();

        // isSuccessful is true only for HTTP codes 200 to 299. On any other code the response goes
        // to handleServerError and the method returns, which skips the Realm writes, both posted
        // events, the timestamps, and the resets of mSetupShouldBeLoaded and setupIsLoading at the
        // end.
        if (!responseBody.isSuccessful()) {
            handleServerError(responseBody);
            return;
        }

        // Every section below reads from this one object; keys absent from it are handled section
        // by section, some keeping the stored value and some resetting it.
        JSONObject response = getJSONObjectResponseFromBody(responseBody);

        // Opens the write transaction that covers the menu rebuild and all category order changes
        // up to the commit. The preference writes in between go through getSharedPrefsData and are
        // not part of this transaction. Sections wrapped in try/catch record their exception and
        // the method carries on inside the same transaction; the menu array lookup and the order
        // resets are not wrapped, so failures there propagate out of handleLoad.
        getRealm().beginTransaction();

        // Snapshot of the current menu, taken before it is deleted below. Both the emptiness check
        // and the list of seen identifiers are derived from it first, because a Realm result set
        // is live and would read as empty once the delete has run.
        RealmResults<Menu> oldMenu = Menu.getAll(getRealm());
        // Measured before the delete for the same reason; true on a first run or after local data
        // was cleared, and it selects the branch that marks typed items as seen.
        boolean emptyMenu = oldMenu.isEmpty();
        // Plain Java list of identifiers of menu items already seen, copied out of Realm so the
        // information survives the delete. Example: stored items A (seen) and B (not seen) give
        // the list [A].
        List<String> seenMenuIdentifiers = new ArrayList<>();
        for (Menu menu : oldMenu) {
            if (menu.isSeen()) {
                seenMenuIdentifiers.add(menu.getUniqueIdentifier());
            }
        }

        // Removes every stored Menu row; the menu is then rebuilt from the response in array
        // order, so items the server no longer sends disappear and none linger from the previous
        // response.
        getRealm().delete(Menu.class);

        // Outside any try: a missing or non-array menu key throws JSONException out of handleLoad,
        // and no later section runs.
        JSONArray menuJson = response.getJSONArray(JSON_MENU);
        // One try covers the whole loop: if parsing item k throws, items 0 to k-1 stay saved with
        // their seen state, the remaining items are skipped, and the error is recorded before the
        // method moves on to the menu count.
        try {
            for (int i = 0; i < menuJson.length(); i++) {
                // Passes the array position i along with the item; this is the only place the
                // server order reaches the parse call.
                Menu menu = Menu.parseJsonResponseAndSaveToRealm(menuJson.getJSONObject(i), getRealm(), i);
                // Worked example of the three branches: old menu holds A seen and B unseen, the
                // response brings A, B and C, all with a non-null type, so A gets true, B false
                // and C false. With an empty old menu all three would get true, and an entry whose
                // parsed type is null gets false in either case.
                if (menu.getType() == null) {
                    menu.seen = false;                    // set custom link always as not seen
                } else if (!emptyMenu) {
                    menu.seen = seenMenuIdentifiers.contains(menu.getUniqueIdentifier());  // if realm db was not empty and it contained this menu item, then it was seen
                } else {
                    menu.seen = true;         // if realm db was empty, then set all menu items as seen
                }
            }
        } catch (Exception e) {
            // Recorded and swallowed; the method continues with the next section inside the same
            // transaction, so a broken menu does not stop the rest of the setup.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // menu_more present: its integer is stored. Absent: the count falls back to
        // Menu.DEFAULT_MENU_ITEMS_COUNT. If present but not convertible to int, getInt throws, the
        // error is recorded and the stored count keeps its previous value, which differs from the
        // absent case.
        if (response.has(JSON_MENU_COUNT)) {
            try {
                // getInt also accepts a numeric string such as "7" and converts it; a value like
                // "seven" throws and lands in the catch.
                int menuCount = response.getInt(JSON_MENU_COUNT);
                BaseApplication.getInstance().getSharedPrefsData().setMenuCount(menuCount);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Written on every load without the key, so a count sent on an earlier load does not
            // stay once the server stops sending it.
            BaseApplication.getInstance().getSharedPrefsData().setMenuCount(Menu.DEFAULT_MENU_ITEMS_COUNT);
        }


        // Clear the four order fields on every stored category before the lists below set them
        // again. A category dropped from a list then no longer carries its old position.
        RealmResults<AuthorTagCategory> authorTagCategories = getRealm().where(AuthorTagCategory.class).findAll();            // mark all current order indexes as null - to not mix the orders from previous call request
        // setValue on a result set writes the field on every object in it in one call. The field
        // names are plain strings that Realm resolves at run time, so renaming a model field
        // without changing these strings makes Realm reject the call here, and this block is not
        // inside a try.
        authorTagCategories.setValue("authorFollowOptionsOrder", null);
        authorTagCategories.setValue("tagFollowOptionsOrder", null);
        authorTagCategories.setValue("featuredOrder", null);
        authorTagCategories.setValue("dailyDigestOrder", null);

        // authors must be present as an array: if absent, getJSONArray throws, the error is
        // recorded, and every author keeps the null order from the reset above. Each parsed author
        // receives its position as authorFollowOptionsOrder, so the first entry gets 0 and an
        // array of 5 ends with 4.
        try {
            JSONArray authorsData = response.getJSONArray(JSON_AUTHORS);
            for (int i = 0; i < authorsData.length(); i++) {
                AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(authorsData.getJSONObject(i), getRealm(), "author");
                // Written on the object the parse call returned, inside the open transaction, so
                // the position is saved together with the commit at the end.
                authorTagCategory.authorFollowOptionsOrder = i;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // Same pattern as the authors, with type tag and tagFollowOptionsOrder. A failure at
            // element k keeps orders 0 to k-1 already assigned and leaves later tags with the null
            // order from the reset.
            JSONArray tagsData = response.getJSONArray(JSON_TAGS);
            for (int i = 0; i < tagsData.length(); i++) {
                AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagsData.getJSONObject(i), getRealm(), "tag");
                authorTagCategory.tagFollowOptionsOrder = i;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // Runs only when tracker is present; if absent, the stored tracker and bookmark URL
            // keep their previous values, unlike the test id, audio category and buy link below,
            // which are reset to null when missing.
            if (response.has(JSON_TRACKER)) {
                // getJSONObject throws if tracker is present but not an object; the catch records
                // it and the stored tracker stays as it was.
                JSONObject trackerJson = response.getJSONObject(JSON_TRACKER);
                // Gson cannot read an org.json object directly, so the object is serialised back
                // to text and mapped onto BeamTracker; JSON keys without a matching field are
                // ignored by Gson.
                BeamTracker beamTracker = new Gson().fromJson(trackerJson.toString(), BeamTracker.class);
                // Runs before setTracker: if reading or storing the bookmark URL throws,
                // setTracker is skipped and the stored tracker stays the previous one.
                BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().setBookmarkListingUrl(beamTracker.getBookmarkBeamUrl());
                // Stores the whole parsed tracker in preferences after the bookmark URL was taken
                // from it.
                BaseApplication.getInstance().getSharedPrefsData().setTracker(beamTracker);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // Like the tracker, an absent capping key leaves the stored capping untouched.
            if (response.has(JSON_CAPPING)) {
                // Read before setCapping overwrites it; the comparison below needs the previous
                // configuration, and reading it after the write would compare the new value with
                // itself and never reinitialise.
                Capping oldCapping = BaseApplication.getInstance().getSharedPrefsData().getCapping();
                JSONObject jsonObject = response.getJSONObject(JSON_CAPPING);
                // Parsed the same way as the tracker, by serialising the org.json object and
                // handing the text to Gson.
                Capping newCapping = new Gson().fromJson(jsonObject.toString(), Capping.class);
                BaseApplication.getInstance().getSharedPrefsData().setCapping(newCapping);
                // initSdk runs only when the configuration changed, so repeated loads with the
                // same capping do not reinitialise it. The new value is stored before initSdk is
                // called.
                if (!newCapping.hasSameConfiguration(oldCapping)) {
                    // An exception from initSdk is caught by the surrounding try and recorded,
                    // after the new capping was already stored.
                    BaseApplication.getInstance().getCappingTracker().initSdk();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // featured_tags entries are parsed as tag categories and get featuredOrder 0, 1, 2 and
            // so on in array order. A missing key or a bad element is recorded, and categories not
            // reached keep the null featuredOrder from the reset.
            JSONArray tagsData = response.getJSONArray(JSON_FEATURED_TAGS);
            for (int i = 0; i < tagsData.length(); i++) {
                // Passes "tag" as the tags section does; featuredOrder is the only order field set
                // here.
                AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagsData.getJSONObject(i), getRealm(), "tag");
                authorTagCategory.featuredOrder = i;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // daily_digest_tags works the same way with dailyDigestOrder. Each list writes only
            // its own order field, so reading one list never overwrites positions written by
            // another.
            JSONArray tagsData = response.getJSONArray(JSON_DAILY_DIGEST_TAGS);
            for (int i = 0; i < tagsData.length(); i++) {
                AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagsData.getJSONObject(i), getRealm(), "tag");
                authorTagCategory.dailyDigestOrder = i;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // Names are gathered into a local list first and stored only after every element was
            // read; a failure at any element records the error and leaves the list stored by the
            // previous load. An absent key stores an empty list, so authors dropped on the server
            // are cleared locally.
            if (response.has(JSON_NEWSFILTER_AUTHORS)) {
                JSONArray newsfilterAuthorsJson = response.getJSONArray(JSON_NEWSFILTER_AUTHORS);
                List<String> newsfilterAuthors = new ArrayList<>();
                for (int i = 0; i < newsfilterAuthorsJson.length(); i++) {
                    newsfilterAuthors.add(newsfilterAuthorsJson.getString(i));
                }
                BaseApplication.getInstance().getSharedPrefsData().setNewsFilterAuthors(newsfilterAuthors);
            } else {
                BaseApplication.getInstance().getSharedPrefsData().setNewsFilterAuthors(new ArrayList<>());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // test present: its string is stored as the test post id; absent: the id is reset to null.
        // If getString fails, the error is recorded and the previous id remains.
        if (response.has(JSON_TEST)) {
            try {
                String postId = response.getString(JSON_TEST);
                BaseApplication.getInstance().getSharedPrefsData().setTestPostId(postId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Reset when the key is missing, so a test post id from an earlier load is dropped.
            BaseApplication.getInstance().getSharedPrefsData().setTestPostId(null);
        }

        // Same present/absent handling as the test id, applied to audio_category.
        if (response.has(JSON_AUDIO_CATEGORY)) {
            try {
                String id = response.getString(JSON_AUDIO_CATEGORY);
                BaseApplication.getInstance().getSharedPrefsData().setAudioCategory(id);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            BaseApplication.getInstance().getSharedPrefsData().setAudioCategory(null);
        }

        // Reads the cartoon_link key into the buy URL setting; the local named id holds that
        // string. An absent key resets the setting to null.
        if (response.has(JSON_SHOOTY_BUY_URL)) {
            try {
                String id = response.getString(JSON_SHOOTY_BUY_URL);
                BaseApplication.getInstance().getSharedPrefsData().setShootyBuyUrl(id);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            BaseApplication.getInstance().getSharedPrefsData().setShootyBuyUrl(null);
        }

        try {
            // Developer mode reads feature_test instead of feature; only one of the two keys is
            // consulted per load, and both are parsed into the same Feature type.
            String featureJsonName = JSON_FEATURE;
            if (BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode()) {
                featureJsonName = JSON_FEATURE_FOR_TEST;
            }
            // has is true for a key whose value is JSON null, and getJSONObject throws on such a
            // value, so both checks are needed. Example: "feature": null passes has, fails isNull,
            // and stores a fresh Feature() instead of throwing.
            if (response.has(featureJsonName) && !response.isNull(featureJsonName)) {
                JSONObject featureJson = response.getJSONObject(featureJsonName);
                Feature isSubscribed = new Gson().fromJson(featureJson.toString(), Feature.class);
                BaseApplication.getInstance().getSharedPrefsData().setFeature(isSubscribed);
            } else {
                // A default-constructed Feature replaces whatever was stored, so a missing or null
                // key clears previous feature settings instead of keeping them.
                BaseApplication.getInstance().getSharedPrefsData().setFeature(new Feature());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Commits the menu and category writes together; until here other Realm readers still see
        // the old menu and orders.
        getRealm().commitTransaction();

        // Posted right after the commit and before any asset download, so on a full load it goes
        // out ahead of the final response.
        BaseApplication.postOnMain(new SetupMenuLoaded());

        // process assets only on full load
        if (!mPartialLoad) {

            // Starts as every candidate id from getOldAssetIds; each URL in the response that
            // already has an Asset removes that asset's id, and whatever remains after all three
            // groups is marked for delete.
            List<String> unusedAssets = Asset.getOldAssetIds(getRealm());
            // Assets downloaded during this run; used both to create their Realm records after all
            // downloads and to delete their files if anything fails.
            List<DownloadedAsset> newAssets = new ArrayList<>();

            try {
                // assets, styles and scripts are required here: getJSONObject and getJSONArray
                // throw when they are missing, which jumps to the catch, so no records are created
                // and nothing is marked for delete on that load.
                JSONObject assets = response.getJSONObject(JSON_ASSETS);
                JSONArray styles = assets.getJSONArray(JSON_STYLES);
                for (int i = 0; i < styles.length(); i++) {
                    // Direct cast: a non-string element throws ClassCastException, which the catch
                    // below also handles.
                    String url = (String) styles.get(i);
                    // An existing Asset for the exact URL string skips the download and keeps that
                    // asset; a URL that changes in any character counts as a new asset.
                    Asset existingAsset = Asset.findAsset(getRealm(), url);
                    if (existingAsset == null) {
                        // Random file names avoid clashes between assets and are independent of
                        // the URL; the extension follows the group, .css here.
                        String fileName = UUID.randomUUID().toString() + ".css";
                        // Added to newAssets before downloadFile runs, so if the download throws
                        // halfway, the catch still finds this entry and deletes the partial file.
                        newAssets.add(new DownloadedAsset(url, "style", fileName));
                        downloadFile(url, fileName);
                    } else {
                        // Keeps a still-listed asset out of the delete set. Example: stored assets
                        // X for u1 and Y for u2, response styles [u1] and scripts [u3]: X is
                        // removed from the set here, u3 is downloaded, and Y is marked for delete
                        // at the end.
                        unusedAssets.remove(existingAsset.getId());
                    }
                }
                // Scripts are handled only after every style is done, with the same find, download
                // or keep steps and .js names; a failure here still removes the style files
                // downloaded earlier in this run.
                JSONArray scripts = assets.getJSONArray(JSON_SRIPTS);
                for (int i = 0; i < scripts.length(); i++) {
                    // Same lookup key as for the styles: the exact URL string.
                    String url = (String) scripts.get(i);
                    Asset existingAsset = Asset.findAsset(getRealm(), url);
                    if (existingAsset == null) {
                        String fileName = UUID.randomUUID().toString() + ".js";
                        newAssets.add(new DownloadedAsset(url, "script", fileName));
                        downloadFile(url, fileName);
                    } else {
                        unusedAssets.remove(existingAsset.getId());
                    }
                }

                // The audio object is optional, and lock_append inside it too; when absent, no
                // audio asset is added or kept, so an audio asset id returned by getOldAssetIds
                // stays in the delete set.
                if (assets.has(JSON_AUDIO)) {
                    JSONObject audio = assets.getJSONObject(JSON_AUDIO);
                    if (audio.has(JSON_AUDIO_LOCK)) {
                        // Unlike the array elements above, this value is read with getString
                        // rather than a cast.
                        String url = audio.getString(JSON_AUDIO_LOCK);
                        Asset existingAsset = Asset.findAsset(getRealm(), url);
                        if (existingAsset == null) {
                            // Audio files get random .mp3 names, and the record stores the type
                            // audioLock.
                            String fileName = UUID.randomUUID().toString() + ".mp3";
                            newAssets.add(new DownloadedAsset(url, "audioLock", fileName));
                            downloadFile(url, fileName);
                        } else {
                            unusedAssets.remove(existingAsset.getId());
                        }
                    }
                }

                // Second transaction, opened only after all downloads finished, so no network I/O
                // runs while it is open.
                getRealm().beginTransaction();

                // Records are created only when every download in this run completed, since any
                // failure jumps past this transaction to the catch.
                for (DownloadedAsset newAsset: newAssets) {
                    // Creates one record per downloaded file with its URL, group type and
                    // generated file name.
                    Asset.parseJsonResponseAndSaveToRealm(getRealm(), newAsset.url, newAsset.type, newAsset.fileName);
                }
                for (String unusedAssetId: unusedAssets) {
                    // Looks each leftover id up again inside the transaction and calls
                    // markForDelete on it; files on disk are not removed in this method.
                    Asset unusedAsset = Asset.find(getRealm(), unusedAssetId);
                    unusedAsset.markForDelete();
                }

                // Commits the new records and the delete marks together, so a reader sees both or
                // neither.
                getRealm().commitTransaction();

            } catch (Exception e) {
                // Reached for missing keys, cast errors, download IOExceptions and failures while
                // writing the records. The error is printed, and the method still goes on to post
                // an OK response and write both timestamps.
                e.printStackTrace();

                // Removes each file downloaded in this run, using the same files-directory path
                // openFileOutput wrote to; existence is checked because an entry may fail before
                // its file was created.
                for (DownloadedAsset newAsset : newAssets) {
                    File file = newAsset.getFile(this);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        // Posted whether or not the assets succeeded, since asset failures are caught above; only
        // a failed request or an uncaught exception earlier prevents it.
        SetupServiceResponse resp = new SetupServiceResponse();
        // Marks the response as successful before posting; the failure form comes from
        // getResponseObject instead.
        resp.setStatusOk();
        // Posted through BaseApplication.postOnMain after SetupMenuLoaded, and after asset
        // processing on full loads.
        BaseApplication.postOnMain(resp);

        // Written after both full and partial loads, so loadPartialIfNeeded measures from the
        // latest load of either kind; the service itself is passed as the Context.
        BaseApplication.getInstance().getSharedPrefsData().setSetupPartialLoadTimestamp(new Date().getTime(), this);
        // Only a full load refreshes the full timestamp, so partial loads never push back the next
        // 24-hour full load.
        if (!mPartialLoad) {
            BaseApplication.getInstance().getSharedPrefsData().setSetupFullLoadTimestamp(new Date().getTime(), this);
        }

        // Clears the app-wide request for a full load, so loadIfNeeded falls back to the timestamp
        // check until something sets the flag again.
        BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded = false;

        // Cleared last, after the timestamps are written, so a forceLoad call from this point on
        // starts a new service run.
        setupIsLoading = false;
    }

    /**
     * Streams the resource at urlPath into a private file named fileName in the app files
     * directory, replacing any file of that name. IOExceptions propagate to the asset catch in
     * handleLoad.
     */
    private void downloadFile(String urlPath, String fileName) throws IOException {

      // URL.getContent returns a stream for an http or https resource; the cast throws
      // ClassCastException if a different content object comes back.
      InputStream fileInputStream = (InputStream) new URL(urlPath).getContent();
      try {
          // MODE_PRIVATE creates or truncates the file, so writing the same name again rewrites it
          // from the start.
          FileOutputStream fileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
          try {
              // buffer for streaming data
              byte[] buffer = new byte[1024];
              int bytesRead;
              // read returns the number of bytes actually filled, or -1 at end of stream, and only
              // that many bytes are written. Example: 2,500 bytes arrive as 1,024, 1,024 and 452,
              // then -1 ends the loop.
              while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                  fileOutputStream.write(buffer, 0, bytesRead);
              }

              // write it out
              fileOutputStream.flush();
          } finally {
              // The nested finally blocks close the output before the input, and each stream is
              // closed even when reading or writing throws.
              fileOutputStream.close();
          }
      } finally {
          // Closed even when opening the output file failed, because this outer finally also
          // covers openFileOutput.
          fileInputStream.close();
      }
    }

    /**
     * Builds the failure response carrying the exception, the counterpart of the OK response
     * handleLoad posts itself.
     */
    @Override
    public SetupService.SetupServiceResponse getResponseObject(Exception e) {
        return new SetupService.SetupServiceResponse(e);
    }

    /**
     * Clears setupIsLoading for every response object passed through this hook, so clearing the
     * flag does not rest only on the reset at the end of handleLoad.
     */
    @Override
    public void modifyResponseObject(SetupService.SetupServiceResponse responseObject) {
        setupIsLoading = false;
    }

    /* service calls */

    public static void loadIfNeeded(Context context) {
        // Null when no full load has ever finished.
        Long lastLoadTimestamp = BaseApplication.getInstance().getSharedPrefsData().getSetupFullLoadTimestamp(context);
        // Wall-clock milliseconds; the age is now minus the stored stamp.
        long now = new Date().getTime();
        // Loads when the app data flag asks for it, when no full load is recorded, or when the
        // last one is at least FULL_LOAD_INTERVAL old. Example: last full load at T; at T +
        // 86,399,999 ms nothing starts, at T + 86,400,000 ms forceLoad runs.
        if (BaseApplication.getInstance().getAppData().mSetupShouldBeLoaded || lastLoadTimestamp == null || (now - lastLoadTimestamp) >= FULL_LOAD_INTERVAL) {
            forceLoad(context);
        }
    }

    /**
     * Starts a full load, since the intent carries no partial extra. The setupIsLoading check
     * makes the call a no-op while a start is pending.
     */
    public static void forceLoad(Context context) {
        if (!setupIsLoading) { /// don't call Service, if it is already running
            try {
                Intent intent = new Intent(context, SetupService.class);
                context.startService(intent);
                // Set only after startService returned, so if the call throws, the error is
                // swallowed, the flag stays false and a later call can try again.
                setupIsLoading = true;
            } catch (Exception e) {
                // context error...
            }
        }
    }

    /**
     * Unlike loadIfNeeded, a missing timestamp means no load: partial loads start only after some
     * load has completed and written the partial stamp.
     */
    public static void loadPartialIfNeeded(Context context) {
        Long lastLoadTimestamp = BaseApplication.getInstance().getSharedPrefsData().getSetupPartialLoadTimestamp(context);
        long now = new Date().getTime();
        // Example: partial stamp at T; at T + 599,999 ms nothing happens, at T + 600,000 ms
        // forceLoadPartial runs.
        if (lastLoadTimestamp != null && (now - lastLoadTimestamp) >= PARTIAL_LOAD_INTERVAL) {
            forceLoadPartial(context);
        }
    }

    /**
     * Same guard and error handling as forceLoad; the only difference is the PARAM_PARTIAL_LOAD
     * extra set to true, which initParams reads into mPartialLoad.
     */
    public static void forceLoadPartial(Context context) {
        if (!setupIsLoading) { /// don't call Service, if it is already running
            try {
                Intent intent = new Intent(context, SetupService.class);
                intent.putExtra(SetupService.PARAM_PARTIAL_LOAD, true);
                context.startService(intent);
                setupIsLoading = true;
            } catch (Exception e) {
                // context error...
            }
        }
    }

    /* response objects */

    public class SetupServiceResponse extends BaseResponse {

        /**
         * Failure form, built by getResponseObject from the exception. Both response classes are
         * inner, non-static classes, so each instance holds a reference to the service that
         * created it.
         */
        public SetupServiceResponse(Exception e) {
            super(e);
        }

        /**
         * Success form; handleLoad marks it with setStatusOk before posting.
         */
        public SetupServiceResponse() {
        }

    }

    /**
     * Event type with no fields, posted on the main thread right after the first commit; its
     * arrival alone marks that the menu and category commit has happened.
     */
    public class SetupMenuLoaded {

    }

    /* json param names */

    private static final String PARAM_PARTIAL_LOAD = "PARAM_PARTIAL_LOAD";

    /**
     * Read without a try: if this key is missing, handleLoad throws before any later section.
     */
    private static final String JSON_MENU = "menu";
    /**
     * Optional integer; without it the menu count uses Menu.DEFAULT_MENU_ITEMS_COUNT.
     */
    private static final String JSON_MENU_COUNT = "menu_more";
    /**
     * Array of author objects, each parsed with type author and given authorFollowOptionsOrder.
     */
    private static final String JSON_AUTHORS = "authors";
    /**
     * Array of tag objects whose positions become tagFollowOptionsOrder.
     */
    private static final String JSON_TAGS = "tags";
    /**
     * Optional object mapped to BeamTracker; absent keeps the stored tracker.
     */
    private static final String JSON_TRACKER = "tracker";
    /**
     * Optional object mapped to Capping; a changed configuration reinitialises the capping SDK.
     */
    private static final String JSON_CAPPING = "capping";
    /**
     * Read only on full loads; styles, scripts and audio are looked up inside it.
     */
    private static final String JSON_ASSETS = "assets";
    /**
     * Array of style URLs inside assets, each downloaded as a .css file when no Asset exists for
     * it.
     */
    private static final String JSON_STYLES = "styles";
    /**
     * Spelled as it stands; it holds the scripts key inside assets.
     */
    private static final String JSON_SRIPTS = "scripts";
    /**
     * Optional object inside assets.
     */
    private static final String JSON_AUDIO = "audio";
    /**
     * Key inside the audio object whose string URL is downloaded as the .mp3 asset of type
     * audioLock.
     */
    private static final String JSON_AUDIO_LOCK = "lock_append";
    /**
     * Optional value stored as the test post id, reset to null when absent.
     */
    private static final String JSON_TEST = "test";
    /**
     * Optional string stored as the audio category, reset to null when absent.
     */
    private static final String JSON_AUDIO_CATEGORY = "audio_category";
    /**
     * Key whose string goes to setShootyBuyUrl, reset to null when absent.
     */
    private static final String JSON_SHOOTY_BUY_URL = "cartoon_link";
    /**
     * Object parsed into Feature; null or missing stores a default Feature.
     */
    private static final String JSON_FEATURE = "feature";
    /**
     * Consulted instead of feature only while developer mode is on.
     */
    private static final String JSON_FEATURE_FOR_TEST = "feature_test";
    /**
     * Array of strings stored as a list; absent stores an empty list.
     */
    private static final String JSON_NEWSFILTER_AUTHORS = "newsfilter_authors";
    /**
     * Array whose positions become featuredOrder; entries are parsed as type tag.
     */
    private static final String JSON_FEATURED_TAGS = "featured_tags";
    /**
     * Array whose positions become dailyDigestOrder; entries are parsed as type tag.
     */
    private static final String JSON_DAILY_DIGEST_TAGS = "daily_digest_tags";

    /**
     * Setup document in the same shape as the server reply, traced through handleLoad in normal
     * mode: 8 menu entries rebuild the menu; menu_more, authors, tags, capping,
     * newsfilter_authors, audio_category and cartoon_link are absent, so the count takes the
     * default, authors and tags record exceptions and keep null orders, capping stays, the author
     * list becomes empty and both strings become null; feature is null, so a fresh Feature is
     * stored; 11 featured tags get orders 0 to 10 and 2 daily digest tags 0 to 1; keys such as
     * lives and trending_tags are not read.
     */
    private static final String TEST_JSON = "{\n" +
            "    \"menu\": [\n" +
            "        {\n" +
            "            \"name\": \"Minúta po minúte\",\n" +
            "            \"type\": \"latest\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"Najdôležitejšie\",\n" +
            "            \"type\": \"important\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\": \"Online prenosy\",\n" +
            "            \"type\": \"lives\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 430,\n" +
            "            \"url\": \"https://news.example/slovensko/\",\n" +
            "            \"name\": \"Slovensko\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"slovensko\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 432,\n" +
            "            \"url\": \"https://news.example/ekonomika/\",\n" +
            "            \"name\": \"Ekonomika\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"ekonomika\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 431,\n" +
            "            \"url\": \"https://news.example/svet/\",\n" +
            "            \"name\": \"Svet\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"svet\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 433,\n" +
            "            \"url\": \"https://news.example/kultura/\",\n" +
            "            \"name\": \"Kultúra\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"kultura\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 545,\n" +
            "            \"url\": \"https://news.example/sport/\",\n" +
            "            \"name\": \"Šport a pohyb\",\n" +
            "            \"type\": \"category\",\n" +
            "            \"slug\": \"sport\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"feature\": null\n" +
            ",\n" +
            "    \"featured_tags\": [\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 6358,\n" +
            "            \"slug\": \"newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/newsfilter/\",\n" +
            "            \"name\": \"Newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 6358,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/6358/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/6358/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/6358/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942360,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2020/06/app-icon-newsfilter-red-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Newsfilter Magazínu Q\u00a0vyberá každý večer 10 udalostí dňa. Tri najdôležitejšie vysvetľuje v dlhších bodoch, zvyšné jednou vetou. Pridáva odkazy na zaujímavé články, citát dňa, najnovšieho Kresliča a na záver Posledné slovo Adama Príkladného</li>\\r\\n \\t<li>Píšu ho editori a editorky Magazínu Q Peter Vzorový, Ján Ukážkový, Marek Testovací, Michal Vzorkový, Eva Fiktívna a Lucia Vymyslená</li>\\r\\n \\t<li>Nové vydania zverejňujeme na webe každý pracovný deň do 20:00, v nedeľu navyše vychádza súhrnný Týždenný newsfilter. Súčasne so zverejnením na webe posielame Newsfilter aj ako newsletter (<a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/newsfilter\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Vždy nasledujúce ráno do 6:00 garantujeme zverejnenie audioverzie v predplatiteľskej aplikácii, ale aj na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn najdôležitejších udalostí, každý večer okrem soboty do 20:00\",\n" +
            "            \"parent_category\": 435\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9238,\n" +
            "            \"slug\": \"ekonomicky-newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/ekonomicky-newsfilter/\",\n" +
            "            \"name\": \"Ekonomický newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9238,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9238/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9238/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9238/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942356,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2020/06/app-icon-newsfilter-blue-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ekonomický newsfilter Magazínu R píšu skúsení editori Igor Modelový, Pavol Vzorka a Boris Náhradný</li>\\r\\n \\t<li>Nové vydanie sumáru najdôležitejších udalostí z ekonomiky a spoločnosti vychádza každý deň najneskôr o 7:00 ráno, súčasne so zverejnením na webe posielame aj newslettrovú verziu (<a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/magazinr?ref=inc\\\" data-link=\\\"int\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Do 8:00 ráno garantujeme zverejnenie audioverzie pre predplatiteľov, ktorí si ho môžu vypočuť na webe alebo v aplikácii Magazín Q</li>\\r\\n \\t<li>Ostatní poslucháči si ho môžu vypočuť po 12:00 na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Všetko dôležité o ekonomike za menej ako 5 minút, pracovné dni o 7:00 ráno\",\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9383,\n" +
            "            \"slug\": \"svetovy-newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/svetovy-newsfilter/\",\n" +
            "            \"name\": \"Svetový newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9383,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9383/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9383/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9383/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942357,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2020/06/app-icon-newsfilter-cyan-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Svetový Newsfilter každý piatok zhrnie dôležité správy zo sveta, ktoré ste možno prehliadli. Jedna správa z každého regiónu, stručne, zrozumiteľne a s kontextom.</li>\\r\\n \\t<li><a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/svetovy_newsfilter\\\">Aktivujte si odber emailom</a></li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Najdôležitejšie z každého regiónu sveta, každý piatok\",\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 8206,\n" +
            "            \"slug\": \"sportovy-newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/sportovy-newsfilter/\",\n" +
            "            \"name\": \"Športový newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 8206,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/8206/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/8206/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/8206/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942358,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2020/06/app-icon-newsfilter-green-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Športový newsfilter publikujeme vždy v pondelok dopoludnia, píšu ho redaktori Magazínu Q</li>\\r\\n \\t<li>Vyberajú a komentujú päť najdôležitejších správ týždňa (<a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email-success/newsfilter_sport\\\">tu si aktivujte newsletter</a>)</li>\\r\\n \\t<li>Športový newsfilter si môžete vypočuť v aplikácii Magazín Q a môžete si ho nechať posielať ako e-mail</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn týždňa v športe, každý pondelok dopoludnia\",\n" +
            "            \"parent_category\": 545\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 12915,\n" +
            "            \"slug\": \"kreslic\",\n" +
            "            \"url\": \"https://news.example/tema/kreslic/\",\n" +
            "            \"name\": \"Kreslič\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 12915,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/12915/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/12915/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/12915/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2286166,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2021/02/OO-1024.jpg?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\",\n" +
            "                \"cartoon\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Upozornenie na novú karikatúru. Posielame každý pracovný deň popoludní okrem leta.\",\n" +
            "            \"parent_category\": 435\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14432,\n" +
            "            \"slug\": \"vyvoj-vojny-na-ukrajine\",\n" +
            "            \"url\": \"https://news.example/tema/vyvoj-vojny-na-ukrajine/\",\n" +
            "            \"name\": \"Vývoj bojov na Ukrajine\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14432,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14432/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14432/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14432/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2816098,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2022/04/vojna_UA-1-1.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Hlavný editor publicistiky Magazínu Q Peter Vzorový a reportéri Viktor Ilustračný a Daniel Šablónový zhŕňajú aktuálnu situáciu na bojiskách</li>\\r\\n \\t<li>Nové vydanie zverejňujeme každý pracovný deň o 15:00 na webe a ako newsletter (<a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/vyvoj-bojov\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Súčasne s tým vychádza aj audioverzia pre predplatiteľov na webe a v aplikácii Magazínu Q</li>\\r\\n \\t<li>Ako pomôcť Ukrajine –\u00a0<a href=\\\"https://news.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a>.</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [\n" +
            "                {\n" +
            "                    \"id\": 6826,\n" +
            "                    \"slug\": \"vojna-na-ukrajine\",\n" +
            "                    \"name\": \"Vojna na Ukrajine\",\n" +
            "                    \"excerpt\": \"<ul>\\r\\n \\t<li>Ako pomôcť Ukrajine – <a href=\\\"https://news.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a></li>\\r\\n</ul>\",\n" +
            "                    \"excerpt_recommend\": true,\n" +
            "                    \"parent_category\": 431\n" +
            "                }\n" +
            "            ],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Denný prehľad aktuálnej situácie na bojiskách na Ukrajine\",\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14267,\n" +
            "            \"slug\": \"graf-dna\",\n" +
            "            \"url\": \"https://news.example/tema/graf-dna/\",\n" +
            "            \"name\": \"Graf dňa\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14267,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14267/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14267/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14267/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 3221205,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2023/02/grafdna.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Bývalý redaktor Bloombergu Boris Náhradný s kolegami z Magazínu R v Grafe dňa vysvetľuje kontext najzaujímavejších dát dňa.</li>\\r\\n \\t<li>Ako newsletter ho posielame každý pracovný deň podvečer. <a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/graf-dna\\\">Aktivujte si odber Grafu dňa</a>.</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Magazín R vysvetľuje najzaujímavejší graf dňa\",\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14191,\n" +
            "            \"slug\": \"zeleny-newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/zeleny-newsfilter/\",\n" +
            "            \"name\": \"Zelený newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14191,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14191/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14191/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14191/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2727553,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2022/02/green_newsfiter_kruh.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Redaktor Magazínu R Roman Cvičný každý štvrtok komentuje najdôležitejšie správy o klimatickej zmene, ochrane životného prostredia či prírody.</li>\\r\\n \\t<li><a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/greenfilter\\\">Zapnite si jeho odber e-mailom</a>.</li>\\r\\n \\t<li>K dispozícii je aj ako podcast pre predplatiteľov. Nájdete ho v aplikácii Magazínu Q alebo na webe v hornej časti newsfiltra.</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Každý štvrtok to najdôležitejšie o klimatickej zmene, ochrane životného prostredia či prírody\",\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9410,\n" +
            "            \"slug\": \"high-5ive\",\n" +
            "            \"url\": \"https://news.example/tema/high-5ive/\",\n" +
            "            \"name\": \"High 5ive\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9410,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9410/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9410/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9410/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 3528516,\n" +
            "                \"excerpt\": \"Hudobný kritik Jozef Neexistujúci (1936-2023). Foto - Andrej Zástupný\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2023/08/portrait2015.jpg?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Pravidelný osobný výber počinov z\u00a0mora (pop)kultúry, ktoré by vás mohli zaujať.</li>\\r\\n \\t<li><a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/high_five\\\">Odoberajte ho aj emailom</a></li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Čo čítať, počúvať, pozerať a kam ísť? Tipy z kultúry každý piatok\",\n" +
            "            \"parent_category\": 433\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 7346,\n" +
            "            \"slug\": \"mediabrifing\",\n" +
            "            \"url\": \"https://news.example/tema/mediabrifing/\",\n" +
            "            \"name\": \"MediaBrífing\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 7346,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/7346/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/7346/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/7346/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2286059,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2021/02/app-icon-mediabriefing-orange-300.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>MediaBrífing sumarizuje dianie v médiách a na internete. Pripravuje ho Oskar Skúšobný.</li>\\r\\n \\t<li><a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/mediabrifing\\\">Prihláste sa na odber a dostávajte ho každý piatok mailom.</a></li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn týždňa v médiách, každý piatok\",\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"tag\",\n" +
            "            \"id\": 14254,\n" +
            "            \"slug\": \"tyzden-v-zdravi\",\n" +
            "            \"url\": \"https://news.example/tema/tyzden-v-zdravi/\",\n" +
            "            \"name\": \"Týždeň v zdraví\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 14254,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14254/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14254/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/14254/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 2668446,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2022/01/tyzden_V_zdravi.png?w=100&h=100&fit=crop&fm=jpg&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"Každý utorok v prinášame najdôležitejšie informácie o zdraví, prevencii ochorení, ale aj praktické rady, ako sa pohybovať v slovenskom zdravotníctve a ako dostať to, na čo máte nárok. Newsfilter Týždeň v zdraví píšu pre Magazín Q lekári Dušan Vzorný a Martin Ukážka, ktorí pripravujú newsletter Od môjho lekára.\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Každý utorok to najdôležitejšie o zdraví, prevencii, ale aj praktické rady\",\n" +
            "            \"parent_category\": 6367\n" +
            "        }\n" +
            "    ],\n" +
            "    \"daily_digest_tags\": [\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 6358,\n" +
            "            \"slug\": \"newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/newsfilter/\",\n" +
            "            \"name\": \"Newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 6358,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/6358/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/6358/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/6358/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942360,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2020/06/app-icon-newsfilter-red-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Newsfilter Magazínu Q\u00a0vyberá každý večer 10 udalostí dňa. Tri najdôležitejšie vysvetľuje v dlhších bodoch, zvyšné jednou vetou. Pridáva odkazy na zaujímavé články, citát dňa, najnovšieho Kresliča a na záver Posledné slovo Adama Príkladného</li>\\r\\n \\t<li>Píšu ho editori a editorky Magazínu Q Peter Vzorový, Ján Ukážkový, Marek Testovací, Michal Vzorkový, Eva Fiktívna a Lucia Vymyslená</li>\\r\\n \\t<li>Nové vydania zverejňujeme na webe každý pracovný deň do 20:00, v nedeľu navyše vychádza súhrnný Týždenný newsfilter. Súčasne so zverejnením na webe posielame Newsfilter aj ako newsletter (<a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/newsfilter\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Vždy nasledujúce ráno do 6:00 garantujeme zverejnenie audioverzie v predplatiteľskej aplikácii, ale aj na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Komentovaný súhrn najdôležitejších udalostí, každý večer okrem soboty do 20:00\",\n" +
            "            \"parent_category\": 435\n" +
            "        },\n" +
            "        {\n" +
            "            \"type\": \"newsfilter\",\n" +
            "            \"id\": 9238,\n" +
            "            \"slug\": \"ekonomicky-newsfilter\",\n" +
            "            \"url\": \"https://news.example/tema/ekonomicky-newsfilter/\",\n" +
            "            \"name\": \"Ekonomický newsfilter\",\n" +
            "            \"image\": {\n" +
            "                \"id\": 9238,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 200,\n" +
            "                        \"height\": 134,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9238/?w=200&h=134\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 720,\n" +
            "                        \"height\": 480,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9238/?w=720&h=480\"\n" +
            "                    },\n" +
            "                    {\n" +
            "                        \"width\": 1600,\n" +
            "                        \"height\": 1067,\n" +
            "                        \"url\": \"https://news.example/api/feature/tag/9238/?w=1600&h=1067\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"icon\": {\n" +
            "                \"id\": 1942356,\n" +
            "                \"excerpt\": \"\",\n" +
            "                \"sizes\": [\n" +
            "                    {\n" +
            "                        \"width\": 100,\n" +
            "                        \"height\": 100,\n" +
            "                        \"url\": \"https://img.press.example/wp-static/2020/06/app-icon-newsfilter-blue-300.png?w=100&h=100&fit=crop&fm=png&q=85\"\n" +
            "                    }\n" +
            "                ]\n" +
            "            },\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ekonomický newsfilter Magazínu R píšu skúsení editori Igor Modelový, Pavol Vzorka a Boris Náhradný</li>\\r\\n \\t<li>Nové vydanie sumáru najdôležitejších udalostí z ekonomiky a spoločnosti vychádza každý deň najneskôr o 7:00 ráno, súčasne so zverejnením na webe posielame aj newslettrovú verziu (<a href=\\\"https://subscribe.news.example/mail/mail-settings/subscribe-email/magazinr?ref=inc\\\" data-link=\\\"int\\\">aktivujte si odber tu</a>)</li>\\r\\n \\t<li>Do 8:00 ráno garantujeme zverejnenie audioverzie pre predplatiteľov, ktorí si ho môžu vypočuť na webe alebo v aplikácii Magazín Q</li>\\r\\n \\t<li>Ostatní poslucháči si ho môžu vypočuť po 12:00 na všetkých podcastových platformách</li>\\r\\n</ul>\",\n" +
            "            \"tags\": [],\n" +
            "            \"followable\": true,\n" +
            "            \"settings\": [\n" +
            "                \"featured\"\n" +
            "            ],\n" +
            "            \"featured_text\": \"Všetko dôležité o ekonomike za menej ako 5 minút, pracovné dni o 7:00 ráno\",\n" +
            "            \"parent_category\": 432\n" +
            "        }\n" +
            "    ],\n" +
            "    \"assets\": {\n" +
            "        \"scripts\": [\n" +
            "            \"https://news.example/wp-content/themes/dn-2-sk/minute.1693067101.js\"\n" +
            "        ],\n" +
            "        \"styles\": [\n" +
            "            \"https://news.example/wp-content/themes/dn-2-sk/minute.1693066511.css\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"capabilities\": [],\n" +
            "    \"lives\": [],\n" +
            "    \"recommended_tags\": [\n" +
            "        {\n" +
            "            \"id\": 6826,\n" +
            "            \"slug\": \"vojna-na-ukrajine\",\n" +
            "            \"name\": \"Vojna na Ukrajine\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ako pomôcť Ukrajine – <a href=\\\"https://news.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a></li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": true,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16033,\n" +
            "            \"slug\": \"predcasne-volby\",\n" +
            "            \"name\": \"Voľby 2023\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>predčasné parlamentné voľby budú <strong>v sobotu</strong> <strong>30. septembra</strong> (<a href=\\\"https://news.example/3414743/volby-su-vyhlasene-kampan-oficialna-stranam-sa-do-limitu-rataju-vydavky-aj-spatne-kto-s-kym-chce-kandidovat/\\\">prehľad dôležitých termínov</a>)</li>\\r\\n \\t<li><strong>kandidátne listiny:</strong> <a href=\\\"https://news.example/3455803/kandidatna-listina-strany-aliancia-szovetseg-pre-parlamentne-volby-2023/\\\">Aliancia</a> | <a href=\\\"https://news.example/3455437/kandidatna-listina-strany-demokrati-pre-parlamentne-volby-2023/\\\">Demokrati</a> |\u00a0<a href=\\\"https://news.example/3455478/kandidatna-listina-strany-hlas-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Hlas</a> | <a href=\\\"https://news.example/3455894/kandidatna-listina-strany-krestanskodemokraticke-hnutie-pre-parlamentne-volby-2023/\\\">KDH</a> | <a href=\\\"https://news.example/3455881/kandidatna-listina-strany-kotlebovci-ludova-strana-nase-slovensko-pre-parlamentne-volby-2023/\\\">ĽSNS</a> | <a href=\\\"https://news.example/3455925/kandidatna-listina-strany-madarske-forum-ods-za-regiony-romska-koalicia-ds-pre-parlamentne-volby-2023/\\\">Maďarské fórum</a> | <a href=\\\"https://news.example/3455979/kandidatna-listina-strany-modri-most-hid-pre-parlamentne-volby-2023/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://news.example/3455987/kandidatna-listina-koalicie-olano-a-priatelia-krestanska-unia-za-ludi-pre-parlamentne-volby-2023/\\\">OĽaNO</a> |\u00a0<a href=\\\"https://news.example/3455740/kandidatna-listiny-strany-progresivne-slovensko-pre-parlamentne-volby-2023/\\\">PS</a> | <a href=\\\"https://news.example/3456130/kandidatna-listina-strany-republika-pre-parlamentne-volby-2023/\\\">Republika</a> |\u00a0<a href=\\\"https://news.example/3455559/kandidatna-listina-strany-sloboda-a-solidarita-pre-parlamentne-volby-2023/\\\">SaS</a> |\u00a0<a href=\\\"https://news.example/3455930/kandidatna-listina-strany-smer-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Smer</a> | <a href=\\\"https://news.example/3455576/kandidatna-listina-strany-sme-rodina-pre-parlamentne-volby-2023/\\\">Sme rodina</a>| <a href=\\\"https://news.example/3456146/kandidatna-listina-strany-slovenska-narodna-strana-pre-parlamentne-volby-2023/\\\">SNS</a></li>\\r\\n \\t<li><strong>texty o stranách:</strong> <a href=\\\"https://news.example/tema/smk/\\\">Aliancia</a> | <a href=\\\"https://news.example/tema/modra-koalicia/\\\">Demokrati</a> | <a href=\\\"https://news.example/tema/hlas-sd-socialna-demokracia/\\\">Hlas</a>\u00a0|\u00a0<a href=\\\"https://news.example/tema/kdh/\\\">KDH</a> | <a href=\\\"https://news.example/tema/kotlebovci-lsns/\\\">ĽSNS</a> | <a href=\\\"https://news.example/tema/most-hid/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://news.example/tema/olano/\\\">OĽaNO</a> | <a href=\\\"https://news.example/tema/progresivne-slovensko/\\\">PS</a>\u00a0| <a href=\\\"https://news.example/tema/strana-republika/\\\">Republika</a> | <a href=\\\"https://news.example/tema/sas/\\\">SaS</a> |\u00a0<a href=\\\"https://news.example/tema/smer/\\\">Smer</a> |\u00a0<a href=\\\"https://news.example/tema/sme-rodina/\\\">Sme rodina</a> |\u00a0<a href=\\\"https://news.example/tema/sns/\\\">SNS</a></li>\\r\\n \\t<li><a href=\\\"https://news.example/tema/prieskumy-preferencii/\\\">prieskumy politických preferencií na jednom mieste</a> (+ aké prieskumy <a href=\\\"https://news.example/3489005/ake-prieskumy-zverejnujeme-v-magazine-q/\\\">zverejňujeme</a>)</li>\\r\\n \\t<li>na voľby poštou zo zahraničia sa musíte prihlásiť do 9. augusta <a href=\\\"https://news.example/3428295/volba-postou-zo-zahranicia-ako-postupovat-dokedy-sa-prihlasit-a-preco-iba-cez-statny-web-otazky-a-odpovede/\\\">(otázky a odpovede)</a></li>\\r\\n \\t<li><strong>Volíte prvýkrát v živote?</strong> Ponúkame Vám prístup k textom zadarmo, <a href=\\\"https://subscribe.news.example/prvevolby\\\">stačí sa zaregistrovať na firstvote.example</a>.</li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 6999,\n" +
            "            \"slug\": \"snp-partizani\",\n" +
            "            \"name\": \"Slovenské národné povstanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16566,\n" +
            "            \"slug\": \"jevgenij-prigozin\",\n" +
            "            \"name\": \"Jevgenij Prigožin\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8037,\n" +
            "            \"slug\": \"andrej-danko\",\n" +
            "            \"name\": \"Andrej Danko\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4967,\n" +
            "            \"slug\": \"sns\",\n" +
            "            \"name\": \"SNS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 13858,\n" +
            "            \"slug\": \"strana-republika\",\n" +
            "            \"name\": \"Strana Republika\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4090,\n" +
            "            \"slug\": \"zdravotnictvo\",\n" +
            "            \"name\": \"Zdravotníctvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 3586,\n" +
            "            \"slug\": \"utecenci\",\n" +
            "            \"name\": \"Migrácia\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12708,\n" +
            "            \"slug\": \"historia\",\n" +
            "            \"name\": \"História\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 5213,\n" +
            "            \"slug\": \"skolstvo-skolska-reforma\",\n" +
            "            \"name\": \"Školstvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8137,\n" +
            "            \"slug\": \"sexualne-obtazovanie\",\n" +
            "            \"name\": \"Sexuálne zneužívanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 7657\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 10215,\n" +
            "            \"slug\": \"automobilovy-priemysel\",\n" +
            "            \"name\": \"Automobilový priemysel\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12043,\n" +
            "            \"slug\": \"hudba\",\n" +
            "            \"name\": \"Hudba\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 433\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4573,\n" +
            "            \"slug\": \"volby-v-usa\",\n" +
            "            \"name\": \"Donald Trump\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12711,\n" +
            "            \"slug\": \"vesmir\",\n" +
            "            \"name\": \"Vesmír\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 7678,\n" +
            "            \"slug\": \"zuzana-caputova\",\n" +
            "            \"name\": \"Zuzana Čaputová\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4980,\n" +
            "            \"slug\": \"sas\",\n" +
            "            \"name\": \"SaS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 14254,\n" +
            "            \"slug\": \"tyzden-v-zdravi\",\n" +
            "            \"name\": \"Týždeň v zdraví\",\n" +
            "            \"excerpt\": \"Každý utorok v prinášame najdôležitejšie informácie o zdraví, prevencii ochorení, ale aj praktické rady, ako sa pohybovať v slovenskom zdravotníctve a ako dostať to, na čo máte nárok. Newsfilter Týždeň v zdraví píšu pre Magazín Q lekári Dušan Vzorný a Martin Ukážka, ktorí pripravujú newsletter Od môjho lekára.\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 6367\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 11779,\n" +
            "            \"slug\": \"joe-biden\",\n" +
            "            \"name\": \"Joe Biden\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        }\n" +
            "    ],\n" +
            "    \"trending_tags\": [\n" +
            "        {\n" +
            "            \"id\": 6826,\n" +
            "            \"slug\": \"vojna-na-ukrajine\",\n" +
            "            \"name\": \"Vojna na Ukrajine\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>Ako pomôcť Ukrajine – <a href=\\\"https://news.example/2761860/ako-pomoct-ludom-z-ukrajiny-a-ich-aktualnym-potrebam-prehlad-organizacii/\\\" data-link=\\\"int\\\">prehľad organizácií</a></li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": true,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16033,\n" +
            "            \"slug\": \"predcasne-volby\",\n" +
            "            \"name\": \"Voľby 2023\",\n" +
            "            \"excerpt\": \"<ul>\\r\\n \\t<li>predčasné parlamentné voľby budú <strong>v sobotu</strong> <strong>30. septembra</strong> (<a href=\\\"https://news.example/3414743/volby-su-vyhlasene-kampan-oficialna-stranam-sa-do-limitu-rataju-vydavky-aj-spatne-kto-s-kym-chce-kandidovat/\\\">prehľad dôležitých termínov</a>)</li>\\r\\n \\t<li><strong>kandidátne listiny:</strong> <a href=\\\"https://news.example/3455803/kandidatna-listina-strany-aliancia-szovetseg-pre-parlamentne-volby-2023/\\\">Aliancia</a> | <a href=\\\"https://news.example/3455437/kandidatna-listina-strany-demokrati-pre-parlamentne-volby-2023/\\\">Demokrati</a> |\u00a0<a href=\\\"https://news.example/3455478/kandidatna-listina-strany-hlas-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Hlas</a> | <a href=\\\"https://news.example/3455894/kandidatna-listina-strany-krestanskodemokraticke-hnutie-pre-parlamentne-volby-2023/\\\">KDH</a> | <a href=\\\"https://news.example/3455881/kandidatna-listina-strany-kotlebovci-ludova-strana-nase-slovensko-pre-parlamentne-volby-2023/\\\">ĽSNS</a> | <a href=\\\"https://news.example/3455925/kandidatna-listina-strany-madarske-forum-ods-za-regiony-romska-koalicia-ds-pre-parlamentne-volby-2023/\\\">Maďarské fórum</a> | <a href=\\\"https://news.example/3455979/kandidatna-listina-strany-modri-most-hid-pre-parlamentne-volby-2023/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://news.example/3455987/kandidatna-listina-koalicie-olano-a-priatelia-krestanska-unia-za-ludi-pre-parlamentne-volby-2023/\\\">OĽaNO</a> |\u00a0<a href=\\\"https://news.example/3455740/kandidatna-listiny-strany-progresivne-slovensko-pre-parlamentne-volby-2023/\\\">PS</a> | <a href=\\\"https://news.example/3456130/kandidatna-listina-strany-republika-pre-parlamentne-volby-2023/\\\">Republika</a> |\u00a0<a href=\\\"https://news.example/3455559/kandidatna-listina-strany-sloboda-a-solidarita-pre-parlamentne-volby-2023/\\\">SaS</a> |\u00a0<a href=\\\"https://news.example/3455930/kandidatna-listina-strany-smer-pre-parlamentne-volby-2023-neuplny-zoznam/\\\">Smer</a> | <a href=\\\"https://news.example/3455576/kandidatna-listina-strany-sme-rodina-pre-parlamentne-volby-2023/\\\">Sme rodina</a>| <a href=\\\"https://news.example/3456146/kandidatna-listina-strany-slovenska-narodna-strana-pre-parlamentne-volby-2023/\\\">SNS</a></li>\\r\\n \\t<li><strong>texty o stranách:</strong> <a href=\\\"https://news.example/tema/smk/\\\">Aliancia</a> | <a href=\\\"https://news.example/tema/modra-koalicia/\\\">Demokrati</a> | <a href=\\\"https://news.example/tema/hlas-sd-socialna-demokracia/\\\">Hlas</a>\u00a0|\u00a0<a href=\\\"https://news.example/tema/kdh/\\\">KDH</a> | <a href=\\\"https://news.example/tema/kotlebovci-lsns/\\\">ĽSNS</a> | <a href=\\\"https://news.example/tema/most-hid/\\\">Modrí, Most-Híd</a> | <a href=\\\"https://news.example/tema/olano/\\\">OĽaNO</a> | <a href=\\\"https://news.example/tema/progresivne-slovensko/\\\">PS</a>\u00a0| <a href=\\\"https://news.example/tema/strana-republika/\\\">Republika</a> | <a href=\\\"https://news.example/tema/sas/\\\">SaS</a> |\u00a0<a href=\\\"https://news.example/tema/smer/\\\">Smer</a> |\u00a0<a href=\\\"https://news.example/tema/sme-rodina/\\\">Sme rodina</a> |\u00a0<a href=\\\"https://news.example/tema/sns/\\\">SNS</a></li>\\r\\n \\t<li><a href=\\\"https://news.example/tema/prieskumy-preferencii/\\\">prieskumy politických preferencií na jednom mieste</a> (+ aké prieskumy <a href=\\\"https://news.example/3489005/ake-prieskumy-zverejnujeme-v-magazine-q/\\\">zverejňujeme</a>)</li>\\r\\n \\t<li>na voľby poštou zo zahraničia sa musíte prihlásiť do 9. augusta <a href=\\\"https://news.example/3428295/volba-postou-zo-zahranicia-ako-postupovat-dokedy-sa-prihlasit-a-preco-iba-cez-statny-web-otazky-a-odpovede/\\\">(otázky a odpovede)</a></li>\\r\\n \\t<li><strong>Volíte prvýkrát v živote?</strong> Ponúkame Vám prístup k textom zadarmo, <a href=\\\"https://subscribe.news.example/prvevolby\\\">stačí sa zaregistrovať na firstvote.example</a>.</li>\\r\\n</ul>\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 6999,\n" +
            "            \"slug\": \"snp-partizani\",\n" +
            "            \"name\": \"Slovenské národné povstanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 16566,\n" +
            "            \"slug\": \"jevgenij-prigozin\",\n" +
            "            \"name\": \"Jevgenij Prigožin\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8037,\n" +
            "            \"slug\": \"andrej-danko\",\n" +
            "            \"name\": \"Andrej Danko\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4967,\n" +
            "            \"slug\": \"sns\",\n" +
            "            \"name\": \"SNS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 13858,\n" +
            "            \"slug\": \"strana-republika\",\n" +
            "            \"name\": \"Strana Republika\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4090,\n" +
            "            \"slug\": \"zdravotnictvo\",\n" +
            "            \"name\": \"Zdravotníctvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 3586,\n" +
            "            \"slug\": \"utecenci\",\n" +
            "            \"name\": \"Migrácia\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12708,\n" +
            "            \"slug\": \"historia\",\n" +
            "            \"name\": \"História\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 5213,\n" +
            "            \"slug\": \"skolstvo-skolska-reforma\",\n" +
            "            \"name\": \"Školstvo\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 8137,\n" +
            "            \"slug\": \"sexualne-obtazovanie\",\n" +
            "            \"name\": \"Sexuálne zneužívanie\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 7657\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 10215,\n" +
            "            \"slug\": \"automobilovy-priemysel\",\n" +
            "            \"name\": \"Automobilový priemysel\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 432\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12043,\n" +
            "            \"slug\": \"hudba\",\n" +
            "            \"name\": \"Hudba\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 433\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4573,\n" +
            "            \"slug\": \"volby-v-usa\",\n" +
            "            \"name\": \"Donald Trump\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 12711,\n" +
            "            \"slug\": \"vesmir\",\n" +
            "            \"name\": \"Vesmír\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 508\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 7678,\n" +
            "            \"slug\": \"zuzana-caputova\",\n" +
            "            \"name\": \"Zuzana Čaputová\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 4980,\n" +
            "            \"slug\": \"sas\",\n" +
            "            \"name\": \"SaS\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 430\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 14254,\n" +
            "            \"slug\": \"tyzden-v-zdravi\",\n" +
            "            \"name\": \"Týždeň v zdraví\",\n" +
            "            \"excerpt\": \"Každý utorok v prinášame najdôležitejšie informácie o zdraví, prevencii ochorení, ale aj praktické rady, ako sa pohybovať v slovenskom zdravotníctve a ako dostať to, na čo máte nárok. Newsfilter Týždeň v zdraví píšu pre Magazín Q lekári Dušan Vzorný a Martin Ukážka, ktorí pripravujú newsletter Od môjho lekára.\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 6367\n" +
            "        },\n" +
            "        {\n" +
            "            \"id\": 11779,\n" +
            "            \"slug\": \"joe-biden\",\n" +
            "            \"name\": \"Joe Biden\",\n" +
            "            \"excerpt\": \"\",\n" +
            "            \"excerpt_recommend\": false,\n" +
            "            \"parent_category\": 431\n" +
            "        }\n" +
            "    ],\n" +
            "    \"tracker\": {\n" +
            "        \"url\": \"https://tracker.press.example\",\n" +
            "        \"pageviews\": true,\n" +
            "        \"timespent\": true,\n" +
            "        \"progress\": false,\n" +
            "        \"audio\": true,\n" +
            "        \"read_later_url\": \"https://news.example/citat-neskor\"\n" +
            "    },\n" +
            "    \"notification_limit\": 80,\n" +
            "    \"test\": 2061105\n" +
            "}";

    /**
     * Static nested holder, so it keeps no reference to the service; it carries one downloaded
     * file's URL, group type and generated name from the download loop to the record-creation loop
     * and to the failure cleanup.
     */
    private static class DownloadedAsset {

        /**
         * Source URL, the same string findAsset is queried with and the one stored on the new
         * record.
         */
        String url;
        /**
         * One of style, script or audioLock, as set by the three download branches.
         */
        String type;
        /**
         * Random UUID plus .css, .js or .mp3, relative to the app files directory.
         */
        String fileName;

        public DownloadedAsset(String url, String type, String fileName) {
            this.url = url;
            this.type = type;
            this.fileName = fileName;
        }

        /**
         * Rebuilds the absolute path openFileOutput used for fileName, the files directory plus
         * the name, so the cleanup deletes exactly what downloadFile wrote.
         */
        public File getFile(Context context) {
            return new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
        }
    }
}
