/*
 * Holds the open-cities reply as a list of DataBean entries, each carrying only the area name as
 * text.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/openCity: the cities the service runs in.
 */
public class OpenCityBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String areaname;

        public String getAreaname() {
            return areaname;
        }
    }
}
