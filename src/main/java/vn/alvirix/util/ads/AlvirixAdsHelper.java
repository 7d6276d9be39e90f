package vn.alvirix.util.ads;

import android.content.Context;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.alvirix.util.LoadParam;
import vn.alvirix.util.Utils;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.httpclient.CustomHttpClient;
import vn.alvirix.util.network.DeviceInfoUtil;
import vn.alvirix.util.network.NetworkUtil;
import vn.alvirix.util.network.TelephonyUtil;

public class AlvirixAdsHelper
{
    protected static final String URL = "https://ads.example/index/widget-ad";
    protected static final String URL_FULL_SCREEN = "https://ads.example/index/widget-fullscreen";
    protected static final String URL_OFFLINE_ADS = "https://ads.example/index/widget-offline";
    protected static final String URL_COMMENT = "https://ads.example/index/widget-comment";

    public static final int[] SCREEN_WIDTH = { 240, 320, 480, 540, 600, 640, 720, 768, 800, 960, 1280 };

    protected static final int[] BANNER_WIDTH = { 240, 320, 480, 540, 600, 640, 720, 768, 800, 960, 1280 };

    protected static final int[] SMALL_BANNER_HEIGHT = { 38, 50, 75, 84, 94, 100, 113, 120, 125, 150, 200 };

    protected static final int[] LARGE_BANNER_WIDTH_PORTRAIT = { 240, 320, 480, 540, 600, 640, 720, 768, 800, 960, 1280 };

    protected static final int[] LARGE_BANNER_HEIGHT_PORTRAIT = { 180, 240, 360, 405, 450, 480, 540, 576, 600, 720, 960 };

    protected static final int[] LARGE_BANNER_WIDTH_LANDSCAPE = { 240, 320, 480, 540, 600, 640, 720, 768, 800, 960, 1280 };

    protected static final int[] LARGE_BANNER_HEIGHT_LANDSCAPE = { 180, 240, 360, 405, 450, 480, 540, 576, 600, 720, 960 };

    private static final String NO_NETWORK_PROVIDER = "no_net";

    private static final int DEVICE_TYPE = 1;

    private static final int NICK_TYPE_NAME = 1, NICK_TYPE_VIRTUAL_NAME = 2, NICK_TYPE_PHONE = 3, NICK_TYPE_EMAIL = 4;

    private static final String PAR_DEVICE_TYPE = "device_type", PAR_DEVICE_MODEL = "device_model",
            PAR_ANDROID_ID = "android_id", PAR_OS_VERSION = "os_version", PAR_QPLAY_NICK = "nick_qplay",
            PAR_NICK_TYPE = "nick_type", PAR_PRODUCT_ID = "product_id", PAR_WIDGET_SIZE = "widget_size",
            PAR_WIDGET_TYPE = "widget_type", PAR_SCREEN_SIZE = "screen_size",
            PAR_CHANNEL_ID = "channel_id", PAR_LOCATION = "location", PAR_SESSION_ID = "session_id",
            PAR_WIDGET_ID = "widget_code", PAR_SMS_CODE = "sms_code", PAR_SMS_CODE_LEVEL_2 = "sms_code_2",
            PAR_PARTNER_NAME = "partner_name", PAR_CATEGORY = "category", PAR_NETWORK_PROVIDER = "net",
            PAR_NETWORK_TYPE = "type_network", PAR_PACKAGE = "package", PAR_IMEI = "imei", PAR_MAC = "mac",
            PAR_USER_ACCOUNT = "user_account", PAR_MANUFACTURER = "manufacturer",
            PAR_DISTRIBUTOR_ID = "distributor_id", PAR_USER_AGENT = "user_agent",
            PAR_HASH = "hash", PAR_IP = "ip_client", PAR_LIB_VERSION = "version_lib";

    public static final String PAR_CLIENT_ID = "client_id";

    public static final String PAR_AMOBICODE = "amobicode";

    public static final String CLIENT_ID_DEFAULT = "no_client_id";

    protected static int mintScreenType = -1;

    private static int mintScreenWidth, mintScreenHeight;

    public static final void prepare(Context context)
    {
        if (mintScreenWidth <= 0)
        {
            WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                Point s = new Point();
                d.getSize(s);
                mintScreenWidth = s.x;
                mintScreenHeight = s.y;
            }
            else
            {
                mintScreenWidth = d.getWidth();
                mintScreenHeight = d.getHeight();
            }
            mintScreenType = 0;
            for (int i = SCREEN_WIDTH.length - 1; i >= 0; i--)
            {
                if (getLowerDimensionSize() >= SCREEN_WIDTH[i])
                {
                    mintScreenType = i;
                    break;
                }
            }
        }
    }

    public static int getLowerDimensionSize()
    {
        return Math.min(mintScreenWidth, mintScreenHeight);
    }

    public static int getHigherDimensionSize()
    {
        return Math.max(mintScreenWidth, mintScreenHeight);
    }

    public static int getScreenWidth()
    {
        return mintScreenWidth;
    }

    public static int getScreenHeight()
    {
        return mintScreenHeight;
    }

    private static interface ILinkContainer
    {
        public void setUrl(String url);

        public void addParams(String name, String value);

        public String getParam(String name);

        public void clearParam(String name);

        public void clearAllParams();

    }

    public static class StringLinkContainer implements ILinkContainer
    {
        private ArrayList<NameValuePair> params;

        private String url;

        @Override
        public void setUrl(String url)
        {
            this.url = url;
        }

        public void addParams(String name, String value)
        {
            if (params == null)
            {
                params = new ArrayList<NameValuePair>();
            }

            params.add(new BasicNameValuePair(name, value));
        }

        @Override
        public void clearAllParams()
        {
            if (params != null)
            {
                params.clear();
            }
        }

        @Override
        public String getParam(String name)
        {
            for (NameValuePair p : params)
            {
                if (p.getName() != null)
                {
                    if (p.getName().equals(name))
                    {
                        return p.getValue();
                    }
                }
            }
            return null;
        }

        @Override
        public void clearParam(String name)
        {
            for (NameValuePair p : params)
            {
                if (p.getName().equals(name))
                {
                    params.remove(p);
                    break;
                }
            }
        }

        public String generateUrl()
        {
            genHash(this);
            String urlParams = "";
            if (!params.isEmpty())
            {
                urlParams += url.contains("?") ? "&" : "?";
                for (NameValuePair p : params)
                {
                    try
                    {
                        String paramsTemp = null;
                        if (p.getValue() != null)
                        {
                            paramsTemp = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                        }
                        else
                        {
                            paramsTemp = p.getName() + "=";
                        }
                        if (urlParams.length() > 1)
                        {
                            urlParams += "&" + paramsTemp;
                        }
                        else
                        {
                            urlParams += paramsTemp;
                        }

                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return url + urlParams;
        }
    }

    public static class HttpClientLinkContainer extends CustomHttpClient implements ILinkContainer
    {

        public HttpClientLinkContainer(String URL)
        {
            super(URL);
        }

        public void setUrl(String url)
        {
            super.setUrl(url);
        }

        public void addParams(String name, String value)
        {
            addParam(name, value);
        }

        @Override
        public void clearParam(String name)
        {
            for (NameValuePair p : params)
            {
                if (p.getName().equals(name))
                {
                    params.remove(p);
                    break;
                }
            }
        }

        @Override
        public void clearAllParams()
        {
            clearParam();
        }

        public String generateUrl()
        {
            genHash(this);
            try
            {
                return getUrl();
            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }
        }

        @Override
        public void onPreRequest(RequestMethod method)
        {
            genHash(this);
            super.onPreRequest(method);
        }

    }

    public static final ILinkContainer getLink(Context ctx, ILinkContainer container, AdsRequest request, String url)
    {
        container.setUrl(url);
        container.clearAllParams();
        generateParams(container, ctx, request);
        return container;
    }

    public static final ILinkContainer getLink(Context ctx, ILinkContainer container, AdsRequest request)
    {
        if (request.widgetSize == AlvirixAdView.WidgetSize.FULL_SCREEN || request.widgetSize == AlvirixAdView.WidgetSize.LIST)
        {
            container.setUrl(URL_FULL_SCREEN);
        }
        else
        {
            container.setUrl(URL);
        }
        generateParams(container, ctx, request);
        return container;
    }

    public static final ILinkContainer getCommentLink(Context ctx, ILinkContainer container, AdsRequest request)
    {
        return getLink(ctx, container, request, URL_COMMENT);
    }

    private static final void generateParams(ILinkContainer container, Context ctx, AdsRequest request)
    {
        prepare(ctx);
        LoadParam loadParam = new LoadParam(ctx);
        container.addParams(PAR_LIB_VERSION, "" + 1);
        container.addParams(PAR_DEVICE_TYPE, "" + DEVICE_TYPE);
        container.addParams(PAR_DEVICE_MODEL, Build.MODEL);
        container.addParams(PAR_MANUFACTURER, Build.MANUFACTURER);
        container.addParams(PAR_OS_VERSION, Build.VERSION.RELEASE);
        getQplayNick(container, loadParam);
        container.addParams(PAR_SMS_CODE, loadParam.getPaymentContentLevel1());
        container.addParams(PAR_SMS_CODE_LEVEL_2, loadParam.getPaymentContentLevel2());
        container.addParams(PAR_PARTNER_NAME, loadParam.getPartnerName());
        container.addParams(PAR_PRODUCT_ID, loadParam.getItemProductID());
        container.addParams(PAR_CHANNEL_ID, loadParam.getChannelID());
        if (request != null)
        {
            if (request.widgetSize != null)
            {
                container.addParams(PAR_WIDGET_SIZE, "" + (request.widgetSize.ordinal() + 1));
            }
            if (request.widgetId != null)
            {
                container.addParams(PAR_WIDGET_ID, request.widgetId);
            }
        }
        String client_id = Utils.getClientID(ctx);
        if (client_id != null)
        {
            container.addParams(PAR_CLIENT_ID, client_id);
        }
        container.addParams(PAR_WIDGET_TYPE, "" + 1);
        container.addParams(PAR_ANDROID_ID, DeviceInfoUtil.getAndroidId(ctx));

        container.addParams(PAR_SCREEN_SIZE, "" + mintScreenHeight + "x" + mintScreenWidth);

        getLocation(container, ctx);

        container.addParams(PAR_SESSION_ID, "noId");
        int intAdsCategory = loadParam.getQplayAdsCategory();
        if (intAdsCategory > 0)
        {
            container.addParams(PAR_CATEGORY, "" + loadParam.getQplayAdsCategory());
        }
        else
        {
            if (request != null && request.category != null)
            {
                container.addParams(PAR_CATEGORY, "" + request.category.ordinal());
            }
        }
        if (DeviceInfoUtil.hasPermission(android.Manifest.permission.READ_PHONE_STATE, ctx))
        {
            String networkProvider = NetworkUtil.getNetworkProvider(ctx);
            if (networkProvider != null && !networkProvider.equals(""))
            {
                container.addParams(PAR_NETWORK_PROVIDER, networkProvider);
            }
            else
            {
                container.addParams(PAR_NETWORK_PROVIDER, NO_NETWORK_PROVIDER);
            }
            if (NetworkUtil.haveInternet(ctx))
            {
                if (TelephonyUtil.haveMobileNetwork(ctx))
                {
                    container.addParams(PAR_NETWORK_TYPE, "2");
                }
                else
                {
                    container.addParams(PAR_NETWORK_TYPE, "1");
                }
            }
        }
        else
        {
            container.addParams(PAR_NETWORK_PROVIDER, NO_NETWORK_PROVIDER);
        }
        container.addParams(PAR_IMEI, TelephonyUtil.getIMEI(ctx));
        container.addParams(PAR_MAC, NetworkUtil.getMACAddress(ctx));
        container.addParams(PAR_IP, NetworkUtil.getIPv4Address());
        container.addParams(PAR_PACKAGE, "" + ctx.getPackageName());

        String distributorID = loadParam.getString("util.param.distributor_id");
        if (distributorID == null)
        {
            distributorID = "";
        }
        container.addParams(PAR_DISTRIBUTOR_ID, distributorID);
        container.addParams(PAR_USER_AGENT, Utils.getDefaultUserAgentString(ctx));
        String userId = DeviceInfoUtil.getGoogleAccount(ctx);
        if (userId != null)
        {
            container.addParams(PAR_USER_ACCOUNT, userId);
        }
    }

    private static final void getQplayNick(ILinkContainer container, LoadParam loadParam)
    {
        String name = loadParam.getYocityName();
        if (name != null)
        {
            container.addParams(PAR_QPLAY_NICK, name);
            container.addParams(PAR_NICK_TYPE, "" + NICK_TYPE_NAME);
            return;
        }
        name = loadParam.getVirtualName();
        if (name != null)
        {
            container.addParams(PAR_QPLAY_NICK, name);
            container.addParams(PAR_NICK_TYPE, "" + NICK_TYPE_VIRTUAL_NAME);
            return;
        }
        name = loadParam.getUserPhoneNumber();
        if (name != null)
        {
            container.addParams(PAR_QPLAY_NICK, name);
            container.addParams(PAR_NICK_TYPE, "" + NICK_TYPE_PHONE);
            return;
        }
    }

    private static final void getLocation(ILinkContainer container, Context ctx)
    {
        try
        {

            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null)
            {
                container.addParams(PAR_LOCATION, location.getLongitude() + "+" + location.getLatitude());

            }
        }
        catch (Exception e)
        {

        }
    }

    private static void genHash(ILinkContainer linkContainer)
    {
        linkContainer.clearParam(PAR_HASH);
        String alvirixCode = linkContainer.getParam(PAR_AMOBICODE);
        String androidId = linkContainer.getParam(PAR_ANDROID_ID);
        String IMEI = linkContainer.getParam(PAR_IMEI);
        String MAC = linkContainer.getParam(PAR_MAC);
        String model = linkContainer.getParam(PAR_DEVICE_MODEL);
        String widgetCode = linkContainer.getParam(PAR_WIDGET_ID);
        String IP = linkContainer.getParam(PAR_IP);
        String version = linkContainer.getParam(PAR_LIB_VERSION);
        String packageName = linkContainer.getParam(PAR_PACKAGE);
        String packageList = linkContainer.getParam("list_package");
        String hash = Utils.getAlvirixHashCode(alvirixCode, androidId, IMEI, MAC, model, widgetCode, IP, version,
                packageName, packageList);
        linkContainer.addParams(PAR_HASH, hash);
    }
}
