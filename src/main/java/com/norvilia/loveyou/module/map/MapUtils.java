/*
 * Map helpers: one builds an AMap static map image URL for a point; the other opens a Location in
 * an installed AMap or Baidu Maps app. openMapApp tries the AMap app first and then Baidu Maps,
 * and starts the first one whose intent can be resolved.
 */
package com.norvilia.loveyou.module.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalriria.config.AppResources;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.utils.IntentUtils;
import com.norvilia.loveyou.utils.PackageUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MapUtils {


    /**
     * Puts the same point in as both the center and a custom marker at zoom 17, with a 600×600
     * image.
     */
    public static String buildStaticMapUrl(double lat, double lng) {
        // Longitude comes first, as the API expects. Locale.US keeps '.' as the decimal separator.
        // The pattern always gives six decimals and no leading zero below 1, so lng 121.5 gives
        // "121.500000" and 0.5 gives ".500000".
        String latLngStr = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lng) + ","
                + new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(lat);
        String url = "http://restapi.amap.com/v3/staticmap?key=YOUR_AMAP_KEY&location=" +
                latLngStr +
                "&size=600*600&markers=-1,http://cache.amap.com/lbs/static/cuntom_marker1.png,0:"
                + latLngStr + "&zoom=17";
        Logger.logDebugTagged("MapUtils", url);
        return url;
    }


    /**
     * A missing location or point shows a toast and returns without trying any app.
     */
    public static void openMapApp(Context context, Location location) {
        if (location == null || location.getLatLng() == null) {
            ToastUtils.showToast("找不到地址");
            return;
        }

        String appName = AppResources.getString(R.string.app_name);

        // A Baidu intent URI with the address as both title and content, marked as gcj02
        // coordinates. A null address becomes empty, and each text value is URI-encoded.
        String baiduStr = "intent://map/marker?location=" + location.getLatLng().latitude + "," + location.getLatLng().longitude +
                "&title=" + Uri.encode(StringUtils.nullToEmpty(location.getAddress())) + "&content=" +
                Uri.encode(StringUtils.nullToEmpty(location.getAddress()))
                + "&coord_type=gcj02&src=" + Uri.encode(appName) + "#Intent;scheme=bdapp;end";

        // An AMap app URI with the address as the place name and raw lat/lon; dev=0 is passed as
        // is.
        String amapStr = "androidamap://viewMap?sourceApplication=" +
                Uri.encode(appName) + "&poiname="
                + Uri.encode(StringUtils.nullToEmpty(location.getAddress())) + "&lat=" + location.getLatLng().latitude +
                "&lon=" + location.getLatLng().longitude + "&dev=0";
        // Counts installed map apps, so the final toast appears only when neither is installed. If
        // one is installed but its intent does not resolve, nothing is shown.
        int matchCount = 0;
        // The package is pinned on the intent so only that app can handle it, and it is checked
        // for a matching activity before starting, to avoid an ActivityNotFoundException.
        if (PackageUtils.isPackageInstalled(context, "com.autonavi.minimap")) {
            matchCount++;
            try {
                Intent intent = Intent.parseUri(amapStr,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent != null) {
                    intent.setPackage("com.autonavi.minimap");
                    if (IntentUtils.canResolve(intent, context.getPackageManager())) {
                        context.startActivity(intent);
                        return;
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // Reached only when AMap is absent or its intent could not be parsed or resolved.
        if (PackageUtils.isPackageInstalled(context, "com.baidu.BaiduMap")) {
            matchCount++;
            try {
                Intent intent = Intent.parseUri(baiduStr,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent != null) {
                    intent.setPackage("com.baidu.BaiduMap");
                    if (IntentUtils.canResolve(intent, context.getPackageManager())) {
                        context.startActivity(intent);
                        return;
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (matchCount == 0) {
            ToastUtils.showToast("未检测到百度地图、高德地图");
        }
    }
}
