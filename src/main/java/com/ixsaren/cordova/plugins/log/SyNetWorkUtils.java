/*
 * Returns the first non-loopback IPv4 address across all network interfaces, in the order the
 * system lists them; on a device with several networks, that order decides which address is
 * returned.
 */
package com.ixsaren.cordova.plugins.log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SyNetWorkUtils {

    /**
     * 本机的IPv4地址（非回环），没有则为 null
     */
    public static String getPhoneIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are always skipped; a device with only IPv6 addresses gets
                    // null.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
