/*
 * Holds an IPv4 address as four raw bytes and formats it as dotted text.
 */
package com.lib.sdk.struct;

/**
 * IPv4 地址, four bytes in network order.
 */
public class CONFIG_IPAddress {
    public byte[] st_0_ip = new byte[4];

    /**
     * @return the address as "a.b.c.d"
     */
    public String getIp() {
        // Masks each byte with 0xFF so it prints unsigned: byte -64 prints as 192.
        return String.format("%d.%d.%d.%d", st_0_ip[0] & 0xFF, st_0_ip[1] & 0xFF,
                st_0_ip[2] & 0xFF, st_0_ip[3] & 0xFF);
    }
}
