package SolbeRix;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Stand-in for the maker's licensing core, which can't be had. It only computes a node id from
 * this machine (its network hardware addresses and host name); it checks, makes and accepts no
 * licence key.
 */
public class LicenseCore
{
    public static String LIC_GETNODEID()
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && !ni.isLoopback()) md.update(mac);
            }
            md.update(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            byte[] hash = md.digest();
            for (int i = 0; i < 8; i++) sb.append(String.format("%02X", hash[i]));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
