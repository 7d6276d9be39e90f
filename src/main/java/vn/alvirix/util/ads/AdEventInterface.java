package vn.alvirix.util.ads;

public interface AdEventInterface
{
    public enum ErrorCode
    {
        NETWORK_ERROR, 
        TIME_OUT,
        NO_ADS
    }

    public void onAdViewLoaded();

    public void onAdViewClose();

    public void onLoadAdError(ErrorCode error);
}
