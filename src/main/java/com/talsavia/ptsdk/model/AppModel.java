/*
 * Builds request URLs for the server by joining fixed paths to HOST and adding, per endpoint, the
 * static token, the device serial and model, or a package-and-version segment. The static token,
 * serial and model must be set before the getters run, or string concatenation puts the text
 * "null" in their place. getPackageNameV derives the archive password that CheckResource uses.
 */
package com.talsavia.ptsdk.model;

/**
 * 封装下载链接
 *
 */
public class AppModel {
    //--------------------- Index
    public static final String HOST = "https://front.server.example/";
    public static final String INDEX = "asset/index/";

    //---------------- Active ----------
    public static final String TOKEN = "active/";
    public static String model;
    public static String serial;
    public static String token;
    //----------------------------

    public static final String MAPPING = "asset/mapping/";
    public static final String TITLE = "asset/titles/";
    public static final String THUMBS = "asset/thumbs/";
    public static final String LAYOUTING = "resource/layouting/";
    public static final String ITEM = "resource/item/";
    private static AppModel instance;

    public static AppModel current() {
        return (instance != null) ? instance : (instance = new AppModel());
    }


    /**
     * Uses "?" when the url ends with '/' and "&" otherwise; for INDEX this gives
     * "asset/index/?_token=" followed by the token. An empty url makes charAt throw.
     */
    public static String toKenUrl(String url) {
        return (url.charAt(url.length() - 1) == '/')
                ? url + "?_token=" + token
                : url + "&_token=" + token;
    }

    public static String toSerial(String url) {
        return url + "?serial=" + serial + "&model=" + model;
    }



    public static String getIndex() {
        return HOST + toKenUrl(INDEX);

    }

    public static String getToken() {
        return HOST + toSerial(TOKEN);
    }

    public static String getMapping() {
        return HOST + toKenUrl(MAPPING);
    }

    public static String getTitle() {
        return HOST + toKenUrl(TITLE);
    }

    public static String getThumbs() {
        return HOST + toKenUrl(THUMBS);
    }

    public static String getLayouting(String mPackage, String vary, String sign) {
        return HOST + LAYOUTING + mPackage + "!" + vary + "/" + "?sign=" + sign;
    }

    public static String getLayouting(String mPackage, String vary) {
        return HOST + LAYOUTING + mPackage + "!" + vary + "/";
    }

    /**
     * 加密的用户包名与版本号
     * @param mPackage 用户包名
     * @param vary 用户版本号
     * @param count 字符串旋转位置
     * @return 字符串
     */
    public static String getPackageNameV(String mPackage, String vary, int count) {
        String temp = mPackage + "!" + vary;
        int start;
        // Brings count into range: for "com.a!1" (length 7) and count 9, start is 2, so the result
        // is "m.a!1co". A count equal to the length returns the text unchanged, and a negative
        // count makes substring throw.
        if (count > temp.length()) {
            int mDouble = (count / temp.length());
            start = count - (temp.length() * mDouble);
        } else {
            start = count;
        }

        String subOne = temp.substring(0, start);
        String subTwo = temp.substring(start);
        return subTwo + subOne;
    }
}
