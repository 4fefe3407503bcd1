package api.request;

/**
 * The one setting that points the app's backend at another machine: the system property
 * "backend.host", as "host:port" for HTTP, optionally followed by ",codePort=port" pairs for the
 * socket ports that the code names. Unset, every host, address and port stays the code's own.
 */
public final class BackendSetting {

    public static final String PROPERTY = "backend.host";

    private BackendSetting() {
    }

    private static String value() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** An HTTP address of the code's: its scheme, host and port become "http://host:port" of the setting. */
    public static String url(String url) {
        String value = value();
        if (value == null || url == null) {
            return url;
        }
        String target = "http://" + value.split(",")[0];
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return target + url.substring(end);
    }

    /** A host name or fixed IP address of the code's, for a socket: the setting's host. */
    public static String host(String host) {
        String value = value();
        return value == null ? host : value.split(",")[0].split(":")[0];
    }

    /** A socket port of the code's: the port the setting gives for it, else the same. */
    public static int port(int port) {
        String value = value();
        if (value != null) {
            for (String pair : value.split(",")) {
                String[] parts = pair.split("=");
                if (parts.length == 2 && parts[0].trim().equals(String.valueOf(port))) {
                    return Integer.parseInt(parts[1].trim());
                }
            }
        }
        return port;
    }
}
