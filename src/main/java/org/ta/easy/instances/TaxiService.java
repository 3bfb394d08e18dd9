/*
 * Process-wide holder of the current company, reached through getInstance. Other instances only
 * carry loaded data, which changeTaxi copies into the shared one. Company data (map type,
 * protocol, address) and the client's choices (point, order) change separately.
 */
package org.ta.easy.instances;

import com.google.android.gms.maps.model.LatLng;

/**
 * The current taxi company: its settings and its server, with the point and the order that the
 * client has chosen.
 */
public class TaxiService {
    public enum MapType {GOOGLE, YANDEX}

    private static final TaxiService instance = new TaxiService();

    private final Settings settings = new Settings();
    /**
     * Stays true until a company is loaded through the three-argument constructor or copied in.
     */
    private boolean empty = true;
    private String protocol;
    private String ip;
    private LatLng latLng;
    /**
     * Holds -1 until an order index is set; the setter accepts any int without checks.
     */
    private int selectOrder = -1;

    public static TaxiService getInstance() {return instance;}

    /**
     * A company that is not loaded.
     */
    public TaxiService() {}

    /**
     * A loaded company with its map type name and its server's protocol and address.
     */
    public TaxiService(String map, String protocol, String ip) {
        empty = false;
        // Only the exact text YANDEX chooses Yandex; null, "yandex" or any other value gives
        // GOOGLE.
        settings.mapType = MapType.YANDEX.name().equals(map) ? MapType.YANDEX : MapType.GOOGLE;
        this.protocol = protocol;
        this.ip = ip;
    }

    public boolean isEmpty() {return empty;}

    /**
     * Takes the other's company data; the chosen point and order stay.
     */
    public void changeTaxi(TaxiService taxiService) {
        empty = taxiService.empty;
        // The map type is copied into this object's own Settings, so a Settings obtained earlier
        // from getSettings stays current.
        settings.mapType = taxiService.settings.mapType;
        protocol = taxiService.protocol;
        ip = taxiService.ip;
    }

    public Settings getSettings() {return settings;}

    public String getProtocol() {return protocol;}

    public String getIp() {return ip;}

    public LatLng getLatLng() {return latLng;}

    public void setLatLng(LatLng latLng) {this.latLng = latLng;}

    public int getSelectOrder() {return selectOrder;}

    public void setSelectOrder(int selectOrder) {this.selectOrder = selectOrder;}

    public static class Settings {
        private MapType mapType = MapType.GOOGLE;

        public MapType getMapType() {return mapType;}
    }
}
