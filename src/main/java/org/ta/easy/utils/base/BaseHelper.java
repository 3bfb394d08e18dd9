/*
 * Builds a TaxiService for a company id from two provider queries: first the company row for its
 * map type, then the services row with the same id for protocol and address. The caller decides
 * whether to copy the result into the shared TaxiService.
 */
package org.ta.easy.utils.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import org.ta.easy.instances.TaxiService;

/**
 * Reads the app's own data through its content provider.
 */
public class BaseHelper {
    private final Context mContext;

    public BaseHelper(Context context) {mContext = context;}

    /**
     * The company with this _id and its server, or an empty TaxiService when there is no such
     * company.
     */
    public TaxiService getCompanies(int id) {
        final ContentResolver resolver = mContext.getContentResolver();
        final String map;
        try (Cursor company = resolver.query(ContentUris.withAppendedId(CompanyTable.CONTENT_URI, id),
                new String[]{CompanyTable.Columns.MAP}, null, null, null)) {
            // try-with-resources accepts a null cursor; a null cursor and an empty result both
            // give an unloaded TaxiService.
            if (company == null || !company.moveToFirst()) return new TaxiService();
            map = company.getString(0);
        }
        try (Cursor server = resolver.query(ServicesTable.CONTENT_URI,
                new String[]{ServicesTable.Columns.PROTOCOL, ServicesTable.Columns.IP},
                ServicesTable.Columns.ID + "=?", new String[]{String.valueOf(id)}, null)) {
            // A company with no services row still counts as loaded, with a null protocol and
            // address.
            if (server == null || !server.moveToFirst()) return new TaxiService(map, null, null);
            // Column indices follow the projection: 0 is the protocol and 1 is the address.
            return new TaxiService(map, server.getString(0), server.getString(1));
        }
    }
}
