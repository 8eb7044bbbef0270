/*
 * Stand-in for the AMap search SDK's forward geocoding result; the stand-in geocoder never gives one.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
