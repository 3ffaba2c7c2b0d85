package com.esri.arcgis.android;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f08008e;
    }
    public static final class string {
        /**
         * app_name is the name of this app
         */
        public static final int app_name=0x7f0600cd;
    }
}
