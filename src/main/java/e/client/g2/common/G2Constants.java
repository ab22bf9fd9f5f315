/*
 * Holds the literal names of XML elements, terminal-information fields, control property keys,
 * control event names and a few fixed values. Nothing here is computed. Controls pass these keys
 * to DomHelper to read attributes of their DOM node: G2Button reads PROP_IMAGE and
 * PROP_ONLY_DISPLAY_IMAGE, and G2CheckBox reads PROP_CHECKED and reports it back. They also pass
 * event names to the helper's FireScreenEvent.
 */
package e.client.g2.common;

public class G2Constants
{
	// XML Elements
	public static final String ELEMENT_CELL = "c";
	/**
	 * The element names are plain literals. ELEMENT_STATECOMMANDS is the only upper-case one, so
	 * any exact string comparison has to keep its case as written.
	 */
	public static final String ELEMENT_COLUMN = "col";
	public static final String ELEMENT_COLUMNS = "cols";
	public static final String ELEMENT_COMMANDS = "cmds";
	public static final String ELEMENT_FORMBASE = "fb";
	public static final String ELEMENT_INFOPOST = "infoPost";
	public static final String ELEMENT_ITEM = "itm";
	public static final String ELEMENT_LAYOUT = "lay";
	public static final String ELEMENT_LOGININFORMATION = "loginInformation";
	public static final String ELEMENT_OPENIDINFORMATION = "openidinformation";
	public static final String ELEMENT_ROW = "r";
	public static final String ELEMENT_ROWS = "rows";
	public static final String ELEMENT_SESSION = "session";
	public static final String ELEMENT_SESSIONS = "sessions";
	public static final String ELEMENT_STYLE = "style";
	public static final String ELEMENT_STATECOMMANDS = "G2STATECMD";
	public static final String ELEMENT_TERMINALINFORMATION = "terminalinformation";

	// Action Elements
	public static final String ELEMENT_ACTIONS = "actions";

	// OpenID information Elements
	public static final String OPENID_UPDATETOKEN = "updatetoken";
	
	// TerminalInformationAttributes
	public final static String TERMINALINFO_AM = "am";
	public final static String TERMINALINFO_AUTO_UPDATE_PROFILE = "autoUpdateProfile";
	public final static String TERMINALINFO_CLIENTFILE = "clientFile";
	public final static String TERMINALINFO_CLIENTFILE_FILENAME = "fileName";
	public final static String TERMINALINFO_CLIENTFILE_HASH = "hash";
	public final static String TERMINALINFO_CLIENTFILES = "clientFiles";
	public final static String TERMINALINFO_CONTROLLIBRARYVERSION = "controlLibraryVersion";
	public final static String TERMINALINFO_DATEFORMAT = "dateFormat";
	public final static String TERMINALINFO_DECIMALCHAR = "decimalChar";
	public final static String TERMINALINFO_EXTRAINFORMATION_IMPLEMENTATION_NAME = "extraInfoImplementation";
	public final static String TERMINALINFO_GROUPCHAR = "groupChar";
	public final static String TERMINALINFO_LANGUAGE = "language";
	public final static String TERMINALINFO_NAME = "name";
	public final static String TERMINALINFO_ORIENTATION = "orientation";
	public final static String TERMINALINFO_PLATFORM = "platform";
	public final static String TERMINALINFO_PM = "pm";
	public final static String TERMINALINFO_RECENTUSER = "recentUser";
	public final static String TERMINALINFO_RECENTUSER_LAST_USERNAME = "lastUserName";
	public final static String TERMINALINFO_RECENTUSER_USERNAME = "userName";
	public final static String TERMINALINFO_RECENTUSERS = "recentUsers";
	public final static String TERMINALINFO_SSLPOLICYERRORS = "sslPolicyErrors";
	public final static String TERMINALINFO_RECONNECTIONID = "reconnectionId";
	public final static String TERMINALINFO_TIMEFORMAT = "timeFormat";
	/**
	 * Values are not unique across groups. TERMINALINFO_TYPE and PROP_TYPE are both "type", while
	 * TERMINALINFO_NAME is "name" but PROP_NAME is "n". A single map keyed on these strings cannot
	 * tell which group a key came from.
	 */
	public final static String TERMINALINFO_TYPE = "type";
	public final static String TERMINALINFO_VERSION = "version";

	
	// Properties
	public final static String PROP_ALIGN = "align";
	/**
	 * Property keys are attribute names on a control's DOM node. The controls here read them
	 * through DomHelper, which takes a default value for when the attribute is absent.
	 */
	public final static String PROP_ALLOWDUBBLECLICK = "allowdubbleclick";
	public final static String PROP_ALLOWUSERSORTING = "usrsort";
	public final static String PROP_AUTOSIZE = "asz";
	public final static String PROP_BACKCOLOR = "bc";
	public final static String PROP_CAUSEPOST = "cp";
	public final static String PROP_CENTER = "center";
	/**
	 * G2CheckBox reads this attribute as an int: 1 means checked, and any other value, including
	 * the default 0 when the attribute is missing, means unchecked. In getState it writes "1" or
	 * "0" back under the same key.
	 */
	public final static String PROP_CHECKED = "chk";
	public final static String PROP_COLUMNS = "columns";
	public final static String PROP_DATATYPE = "dataType";
	public final static String PROP_DECIMALS = "dec";
	public final static String PROP_DISPLAY_MODE = "displayMode";
	public final static String PROP_EDITABLE = "editable";
	public final static String PROP_ENABLED = "e";
	public final static String PROP_EXPANDED = "exp";
	public final static String PROP_FILTER = "filter";
	public final static String PROP_FOCUS = "focus";
	public final static String PROP_FONT = "f";
	public final static String PROP_FORECOLOR = "fc";
	public final static String PROP_HEIGHT = "height";
	public final static String PROP_HMARGINAL = "hmargin";
	public final static String PROP_HORIZONTALALIGNMENT = "hAlign";
	/**
	 * G2Button trims this value, and an empty result means the button shows no image. The value is
	 * also the name used to request the image and the base of its storage key.
	 */
	public final static String PROP_IMAGE = "img";
	public final static String PROP_INDEX = "ind";
	public final static String PROP_LABEL_TYPE = "lt";
	public final static String PROP_LAYOUT = "layout";
	public final static String PROP_LEVEL = "lvl";
	public final static String PROP_MARGINS = "margins";
	public final static String PROP_MAX = "max";
	public final static String PROP_MAXLENGTH = "ml";
	public final static String PROP_MIN = "min";
	public final static String PROP_MULTILINE = "mul";
	public final static String PROP_NAME = "n";
	/**
	 * When this boolean is true, G2Button builds an ImageButton with no text. Otherwise it builds
	 * a Button that can carry both text and an image.
	 */
	public final static String PROP_ONLY_DISPLAY_IMAGE = "odi";
	public final static String PROP_PADDING = "padd";
	public final static String PROP_PREFERED_SIZE = "psize";
	public final static String PROP_SCANNERENABLED = "scanner";
	public final static String PROP_SCROLLX = "scrollx";
	public final static String PROP_SCROLLY = "scrolly";
	public final static String PROP_SELECTED = "sel";
	public final static String PROP_SELECTED_COL = "selc";
	public final static String PROP_SELECTED_ROW = "selr";
	public final static String PROP_SELECTION_MODE = "selmode";
	public final static String PROP_SHOWFILTER = "showfilter";
	public final static String PROP_SORTING = "sorting";
	public final static String PROP_SOURCE = "src";
	public final static String PROP_STYLE = "st";
	public final static String PROP_SUBSTATE = "subs";
	public final static String PROP_TEXT = "txt";
	public final static String PROP_TOOLTIP = "tip";
	public final static String PROP_TYPE = "type";
	public final static String PROP_VALUE = "val";
	public final static String PROP_VERTICALALIGNMENT = "vAlign";
	public final static String PROP_VMARGINAL = "vmargin";
	public final static String PROP_WIDTH = "width";
	public final static String PROP_WIDTHOPTION = "wopt";

	/**
	 * This has the same string value as EVENT_FUNCTION_KEY, so the property and the event share
	 * the name "functionKey".
	 */
	public static final String PROP_FUNCTION_KEY = "functionKey";
	public static final String PROP_GLOBAL_FILTER = "globalFilter";
	public static final String PROP_PREFERRED_WIDTH = "prefWidth";
	public static final String PROP_PREFERRED_HEIGHT = "prefHeight";
	public static final String PROP_MIN_WIDTH = "minWidth";
	public static final String PROP_MIN_HEIGHT = "minHeight";
	public static final String PROP_MAX_WIDTH = "maxWidth";
	public static final String PROP_MAX_HEIGHT = "maxHeight";
	public static final String PROP_HORIZONTAL_PADDING = "hpad";
	public static final String PROP_VERTICAL_PADDING = "vpad";
	public static final String PROP_EDIT_COL = "editCol_";

	public static final String PROP_SOUND = "sound";
	public static final String PROP_SPLASH_TIME = "splTime";
	public static final String PROP_SPLASH_IMAGE = "splImg";

	// ControlEvents
	public final static String EVENT_BARCODE = "read";
	/**
	 * G2CheckBox fires this event with the value "1" after being checked and "0" after being
	 * unchecked, but only when CausePost() is true.
	 */
	public final static String EVENT_CHANGE = "change";
	/**
	 * G2Button fires this event with an empty value, and only when it has no G2ButtonListener.
	 */
	public final static String EVENT_CLICK = "dubbleclick";
	public static final String EVENT_COLUMNCLICK = "columnclick";
	public final static String EVENT_DUBBLECLICK = "click";
	public static final String EVENT_EDIT = "edit";
	public final static String EVENT_ENTER = "enter";
	public final static String EVENT_EXTERNAL_DEVICE_DOUBLECLICK = "externaldevicedoubleclick";
	public static final String EVENT_FLINGLEFT = "flingleft";
	public static final String EVENT_FLINGRIGHT = "flingright";
	public static final String EVENT_FUNCTION_KEY = "functionKey";
	public static final String EVENT_MULTI_EDIT = "multiEdit";

 	
	// Values
	public final static String ORIENTATION_LANDSCAPE = "landscape";
	public final static String ORIENTATION_PORTRAIT = "portrait";

	/**
	 * Marks an int as unset by using Integer.MAX_VALUE. Because of this, a genuine value equal to
	 * Integer.MAX_VALUE would read as unset, and checks must compare by equality.
	 */
	public final static int NOTSET = Integer.MAX_VALUE;


	// Disabled Controls
	public static final int DISSABLED_ALPHA_LEVEL = 70;
	/**
	 * DISSABLED_ALPHA_LEVEL, declared just above, is passed by G2Button to Drawable.setAlpha. That
	 * scale runs from 0 (transparent) to 255 (opaque), so a disabled button's image draws at about
	 * 27% opacity (70 / 255).
	 */
	public static final String DISSABLED_SUFFIX = "_dissabled";
}
