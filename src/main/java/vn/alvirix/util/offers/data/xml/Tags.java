/*
 * Names the XML elements used for campaign, banner and response data, so reading or writing code
 * refers to one shared constant instead of repeating literals. Changing a value here changes which
 * element that code matches.
 */
package vn.alvirix.util.offers.data.xml;

public class Tags {
	final public static String TAGXML_CAMPAIGN       	= "campaign";
	final public static String TAGXML_CAMPAIGN_NAME     = "name_cam";
	final public static String TAGXML_ID                = "id_link";
	final public static String TAGXML_ICON              = "icon_url";
	final public static String TAGXML_LINK_NAME         = "name_link";
	final public static String TAGXML_DESCRIPTION       = "description";
	final public static String TAGXML_PACKAGE           = "package";
	final public static String TAGXML_ACTION_TYPE       = "type_action";
	final public static String TAGXML_VALUE             = "alvirix_value";
	final public static String TAGXML_MONEY             = "money";
	final public static String TAGXML_CURRENCY          = "currency";
	final public static String TAGXML_LINK_TYPE         = "type_link";
	final public static String TAGXML_FILE_SIZE         = "file_size";
	final public static String TAGXML_CONTENT           = "content";
	/**
	 * The element name is "is_library", which does not follow the constant's name; search by value
	 * when tracing its use.
	 */
	final public static String TAGXML_HAS_TRACKER       = "is_library";
	final public static String TAGXML_BANNER            = "banner";
	final public static String TAGXML_URL       	    = "url";
	final public static String TAGXML_WIDTH     	    = "width";
	final public static String TAGXML_HEIGHT    	    = "height";
	final public static String TAGXML_PERIOD_TIME       = "period_time";
	final public static String TAGXML_RESPONSE          = "response";
	final public static String TAGXML_CPA_URL           = "url_cpa";
	final public static String TAGXML_SESSION_CODE      = "session_code";
	final public static String TAGXML_STATUS             = "status";
}
