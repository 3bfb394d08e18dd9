/*
 * Public fields with no checks; OrderDB's converter writes them to JSON and reads them back.
 */
package org.ta.easy.activity.autocompleate.old;

/**
 * One address of an order. Its coordinates are null where the address has none.
 */
public class AddressPush {
    public String address;
    public Double latitude;
    public Double longitude;
}
