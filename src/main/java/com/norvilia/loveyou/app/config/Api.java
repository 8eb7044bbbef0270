package com.norvilia.loveyou.app.config;

/**
 * The one setting that points the app at its server: every API call, the cloud-storage upload host,
 * file downloads and the web pages all hang off this base URL. It comes from the system property
 * "loveyou.server" (the replacement server on this machine's loopback by default) and can be set at run time.
 */
public class Api {

    private static String server = trim(System.getProperty("loveyou.server", "http://localhost:8421"));

    public static String server() {
        return server;
    }

    public static void setServer(String baseUrl) {
        server = trim(baseUrl);
    }

    /** Prefix for stored files: prefix + key gives the file's URL. */
    public static String qiNiu() {
        return ApiConfig.QiNiu_Header.toString();
    }

    /** host:port of the server, where uploads go. */
    public static String uploadHost() {
        String s = server.substring(server.indexOf("://") + 3);
        return s.contains("/") ? s.substring(0, s.indexOf('/')) : s;
    }

    public static boolean isHttps() {
        return server.startsWith("https");
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
