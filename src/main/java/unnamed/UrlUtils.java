package unnamed;

import java.net.IDN;

/** Address rules for the address field and the home-page setting. */
public final class UrlUtils {
    private static final String INTERNAL_SCHEME = "webeditor://";

    private UrlUtils() {
    }

    /** True when the text holds characters outside ASCII, as an international domain does. */
    public static boolean isIdn(String url) {
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) > 127) {
                return true;
            }
        }
        return false;
    }

    /** The same address with its host in ASCII (punycode); scheme and path stay as they are. */
    public static String toAscii(String url) {
        int schemeEnd = url.indexOf("://");
        int hostStart = schemeEnd < 0 ? 0 : schemeEnd + 3;
        int hostEnd = hostStart;
        // The host ends at the first '/', '?', '#' or ':', so ports, paths and queries are kept as
        // typed. Without "://" the host starts at index 0.
        while (hostEnd < url.length() && "/?#:".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        return url.substring(0, hostStart) + IDN.toASCII(url.substring(hostStart, hostEnd), IDN.ALLOW_UNASSIGNED)
                + url.substring(hostEnd);
    }

    /** An app page such as webeditor://home. */
    public static boolean isInternal(String url) {
        return url.startsWith(INTERNAL_SCHEME);
    }

    public static String toInternal(String url) {
        String page = url.substring(INTERNAL_SCHEME.length());
        return "https://webeditor.example/" + (page.isEmpty() ? "home" : page) + "/index.html";
    }
}
