// Stand-in for the Baidu location SDK (package com.baidu.location), which cannot be had here: the
// options the app sets on its LocationClient. The stand-in client reports Android's own last known
// location whatever they say, so the setters keep nothing.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }
}
