package com.evmerex.device.enums;

/**
 * The devices the program knows, by the product type that a BuildManifest's SupportedProductTypes
 * spells.
 */
public enum Hardware {
    IPHONE("iPhone1,1", false),
    IPHONE_3G("iPhone1,2", false),
    IPHONE_3GS("iPhone2,1", false),
    IPHONE_4("iPhone3,1", false),
    IPHONE_4_CDMA("iPhone3,3", false),
    IPOD_TOUCH("iPod1,1", false),
    IPOD_TOUCH_2G("iPod2,1", false),
    IPOD_TOUCH_3G("iPod3,1", false),
    IPOD_TOUCH_4G("iPod4,1", false),
    IPAD("iPad1,1", false),
    APPLE_TV_2G("AppleTV2,1", false);

    private final String productType;
    /**
     * No constant sets this flag, so isDevelopmentDevice is false for every listed device.
     */
    private final boolean developmentDevice;

    Hardware(String productType, boolean developmentDevice) {
        this.productType = productType;
        this.developmentDevice = developmentDevice;
    }

    /** The constant for a product type, or null when the type isn't known. */
    public static Hardware getDeviceByProductType(String productType) {
        // A linear scan: the first constant whose type equals the argument wins. A null argument
        // matches none and gives null.
        for (Hardware hw : values())
            if (hw.productType.equals(productType))
                return hw;
        return null;
    }

    public boolean isDevelopmentDevice() {
        return developmentDevice;
    }
}
