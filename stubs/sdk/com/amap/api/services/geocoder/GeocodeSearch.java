// Stand-in for the AMap search SDK's GeocodeSearch: only the type is named (an unused field), so it has no members.
package com.amap.api.services.geocoder;

public class GeocodeSearch {
}
