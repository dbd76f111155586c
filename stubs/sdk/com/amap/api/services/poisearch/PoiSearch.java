// Stand-in for the AMap search SDK's PoiSearch: finds the places of places.json whose name or address holds
// the keyword, within the query's city (empty = all), and answers on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PoiSearch {
    private static PoiItem[] places;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public static class Query {
        private final String keyword;
        private final String city;

        /** The type (a POI category) is not used: places.json has none. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The filtering runs on the calling thread and only the answer is posted, unlike the SDK,
     * whose asynchronous search does its work off the caller's thread.
     */
    public void searchPOIAsyn() {
        if (places == null) {
            places = new Gson().fromJson(new InputStreamReader(PoiSearch.class.getResourceAsStream(
                    "/com/amap/api/services/places.json"), StandardCharsets.UTF_8), PoiItem[].class);
        }
        final ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem place : places) {
            if (place.getCityName().contains(query.city)
                    && (place.getTitle().contains(query.keyword) || place.getSnippet().contains(query.keyword))) {
                found.add(place);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(new PoiResult(found), 1000);
            }
        });
    }
}
