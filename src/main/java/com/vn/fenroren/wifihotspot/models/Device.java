package com.vn.fenroren.wifihotspot.models;

/**
 * One entry of the ARP table: a client of the hotspot.
 */
public class Device {
    public String IP;
    public String HW;
    public String Flag;
    public String MAC;
    public String Mask;
    public String Device;
}
