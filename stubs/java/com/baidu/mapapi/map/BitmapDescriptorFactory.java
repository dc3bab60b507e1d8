/* Stand-in for the Baidu map SDK (not served; native code and a renderer): only the members the app calls. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
