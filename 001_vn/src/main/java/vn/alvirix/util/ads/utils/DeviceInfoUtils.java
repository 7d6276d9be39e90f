package vn.alvirix.util.ads.utils;

public class DeviceInfoUtils {
}
