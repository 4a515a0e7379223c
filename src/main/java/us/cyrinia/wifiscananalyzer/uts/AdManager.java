/*
 * Fetches an ad configuration from a remote server, caches it in SharedPreferences, and on request
 * picks an ad by weight and starts NeortActivity to show it. A singleton made by init holds the
 * decrypted base URL and a ConfigStore; building it reads the cached config and, when that is
 * missing or stale and a network is up, starts ConfigFetchTask, whose result is parsed and saved
 * on the main thread. show picks an ad id and loads its stored SlotEntry, then either starts
 * DownloadTask to refresh expired content or sends a PingTask request. Errors go to FlurryAgent
 * instead of being thrown, and callers learn of failure only through the ActionListener.
 */
package us.cyrinia.wifiscananalyzer.uts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Decrypted server prefix that every request URL starts with; null when decryption fails.
     */
    private final String baseUrl;
    private ConfigStore config;

    private static AdManager instance;
    private static final String LOG_TAG = "Prooyem";
    static final String PREFS_NAME = "jSklOZ3HJ6ws4f";
    private static final String AES_KEY = "I1a6QNhbcQ1LAY9v";

    private AdManager(Context context) {
        baseUrl = decrypt("9TA1mjWfpyQlN9QiEJhCoCze3IRZcPYrvuiXeyQzar8=");
        // With a null baseUrl the short-circuit skips loadConfig, and the empty ConfigStore has
        // hasAds false, so launchAd never gets as far as building a URL. The same fallback is used
        // when loadConfig reports an exception.
        if (baseUrl == null || !loadConfig(context)) {
            config = new ConfigStore();
        }
    }

    /**
     * Returns true when the cache is fresh, when a fetch was started, or when the fetch was
     * skipped for lack of network; it returns false only when something in the try block threw.
     */
    private boolean loadConfig(Context context) {
        boolean isOk = true;
        String url;
        try {
            config = new ConfigStore(context);

            // A missing cache has no appId or version yet, so the request is keyed by package
            // name; a stale cache sends the stored appId and version instead.
            if (config.cacheMissing) {
                url = buildUrl("mxMTPaIxB/MrHjPlu0wDTA==", context.getPackageName());
            } else if (config.needsRefresh) {
                url = buildUrl("t1oJXs4IsMB1aT+8sSNtEgoqjwFcvOLhk3InsxPAmLg=",
                        config.appId, config.version);
            } else {
                return true;
            }

            // Without a network the stale or empty config stays in use until the next init.
            if (isNetworkAvailable(context)) {
                new ConfigFetchTask(context).execute(url);
            }
        } catch (Exception e) {
            FlurryAgent.onError(LOG_TAG, "jb", e);
            isOk = false;
        }
        return isOk;
    }

    // Decrypts a Base64 encoded AES string; returns null on failure
    static String decrypt(String encrypted) {
        String out = null;
        try {
            byte[] in = Base64.decode(encrypted, Base64.DEFAULT);
            // The 16-byte key gives AES-128, and the bare "AES" transformation uses the provider's
            // default mode and padding.
            Key key = new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(in);
            out = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            FlurryAgent.onError(LOG_TAG, "rL-".concat(encrypted), e);
        }
        return out;
    }

    /**
     * Decrypts a format string, fills its placeholders from params through String.format and
     * appends the result to baseUrl; a null format from a failed decrypt makes String.format
     * throw.
     */
    private String buildUrl(String encryptedFormat, Object... params) {
        String urlFormat = decrypt(encryptedFormat);
        return baseUrl.concat(String.format(urlFormat, params));
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a link that is still coming up, so a request can
        // start and then fail inside a task's catch block.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * True only when NeortActivity was started with the chosen, valid item.
     */
    private boolean launchAd(Activity context, int requestCode) {
        boolean isSuccess = false;
        if (config.hasAds) {
            // Returns 0 when the random draw lands past the total weight, and only positive ids
            // are shown.
            int adId = config.pickWeightedAdId();
            if (adId > 0) {
                // fetchAd may start a background refresh but returns the entry as currently
                // stored, so newly downloaded content is shown only on a later call.
                SlotEntry itemData = fetchAd(context, adId);
                if (itemData != null) {
                    Intent intent = new Intent(context, NeortActivity.class);
                    intent.putExtra("jlUiCOE8eEE8PQ", itemData);
                    // On success the ActionListener is not called; the caller sees the outcome in
                    // onActivityResult under requestCode.
                    context.startActivityForResult(intent, requestCode);
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    private SlotEntry fetchAd(Context context, int adId) {
        // Builds the entry from whatever is already stored for this id, before any network work.
        SlotEntry itemData = new SlotEntry(adId, context);
        if (isNetworkAvailable(context)) {
            // Expired content is downloaded again; content that is still fresh only triggers a
            // ping with success true.
            if (itemData.isExpired()) {
                String url = itemData.buildUrl(baseUrl, config.appId);
                new DownloadTask(context, adId).execute(url);
            } else {
                pingServer(adId, true);
            }
        }

        // Validity is judged on the stored data, because the download started above finishes later
        // on another thread.
        if (!itemData.isValid()) {
            return null;
        }
        return itemData;
    }

    /**
     * Joins all lines without separators, since readLine strips them; a read error keeps the text
     * read so far, which may then fail JSON parsing in JsonResult. closeInput false leaves the
     * underlying stream open so the zip parser can go on to later entries.
     */
    private JsonResult parseResponse(InputStream stream, boolean closeInput) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            FlurryAgent.onError(LOG_TAG, "pm", e);
        } finally {
            if (closeInput && reader != null) {
                try {
                    reader.close();
                } catch (Exception re) {
                    FlurryAgent.onError(LOG_TAG, "pm(cl)", re);
                }
            }
        }
        // An empty body yields a JsonResult that is valid but has null json.
        return new JsonResult(builder.toString());
    }

    /**
     * Returns null for null, empty or malformed text, and logs the text only in the malformed
     * case.
     */
    static JSONObject parseJson(String json) {
        JSONObject jsonObject = null;
        if (json != null && !json.isEmpty()) {
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                FlurryAgent.onError(LOG_TAG, "i3-" + json, e);
            }
        }
        return jsonObject;
    }

    /**
     * Counts whole hours, truncated, so 24h59m gives 24 and is not expired while 25h is; abs makes
     * a clock set backwards also count as expired. A since time of 0, used when no timestamp was
     * saved, is always expired.
     */
    static boolean isExpired(long sinceMillis) {
        Date date = new Date();
        long now = date.getTime();
        long milli = now - sinceMillis;
        long hour = TimeUnit.MILLISECONDS.toHours(milli);
        return Math.abs(hour) > 24;
    }

    public static void init(Context context) {
        // Replaces any existing instance, which reads the cache again and may start another fetch.
        instance = new AdManager(context);
    }

    public static void show(Activity context, ActionListener callback) {
        show(context, callback, 0);
    }

    public static void show(Activity context, ActionListener callback, int requestCode) {
        // Lazy init uses the activity as the Context.
        if (instance == null) {
            init(context);
        }
        // The callback runs only when no ad was launched, so the caller can carry on as if the ad
        // had closed.
        if (!instance.launchAd(context, requestCode) && callback != null) {
            callback.onAction();
        }
    }

    /**
     * Needs instance to exist already, through init or show.
     */
    static void requestAd(int adId, boolean success) {
        instance.pingServer(adId, success);
    }

    private void pingServer(int adId, boolean success) {
        // The boolean becomes AdRequest's isInterstitial flag, which puts "i" or "c" into the ping
        // URL.
        new PingTask().execute(new AdRequest(adId, success));
    }

    /**
     * Downloads one ad's content in the background; onPostExecute then hands the result to
     * SlotEntry on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, AdResponse> {
        private int adId;
        private Context context;

        private DownloadTask(Context context, int adId) {
            this.context = context;
            this.adId = adId;
        }

        @Override
        protected AdResponse doInBackground(String... urls) {
            // A missing URL becomes the empty string, which makes new URL throw inside the try, so
            // the task returns null.
            String url = urls != null && urls.length != 0 ? urls[0] : "";
            AdResponse response = null;
            HttpURLConnection httpConn = null;
            try {
                URL u = new URL(url);
                httpConn = (HttpURLConnection) u.openConnection();
                // Asking for the content type opens the connection and sends the request.
                String contentType = httpConn.getContentType();
                // A zero length means the server has nothing new. An unknown length (-1) falls
                // through to the type check, and any type other than zip or JSON leaves response
                // null, so nothing is stored.
                if (httpConn.getContentLength() == 0) {
                    response = new AdResponse(true);
                } else if (contentType != null) {
                    InputStream input = httpConn.getInputStream();
                    if (contentType.startsWith("application/zip")) {
                        response = parseZip(input);
                    } else if (contentType.startsWith("application/json")) {
                        response = new AdResponse(parseResponse(input, true));
                    }
                }
            } catch (Exception e) {
                FlurryAgent.onError("Z13GrRLV", "doInBackground", e);
            } finally {
                if (httpConn != null) {
                    try {
                        httpConn.disconnect();
                    } catch (Exception e) {
                        FlurryAgent.onError("Z13GrRLV", "doInBackground(disc)", e);
                    }
                }
            }
            return response;
        }

        /**
         * Reads "d.json" as ad data and images named with an "i" (interstitial) or "a" (banner)
         * prefix, so "i12.png" sets interstitialId 12. A later image of the same kind overwrites
         * an earlier one, and an error partway keeps whatever was parsed before it.
         */
        private AdResponse parseZip(InputStream input) {
            ZipInputStream zipIn = null;
            AdResponse zipResponse = new AdResponse(false);
            try {
                zipIn = new ZipInputStream(input);
                ZipEntry curEntry;
                while ((curEntry = zipIn.getNextEntry()) != null) {
                    String fileName = curEntry.getName();
                    if (fileName.equals("d.json")) {
                        // false keeps the ZipInputStream open, because closing the reader would
                        // close it too.
                        zipResponse.loadFrom(parseResponse(zipIn, false));
                    } else {
                        boolean isInterstitial = fileName.startsWith("i");
                        if ((isInterstitial || fileName.startsWith("a"))
                                && zipResponse.parseImageIndex(fileName, isInterstitial)) {
                            // decodeStream reads only the current entry and returns null when the
                            // bytes are not an image.
                            Bitmap bmp = BitmapFactory.decodeStream(zipIn);
                            if (isInterstitial) {
                                zipResponse.interstitialBitmap = bmp;
                            } else {
                                zipResponse.bannerBitmap = bmp;
                            }
                        }
                    }
                    // Skips any unread bytes so that getNextEntry starts at the next entry's
                    // boundary.
                    zipIn.closeEntry();
                }
            } catch (Exception e) {
                FlurryAgent.onError("Z13GrRLV", "pD", e);
            } finally {
                if (zipIn != null) {
                    try {
                        zipIn.close();
                    } catch (Exception re) {
                        FlurryAgent.onError("Z13GrRLV", "pD(cl)", re);
                    }
                }
            }
            return zipResponse;
        }

        @Override
        protected void onPostExecute(AdResponse response) {
            super.onPostExecute(response);
            // A null response (a failure or an unknown type) leaves stored data unchanged, and a
            // non-empty response with no json or images is ignored.
            if (response != null) {
                if (response.empty) {
                    // Only the timestamp is renewed, so the entry counts as fresh for another day
                    // without new content.
                    SlotEntry.touchTimestamp(context, adId);
                } else if (response.hasContent()) {
                    SlotEntry.saveEntry(context, adId,
                            response.json,
                            response.interstitialId, response.interstitialBitmap,
                            response.bannerId, response.bannerBitmap);
                }
            }
        }
    }

    /**
     * Fetches the config in the background; onPostExecute applies it on the main thread to the
     * ConfigStore that launchAd reads.
     */
    private class ConfigFetchTask extends AsyncTask<String, Void, JsonResult> {
        private Context context;

        private ConfigFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected JsonResult doInBackground(String... urls) {
            String url = urls != null && urls.length != 0 ? urls[0] : "";
            JsonResult jsonResult = null;
            HttpURLConnection httpConn = null;
            try {
                URL u = new URL(url);
                httpConn = (HttpURLConnection) u.openConnection();
                InputStream input = httpConn.getInputStream();
                jsonResult = parseResponse(input, true);
            } catch (Exception e) {
                FlurryAgent.onError("QGBQxC5J", "doInBackground-" + url, e);
            } finally {
                if (httpConn != null) {
                    try {
                        httpConn.disconnect();
                    } catch (Exception e) {
                        FlurryAgent.onError("QGBQxC5J", "doInBackground(disc)-" + url, e);
                    }
                }
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JsonResult response) {
            super.onPostExecute(response);
            // Also runs with a null result, which applyResponse ignores.
            config.applyResponse(response, context);
        }

    }

    /**
     * Sends a request and never reads the body.
     */
    private class PingTask extends AsyncTask<AdRequest, Void, Void> {
        @Override
        protected Void doInBackground(AdRequest... requests) {
            // buildUrl runs here, outside the try block below.
            String url = requests != null && requests.length > 0 ?
                    requests[0].buildUrl() : "";
            HttpURLConnection httpConn = null;
            try {
                URL u = new URL(url);
                httpConn = (HttpURLConnection) u.openConnection();
                // Reading the length sends the request
                httpConn.getContentLength();
            } catch (Exception e) {
                FlurryAgent.onError("GZCxe4Gx", String.format("doInBackground-%s", url), e);
            } finally {
                if (httpConn != null) {
                    try {
                        httpConn.disconnect();
                    } catch (Exception e) {
                        FlurryAgent.onError("GZCxe4Gx", String.format("doInBackground(disc)-%s", url), e);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Parsed form of the server config, with flags that tell loadConfig whether to fetch. The
     * no-argument constructor gives an inert store that never shows ads.
     */
    private class ConfigStore {
        private static final String JSON_KEY = "j3x1XesvYv3RRr";
        private static final String TIME_KEY = "k5naBVTakGBbcF";

        private int appId;
        private int version;
        /**
         * List order matters, because pickWeightedAdId walks the entries cumulatively.
         */
        private List<WeightedEntry> entries;
        private boolean hasAds;
        private boolean needsRefresh;
        private boolean cacheMissing;

        public ConfigStore(Context context) {

            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String json = sp.getString(JSON_KEY, "");
            JSONObject jsonObj = AdManager.parseJson(json);
            boolean isOk = parseConfig(jsonObj);
            // A cached config that fails to parse counts as missing, so the next fetch is keyed by
            // package name again.
            cacheMissing = !isOk;
            if (cacheMissing) {
                hasAds = false;
                needsRefresh = true;
            } else {
                // With no saved timestamp the default 0 is always expired.
                long timeSince = sp.getLong(TIME_KEY, 0);
                needsRefresh = AdManager.isExpired(timeSince);
            }
        }

        public ConfigStore() {
            hasAds = false;
            needsRefresh = false;
        }

        /**
         * Expects "i" and "v" ints and an array "a" of objects. Fields assigned before a failure
         * keep their new values while the method returns false.
         */
        private boolean parseConfig(JSONObject jsonObj) {
            boolean isOk = false;
            if (jsonObj != null) {
                try {
                    appId = jsonObj.getInt("i");
                    version = jsonObj.getInt("v");

                    JSONArray advertisements = jsonObj.getJSONArray("a");

                    entries = new ArrayList<WeightedEntry>(advertisements.length());
                    for (int i = 0; i < advertisements.length(); i++) {
                        WeightedEntry entry = new WeightedEntry(advertisements.getJSONObject(i));
                        entries.add(entry);
                    }
                    // True only if at least one entry has a positive weight.
                    hasAds = hasActiveEntries();
                    isOk = true;
                } catch (Exception e) {
                    FlurryAgent.onError("SI8eKOyK", "wI-" + jsonObj.toString(), e);
                }
            }
            return isOk;
        }

        private boolean hasActiveEntries() {
            boolean ret = false;
            if (entries != null && entries.size() != 0) {
                for (WeightedEntry entry : entries) {
                    if (entry.weight > 0) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }

        /**
         * Malformed responses are ignored. An empty body (null json) saves only the timestamp,
         * which puts off the next fetch by a day. Parsed JSON is saved together with the
         * timestamp, and JSON that parseConfig rejects saves nothing, so the next init fetches
         * again.
         */
        private void applyResponse(JsonResult result, Context context) {
            if (result != null && result.valid) {
                boolean shouldUpdateJson = true;
                if (result.json == null) {
                    shouldUpdateJson = false;
                }
                boolean isOk = parseConfig(result.json);
                if (!shouldUpdateJson || isOk) {
                    saveConfig(context, result.json, shouldUpdateJson);
                }
            }
        }

        private void saveConfig(Context context, JSONObject jsonObj, boolean updateJson) {
            SharedPreferences sp =
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            if (updateJson) {
                e.putString(JSON_KEY, jsonObj.toString());
            }
            Date date = new Date();
            long time = date.getTime();
            e.putLong(TIME_KEY, time);
            // commit writes synchronously, so the new time is on disk before isExpired next reads
            // it.
            e.commit();
        }

        // Picks an ad id at random, weighted by each entry's percentage
        private int pickWeightedAdId() {
            int ret = 0;
            Random rand = new Random();
            // Draws 1 to 100 and subtracts the weights cumulatively. With weights 30 and 50, a
            // draw of 45 gives 45 > 30, then 15 <= 50, so the second entry is picked; a draw of 90
            // passes both entries and returns 0, meaning no ad.
            int value = rand.nextInt(100) + 1;
            int previousPercents = 0;
            // entries is non-empty here, since launchAd calls this only when hasAds is true.
            for (WeightedEntry entry : entries) {
                int percents = value - previousPercents;
                if (percents <= entry.weight) {
                    ret = entry.adId;
                    break;
                } else {
                    previousPercents += entry.weight;
                }
            }
            return ret;
        }

        private class WeightedEntry {
            private int adId;
            private int weight;

            /**
             * A missing "i" or "p" throws JSONException, which aborts the whole parseConfig.
             */
            WeightedEntry(JSONObject jsonObj) throws JSONException {
                adId = jsonObj.getInt("i");
                weight = jsonObj.getInt("p");
            }
        }
    }

    /**
     * valid is false only for non-empty text that is not valid JSON; empty text gives valid true
     * with null json.
     */
    private class JsonResult {
        private boolean valid;
        private JSONObject json;

        public JsonResult(String data) {
            valid = true;
            json = null;
            if (!data.isEmpty()) {
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    FlurryAgent.onError("ZayXxpim", "ZayXxpim-" + data, e);
                    valid = false;
                }
            }
        }
    }

    /**
     * empty marks a zero-length reply; otherwise it collects the JSON data and up to one image of
     * each kind, with their ids.
     */
    class AdResponse {
        private boolean empty;
        private JSONObject json;
        private int interstitialId, bannerId;
        private Bitmap interstitialBitmap, bannerBitmap;

        AdResponse(boolean empty) {
            this.empty = empty;
        }

        AdResponse(JsonResult result) {
            empty = false;
            loadFrom(result);
        }

        private void loadFrom(JsonResult jsonResult) {
            // Invalid JSON is stored as null, so hasContent then depends on the images alone.
            json = jsonResult.valid ? jsonResult.json : null;
        }

        private boolean parseImageIndex(String fileName, boolean isInterstitial) {
            boolean isOk = true;
            try {
                // Drops the prefix letter and a four-character extension, so "a7.jpg" becomes "7".
                // A name that is too short or not numeric throws, and the image is skipped.
                String idVal = fileName.substring(1, fileName.length() - 4);
                int id = Integer.parseInt(idVal);
                if (isInterstitial) {
                    interstitialId = id;
                } else {
                    bannerId = id;
                }
            } catch (Exception e) {
                FlurryAgent.onError("BR9fIv5I", "wT" + fileName, e);
                isOk = false;
            }
            return isOk;
        }

        private boolean hasContent() {
            return (json != null || interstitialBitmap != null || bannerBitmap != null);
        }
    }

    /**
     * Parameters for one ping; the flag holds the success value passed to pingServer.
     */
    private class AdRequest {
        private int adId;
        private boolean isInterstitial;

        public AdRequest(int adId, boolean isInterstitial) {
            this.adId = adId;
            this.isInterstitial = isInterstitial;
        }

        private String buildUrl() {
            // appId is 0 if no config has been parsed.
            return AdManager.this.buildUrl("Qw0kJXW/hV1oqAFezMhfRmv/RMQJSw484EnlTLePLDw=",
                    isInterstitial ? "i" : "c", config.appId, adId);
        }
    }
}
