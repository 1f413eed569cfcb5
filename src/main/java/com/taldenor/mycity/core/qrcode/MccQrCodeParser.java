package com.taldenor.mycity.core.qrcode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.taldenor.mycity.core.data.AbstractTouristicObjectItem;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.data.PoiItemManager;
import com.taldenor.mycity.core.data.VisitItem;
import com.taldenor.mycity.core.data.VisitItemManager;
import com.taldenor.mycity.core.helpers.MyCityLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns MyCity QR code URLs into listener callbacks. It also receives the remote import results
 * for favorites. Those results land in the single response field, so one instance handles one
 * favorites request at a time.
 */
public class MccQrCodeParser implements DataManager.PoisFromOtherChannelResult,DataManager.VisitsFromOtherChannelResult {

    protected static final String INVALID_QRCODE_URL_MSG = "Invalid MyCity QRCode URL, missing 'qrcode' field";
    protected static final String INVALID_ACTION_MSG = "Invalid action: ";
    protected static final String TAG = "MccQrCodeParser";

    protected static final String ACTION_KEY = "qrcode";

    // Add your scheme to host alias here
    protected static final String MYCITY_QR_CODE_URL = "get.tourguide.example";

    // Add your query object key here
    protected static final String PARAM_KEY_POI = "pois";
    protected static final String PARAM_KEY_VISIT = "visits";
    protected static final String PARAM_KEY_ID = "id";

    // Add your query delimiter here
    protected static final String MYCITY_QUERY_DELIMITER = ",";

    protected final ResponseListener qrHandler;
    protected ResponseListener.ParsedResponse response;

    public MccQrCodeParser(ResponseListener qrHandler) {
        this.qrHandler = qrHandler;
    }

    /**
     * Parse specified myCity QRCodeOffer intent. Create parsed objects based on the parsing
     * result and returns them to the listener passed as a parameter.
     *
     * @param context android context
     * @param uri     QRCode intent uri
     */
    public void parse(Context context, String uri) {
        parse(context, uri, false);
    }


    /**
     * Parse specified myCity QRCodeOffer intent. Create parsed objects based on the parsing
     * result and returns them to the listener passed as a parameter.
     *
     * @param context     android context
     * @param uri         QRCode url
     * @param handleOther if set to false, non-local visits will be ignored, if set to true they'll be imported if possible
     */
    public void parse(Context context, String uri, boolean handleOther) {
        // True enables remote import for every EParam. False passes an empty set, so unknown ids
        // are only reported as unmatched.
        parse(context, uri, handleOther ? new HashSet<>(Arrays.asList(EParam.values())) : Collections.<EParam>emptySet());
    }

    /**
     * Parse specified myCity QRCodeOffer intent. Create parsed objects based on the parsing
     * result and returns them to the listener passed as a parameter.
     *
     * @param context       android context
     * @param uri           QRCode url
     * @param enabledParams enable specific PoiItem/VisitItem categories to be imported
     */
    public void parse(@NonNull Context context, @NonNull String uri, Set<EParam> enabledParams) {
        URL url;

        try {
            // If the uri is not valid, exit early
            url = new URL(uri);
        } catch (MalformedURLException e) {
            qrHandler.onError(e);
            return;
        }

        // The host must match exactly, including case. Any other URL returns here without calling
        // the listener at all.
        if (!url.getHost().equals(MYCITY_QR_CODE_URL)) {
            // Exit early if this is an invalid MyCity QRCodeOffer URL
            Log.d(TAG, "Not a MyCity QRCode URL");
            return;
        }

        try {
            // Parse MyCity QRCodeOffer URL query string to a key/value map
            Map<String, String> query = splitQuery(url);

            if (!query.containsKey(ACTION_KEY)) {
                qrHandler.onError(new IllegalArgumentException(INVALID_QRCODE_URL_MSG));
                return;
            }

            String rawAction = query.get(ACTION_KEY);
            // getAction throws IllegalArgumentException for an unknown action name. Any
            // IllegalArgumentException escaping the parse methods is caught here too and reported
            // as an invalid action.
            try {
                switch (EAction.getAction(rawAction)) {
                    case FAVORITES:
                        parseFavorites(context, query, enabledParams);
                        break;
                    case POI:
                        parsePoi(query);
                        break;
                    case VISIT:
                        parseVisit(query);
                        break;
                    default: // Do nothing for unknown command
                }
            } catch (IllegalArgumentException e) {
                String msg = INVALID_ACTION_MSG + rawAction;
                qrHandler.onError(new IllegalArgumentException(msg, e));
                MyCityLog.e(TAG + "#parse", e, msg);
                return;
            }

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // IllegalArgumentException: a malformed escape in the query, such as "%zz".
            qrHandler.onError(e);
            return;
        }
    }

    protected void parseFavorites(Context context, Map<String, String> query, Set<EParam> enabledParams) {
        // Map and Set initialization for param POI
        Set<PoiItem> mappedPoiItems = new HashSet<>();
        Set<Integer> unmappedPois = new HashSet<>();

        // Number of supported keys found in the query
        int do_something = 0;

        // POI param checking
        if (query.containsKey(PARAM_KEY_POI)) {
            // A key that is present but empty still counts. So "pois=" yields a response with
            // empty sets rather than an error.
            do_something++;

            String prm_query = query.get(PARAM_KEY_POI);
            // String.split drops trailing empty entries. Remaining empty or non-numeric entries,
            // as in "1,,x", are logged and skipped. Duplicate ids collapse into one set entry.
            String[] prm_params = prm_query.split(MYCITY_QUERY_DELIMITER);
            // For each param of "pois=paramOne,paramTwo,...,paramEn"
            for (String prm_item : prm_params) {
                try {
                    int param = Integer.valueOf(prm_item);
                    PoiItem poi = PoiItemManager.getInstance().get(param);
                    if (poi != null) {
                        mappedPoiItems.add(poi);
                    } else {
                        unmappedPois.add(param);
                    }
                } catch (NumberFormatException e) {
                    // Log invalid param of query key
                    String errMsg = "'" + prm_item + "' is not a valid POI id";
                    MyCityLog.e(TAG + "#parseFavorites", errMsg);
                }
            }
        }

        // Set initialization for param Visit
        Set<VisitItem> mappedVisitItems = new HashSet<>();
        Set<Integer> unmappedVisits = new HashSet<>();

        // Visit param checking
        if (query.containsKey(PARAM_KEY_VISIT)) {
            do_something++;
            String prm_query = query.get(PARAM_KEY_VISIT);
            String[] prm_params = prm_query.split(MYCITY_QUERY_DELIMITER);
            // For each param of &visits=paramOne,paramTwo,...,paramEn
            for (String prm_item : prm_params) {
                try {
                    int param = Integer.valueOf(prm_item);
                    VisitItem visit = VisitItemManager.getInstance().get(param);
                    if (visit != null) {
                        mappedVisitItems.add(visit);
                    } else {
                        unmappedVisits.add(param);
                    }
                } catch (NumberFormatException e) {
                    // Log invalid param of query key
                    String errMsg = "'" + prm_item + "' is not a valid Visit id";
                    MyCityLog.e(TAG + "#parseFavorites", errMsg);
                }
            }
        }

        // FAVORITES action builder
        if (do_something > 0) {
            response = new ResponseListener.ParsedResponse(EAction.FAVORITES, enabledParams);

            // POI param builder
            if (!unmappedPois.isEmpty() && enabledParams.contains(EParam.POI)) {
                // The target is raised before the request is made. A callback arriving during
                // addPoisFromOtherChannel therefore cannot complete the response before the local
                // results are added.
                response.addAwaitedOtherChannel(EParam.POI);
                DataManager.getInstance().addPoisFromOtherChannel(context, unmappedPois, MccQrCodeParser.this);
            }
            response.addMatched(EParam.POI, mappedPoiItems);
            response.addUnmatched(EParam.POI, unmappedPois);

            // Visit param builderParts
            if (!unmappedVisits.isEmpty() && enabledParams.contains(EParam.VISIT)) {
                response.addAwaitedOtherChannel(EParam.VISIT);
                DataManager.getInstance().getVisitsFromOtherChannel(context, unmappedVisits, MccQrCodeParser.this);
            }
            response.addMatched(EParam.VISIT, mappedVisitItems);
            response.addUnmatched(EParam.VISIT, unmappedVisits);

            // With no remote channel awaited, completed already equals target here (4 of 4), so
            // the listener fires now. Otherwise the last import callback fires it.
            sendCompletedResponse();
        } else {
            // Log when children PoiItem and VisitItem params are missing
            String msg = "Missing 'pois' or 'visits' key in query string";
            MyCityLog.e(TAG + "#parseFavorites", msg);
            qrHandler.onError(new UnsupportedOperationException(msg));
        }
    }

    protected void parsePoi(Map<String, String> query) {
        try {
            // A missing id gives Integer.valueOf(null), which throws NumberFormatException and is
            // reported through onError.
            int id = Integer.valueOf(query.get(PARAM_KEY_ID));
            PoiItem poi= PoiItemManager.getInstance().get(id);
            // get returns null for an unknown id, as the check in parseFavorites shows. That null
            // is passed to the listener unchanged.
            qrHandler.onParsedPoi(poi);
        } catch (NumberFormatException e) {
            String errMsg = "'" + query.get(PARAM_KEY_ID) + "' is not a valid POI id";
            Log.e(TAG, errMsg, e);
            qrHandler.onError(e);
        }
    }

    protected void parseVisit(Map<String, String> query) {
        try {
            int id = Integer.valueOf(query.get(PARAM_KEY_ID));
            // As in parsePoi, an unknown id reaches the listener as null.
            VisitItem visit = VisitItemManager.getInstance().get(id);
            qrHandler.onParsedVisit(visit);
        } catch (NumberFormatException e) {
            String errMsg = "'" + query.get(PARAM_KEY_ID) + "' is not a valid visit id";
            Log.e(TAG, errMsg, e);
            qrHandler.onError(e);
        }
    }

    /**
     * Parse QRCode url query to a key/value based map
     *
     * @param url QRCode url to parse
     * @return Map of key/value
     * @throws UnsupportedEncodingException
     */
    private Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        // A URL without query string yields no pairs
        if (query == null) {
            return query_pairs;
        }
        // Each pair splits on its first '=', so a value may contain further '=' characters; a pair
        // without '=', such as the empty one of a leading or doubled '&', is a key with an empty
        // value. A repeated key keeps its last value. Keys and values are decoded as UTF-8, so
        // "%2C" becomes "," and then acts as a list delimiter in favorites.
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.contains("=") ? pair.indexOf("=") : pair.length();
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(Math.min(idx + 1, pair.length())), "UTF-8"));
        }
        return query_pairs;
    }

    public interface ResponseListener {
        void onParsedPoi(PoiItem poi);
        void onParsedVisit(VisitItem visit);
        void onParsedFavorites(final ParsedResponse response);

        void onError(Exception exception);

        /**
         * Result of a favorites request. For each param, slot LOCAL holds the found items and the
         * unknown ids. Slot REMOTE holds the imported items and the failed ids. The response is
         * complete once every expected add call has happened.
         */
        class ParsedResponse {

            private static final int LOCAL = 0;
            private static final int REMOTE = 1;

            final EAction request;
            final HashMap<EParam, SparseArray<Pair<Set<AbstractTouristicObjectItem>, Set<Integer>>>> results;
            final Set<EParam> enabledOtherChannels;

            /**
             * Every add call increments completed by one. target is the total number of add calls
             * expected.
             */
            private int target, completed;

            ParsedResponse(EAction request, Set<EParam> enabledOtherChannels) {
                this.request = request;
                results = new HashMap<>();

                int target = 0;
                for (EParam reqParam : this.request.params) {
                    SparseArray<Pair<Set<AbstractTouristicObjectItem>, Set<Integer>>> temp = new SparseArray<>();
                    temp.put(LOCAL, initPair());
                    target++;
                    // For enabled params the remote slot exists from the start, so getImported and
                    // getImportFailed return empty sets when nothing was imported. Call those
                    // getters only for params in enabledOtherChannels.
                    if (enabledOtherChannels.contains(reqParam)) {
                        temp.put(REMOTE, initPair());
                    }
                    results.put(reqParam, temp);
                }

                this.enabledOtherChannels = enabledOtherChannels;
                // Each param expects two local calls, addMatched and addUnmatched. FAVORITES has
                // POI and VISIT, so target starts at 4.
                this.target = target * 2;
            }

            /**
             * Replaces the remote slot with empty sets and expects the two calls that each import
             * callback makes. With both channels awaited, target becomes 8.
             */
            void addAwaitedOtherChannel(EParam key) {
                results.get(key).put(REMOTE, initPair());
                target += 2;
            }

            private <T extends AbstractTouristicObjectItem> Pair<Set<T>, Set<Integer>> initPair() {
                Set<T> poiItems = new HashSet<>();
                Set<Integer> identifiedPoi = new HashSet<>();
                return new Pair<Set<T>, Set<Integer>>(poiItems, identifiedPoi);
            }

            void addMatched(EParam key, Set<? extends AbstractTouristicObjectItem> items) {
                results.get(key).get(LOCAL).first.addAll(items);
                completed++;
            }

            void addUnmatched(EParam key, Set<Integer> items) {
                results.get(key).get(LOCAL).second.addAll(items);
                completed++;
            }

            <T extends AbstractTouristicObjectItem> void addImported(EParam key, Set<T> items) {
                // Remote results are accepted only for channels enabled at construction.
                if (!enabledOtherChannels.contains(key)) {
                    throw new IllegalArgumentException();
                }
                results.get(key).get(REMOTE).first.addAll(items);
                completed++;
            }

            void addImportFailed(EParam key, Set<Integer> items) {
                if (!enabledOtherChannels.contains(key)) {
                    throw new IllegalArgumentException();
                }
                results.get(key).get(REMOTE).second.addAll(items);
                completed++;
            }

            /**
             * The key must be one of the request's params. A FAVORITES response has no ID_POI or
             * ID_VISIT entry.
             */
            public Set<? extends AbstractTouristicObjectItem> getMatched(EParam key) {
                return results.get(key).get(LOCAL).first;
            }

            public Set<Integer> getUnmatched(EParam key) {
                return results.get(key).get(LOCAL).second;
            }

            public Set<? extends AbstractTouristicObjectItem> getImported(EParam key) {
                return results.get(key).get(REMOTE).first;
            }

            public Set<Integer> getImportFailed(EParam key) {
                return results.get(key).get(REMOTE).second;
            }

            boolean isComplete() {
                return completed == target;
            }
        }
    }

    @Override
    public void onPoiImportSuccess(Set<PoiItem> poiItems) {
        // The success and failure callbacks both make exactly two calls. This matches the +2 added
        // by addAwaitedOtherChannel.
        response.addImported(EParam.POI, poiItems);
        response.addImportFailed(EParam.POI, new HashSet<>());
        sendCompletedResponse();
    }

    @Override
    public void onPoiImportFailure(Set<Integer> failedImport) {
        response.addImported(EParam.POI, new HashSet<>());
        response.addImportFailed(EParam.POI, failedImport);
        sendCompletedResponse();
    }

    @Override
    public void onVisitImportSuccess(Set<VisitItem> visitItems) {
        response.addImported(EParam.VISIT, visitItems);
        response.addImportFailed(EParam.VISIT, new HashSet<>());
        sendCompletedResponse();
    }

    @Override
    public void onVisitImportFailure(Set<Integer> failedImport) {
        response.addImported(EParam.VISIT, new HashSet<>());
        response.addImportFailed(EParam.VISIT, failedImport);
        sendCompletedResponse();
    }

    private void sendCompletedResponse() {
        if (response.isComplete()) {
            qrHandler.onParsedFavorites(response);
        }
    }

    public enum EAction {
        FAVORITES("favorites", Collections.unmodifiableList(new ArrayList<>(Arrays.asList(EParam.POI, EParam.VISIT)))),
        POI("poi", Collections.singletonList(EParam.ID_POI)),
        VISIT("visit", Collections.singletonList(EParam.ID_VISIT));

        private final String request;
        private final List<EParam> params;

        EAction(String request, List<EParam> params) {
            this.request = request;
            this.params = params;
        }

        /**
         * Matching ignores case, so "FAVORITES" and "favorites" both work. If nothing matches,
         * including a null name, IllegalArgumentException is thrown.
         */
        static EAction getAction(String request) {
            EAction[] actions = values();
            for (EAction action : actions) {
                if (action.request.equalsIgnoreCase(request)) {
                    return action;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public enum EParam {
        POI(PARAM_KEY_POI, PoiItem.class),
        VISIT(PARAM_KEY_VISIT, VisitItem.class),
        /**
         * ID_POI and ID_VISIT share the "id" key. The action decides which one is meant.
         */
        ID_POI(PARAM_KEY_ID, PoiItem.class),
        ID_VISIT(PARAM_KEY_ID, VisitItem.class);

        final String key;
        final Class type;

        EParam(String key, Class type) {
            this.key = key;
            this.type = type;
        }
    }
}
