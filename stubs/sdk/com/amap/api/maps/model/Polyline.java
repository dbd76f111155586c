// Stand-in for the AMap SDK's Polyline: the handle AMap.addPolyline returns for a line it draws.
package com.amap.api.maps.model;

/**
 * Has no members, unlike AMap's Polyline, which can remove or change the line it draws.
 */
public final class Polyline {
}
