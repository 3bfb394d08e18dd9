/*
 * Room entity for an order whose address list is stored in one text column. AddressConverter turns
 * the list into a JSON array on write and back into AddressPush objects on read. getLocation then
 * reads one entry of that list as a map point.
 */
package org.ta.easy.bd_data.clas.order;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.activity.autocompleate.old.AddressPush;

import java.util.ArrayList;
import java.util.List;

/**
 * An order of the client. Its addresses are kept in adress_j as a JSON array.
 */
@Entity
@TypeConverters(OrderDB.AddressConverter.class)
public class OrderDB {
    @PrimaryKey
    public int id;
    /**
     * Starts empty, so a new order never holds a null list.
     */
    public List<AddressPush> adress_j = new ArrayList<>();
    public String canceledReason;
    public String auction;

    public List<AddressPush> getAdress_j() {return adress_j;}

    /**
     * The point of address i, or null where that address has no coordinates.
     */
    @Nullable
    public LatLng getLocation(int i) {
        // An index outside the list throws IndexOutOfBoundsException.
        final AddressPush address = adress_j.get(i);
        // Both coordinates are needed; an entry with only a latitude also gives null.
        if (address.latitude == null || address.longitude == null) return null;
        return new LatLng(address.latitude, address.longitude);
    }

    public static class AddressConverter {
        @TypeConverter
        public static String fromAddresses(List<AddressPush> addresses) {
            final JSONArray array = new JSONArray();
            try {
                // JSONObject.put drops the key when the value is null, so an address with no
                // latitude is written without "lat" and read back as null through has("lat"). A
                // NaN or infinite coordinate makes put throw.
                for (AddressPush address : addresses)
                    array.put(new JSONObject().put("address", address.address)
                            .put("lat", address.latitude).put("lon", address.longitude));
            } catch (JSONException e) {
                // The checked JSONException is turned into an unchecked one, because the converter
                // methods declare no exceptions.
                throw new IllegalArgumentException(e);
            }
            return array.toString();
        }

        @TypeConverter
        public static List<AddressPush> toAddresses(String json) {
            final List<AddressPush> addresses = new ArrayList<>();
            // A null column gives an empty list, not null.
            if (json == null) return addresses;
            try {
                final JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.getJSONObject(i);
                    final AddressPush address = new AddressPush();
                    // A missing "address" key gives null. Example:
                    // [{"address":"Home","lat":1.5,"lon":2.5}] becomes one AddressPush holding
                    // Home, 1.5 and 2.5.
                    address.address = item.optString("address", null);
                    address.latitude = item.has("lat") ? item.getDouble("lat") : null;
                    address.longitude = item.has("lon") ? item.getDouble("lon") : null;
                    addresses.add(address);
                }
            } catch (JSONException e) {
                // Text that is not a JSON array of objects fails the whole read, not just one
                // entry.
                throw new IllegalArgumentException(e);
            }
            return addresses;
        }
    }
}
