// Stand-in for the AMap search SDK's AMapException: an error carrying its message.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
