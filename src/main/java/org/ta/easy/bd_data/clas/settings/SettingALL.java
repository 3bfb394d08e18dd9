/*
 * Room entity for the server settings. @Embedded flattens response and its service into this
 * table, so showCars is a plain column of SettingALL next to id.
 */
package org.ta.easy.bd_data.clas.settings;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The settings that the server gave, one row; its nested parts are columns of the same table.
 */
@Entity
public class SettingALL {
    @PrimaryKey
    public int id;
    @Embedded
    public Response response;

    public Response getResponse() {return response;}

    public static class Response {
        @Embedded
        public Service service;

        public Service getService() {return service;}
    }

    public static class Service {
        public boolean showCars;

        public boolean getShowCars() {return showCars;}
    }
}
