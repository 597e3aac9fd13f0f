package SolbeRix;

import java.nio.charset.StandardCharsets;

/**
 * Platform facts and the text encoding used for bytes (UTF-8 both ways).
 **/
public class PlatformUtil
{
    /** Every feature is available on a desktop JVM; Android has none of them. */
    public static boolean isSupported(PlatformFeatures feature)
    {
        return !"Dalvik".equals(System.getProperty("java.vm.name"));
    }

    public static byte[] getBytes(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
