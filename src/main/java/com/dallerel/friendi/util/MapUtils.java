/*
 * Map helpers. One wraps asynchronous GoogleMap loading in an Observable. The other fetches a KML
 * store file through the app API and turns it into two marker lists, red-pinned and blue-pinned,
 * chosen by each Placemark's style URL.
 */
package com.dallerel.friendi.util;

import android.util.Pair;

import com.dallerel.friendi.R;
import com.dallerel.friendi.network.NetworkManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import rx.Observable;
import rx.Subscriber;

public class MapUtils {

    /**
     * Emits the map when getMapAsync delivers it on the main thread; onCompleted is never called,
     * so the stream stays open after that one item.
     */
    public static Observable<GoogleMap> getGoogleMapObservable(MapView mapView) {
        return Observable.create((Subscriber<? super GoogleMap> subscriber) -> mapView.getMapAsync(subscriber::onNext));
    }

    /**
     * Blocks on the KML request. Jsoup's XML parser is used so that KML tags are kept as written
     * instead of being fitted into HTML. Returns red markers first and blue second, or null if an
     * IOException is thrown.
     */
    public static Pair<List<MarkerOptions>, List<MarkerOptions>> getStoresMarkers(String kmlFile) {
        try {
            Document doc = Jsoup.parse(NetworkManager.instance.api.getKmlFile(kmlFile)
                    .execute().body().string(), "", Parser.xmlParser());
            return Pair.create(getStores(doc, "#redColorIcon", BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red)),
                    getStores(doc, "#blueColorIcon", BitmapDescriptorFactory.fromResource(R.drawable.map_pin_blue)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static List<MarkerOptions> getStores(Document doc, String iconStyle, BitmapDescriptor bitmapDescriptor) {
        List<MarkerOptions> store = new ArrayList<>();
        // Selects Placemarks whose styleUrl text contains iconStyle, e.g. "#redColorIcon".
        for (Element element : doc.select("Placemark:has(styleurl:containsOwn(" + iconStyle + "))")) {
            // text() joins the text of all matching descendants, so a missing tag gives an empty
            // title or snippet.
            String name = element.getElementsByTag("name").text();
            String description = element.getElementsByTag("description").text();
            // KML coordinates are "longitude,latitude[,altitude]"
            String[] latLng = element.getElementsByTag("coordinates").text().split(",");
            // For "58.4,23.6,0" this gives latitude 23.6 and longitude 58.4. Each Placemark needs
            // at least two comma-separated values.
            double latitude = Double.parseDouble(latLng[1]);
            double longitude = Double.parseDouble(latLng[0]);
            store.add(new MarkerOptions().title(name).snippet(description).position(new LatLng(latitude, longitude)).icon(bitmapDescriptor));
        }
        return store;
    }

}
