/*
 * Per-screen service object handed to controls. It holds display metrics and theme text styles,
 * number separators, image quality, the input manager, a named object store, the function-key
 * registry and the current authorize and connection data. It forwards dialogs, screen events and
 * information events to the owning ScreenLayout, and resource requests to the ResourceManager.
 * Display and locale values are read once in the constructor, so settings changed later take
 * effect only in a new helper. recycle frees stored bitmaps and the sound player, and playSound
 * recreates the player on demand afterwards; function keys must be registered with
 * saveControlFunctionKey before they can be looked up by a pressed key combination.
 */
package e.client.screen;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import e.client.R;
import e.client.com.ConnectionInfo;
import e.client.common.GUI;
import e.client.common.IControlHelper;
import e.client.common.ResourceLoadedCallback;
import e.client.config.DeviceSettingsAppearance;
import e.client.config.DeviceSettingsRegional;
import e.client.openid.AuthorizeData;
import e.client.screen.resources.ResourceManager;
import e.client.screen.resources.remoteimage.RiResourceManager;
import e.client.util.SoundPoolPlayer;
import e.client.util.Util;
import e.client.view.ScreenLayout;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class ControlHelper implements IControlHelper
{
	/**
	 * Shared objects keyed by name; any BitmapDrawable placed here has its bitmap recycled by
	 * recycle, so a control must not keep drawing it after that.
	 */
	private TreeMap<String, Object> _storage;
	private ScreenLayout _owner;
	private GUI _GUI;
	private ResourceManager _resourceManager;
	private RiResourceManager _riResourceManager;
	private SoundPoolPlayer _soundPoolPlayer;
	private AuthorizeData _authorizeData;
	private ConnectionInfo _connectionInfo;
	private InputMethodManager _inputManager;
	private char _decimalSeparator;
	private char _groupSeparator;
	private int _imageQuality;
	/**
	 * Maps each single function key, as split from a ';' list, to the data of the control
	 * registered for it.
	 */
	private Map<String, FunctionKeyControlData> _controlsFunctionKeys;
	
	public ControlHelper(ScreenLayout owner, ResourceManager resourceManager)
	{
		_storage = new TreeMap<String, Object>();
		_GUI = new GUI();
		_resourceManager = resourceManager;
		_riResourceManager = new RiResourceManager();
		_owner = owner;
		
		Context context = owner.getContext();
		Resources resources = context.getResources();
		
		_soundPoolPlayer = new SoundPoolPlayer(owner.getContext());
		
		// Screen size is the pixel size at construction time; the percent sizes in the Convert
		// methods are taken from these two values.
		DisplayMetrics metrics = resources.getDisplayMetrics();
		_GUI.Density = metrics.density;
		_GUI.DensityDpi = metrics.densityDpi;
		_GUI.DissabledTextColor = Color.LTGRAY;
		_GUI.ScreenWidth = metrics.widthPixels;
		_GUI.ScreenHeight = metrics.heightPixels;
		
		_inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Retrieve predefined text styles. 
		Resources.Theme theme = context.getTheme();
		
		// Index 1 of the theme's ThemeAttributes holds a style resource; when the theme defines
		// none (-1), the text size and color fields of GUI are left unset here.
		TypedArray a = theme.obtainStyledAttributes(null, R.styleable.ThemeAttributes, -1, 0);
        int resourceIndex = a.getResourceId(1, -1);
        a.recycle();
        
        if (resourceIndex != -1)
        {
        	a = theme.obtainStyledAttributes(resourceIndex, R.styleable.ClientLayout);
			
			// Defaults apply per attribute, e.g. a style without the attributes at indexes 2 and 1
			// gives a normal text size of 14 and a large text size of 20.
			_GUI.NormalTextSize = a.getInt(2, 14);
			_GUI.HighlightTextColor = a.getColor(0, resources.getColor(R.color.text_highlight));
			_GUI.LargeTextSize = a.getInt(1, 20);
			_GUI.PrimaryTextColor = a.getColor(3, resources.getColor(R.color.text_primary));
			_GUI.SecondaryTextColor = a.getColor(4, resources.getColor(R.color.text_secondary));
			
			a.recycle();
		}

		DeviceSettingsRegional setting = new DeviceSettingsRegional(owner.getContext());
    	boolean useOverrideDecimalAndGroupSeparator = setting.getOverrideDecimalAndGroupSeparator(false);
    	String overrideDecimalSeparator = setting.getDecimalSeparator(null);
    	String overrideGroupSeparator = setting.getGroupSeparator(null);
		
		// With the override on, only the first character of each setting is used, e.g. "," and " "
		// give ',' as decimal and ' ' as grouping separator; a missing or empty setting keeps its
		// fallback.
		if (useOverrideDecimalAndGroupSeparator)
		{
			// The fallbacks that TerminalInfo reports to the server: '.' and no grouping.
			_decimalSeparator = '.';
			_groupSeparator = '\0';
			
			if (overrideDecimalSeparator != null && overrideDecimalSeparator.length() > 0)
				_decimalSeparator = overrideDecimalSeparator.charAt(0);
			
			if (overrideGroupSeparator != null && overrideGroupSeparator.length() > 0)
				_groupSeparator = overrideGroupSeparator.charAt(0);
		}
		else
		{
			// Without the override both separators come from the default locale, e.g. ',' decimal
			// and '.' grouping under a German locale.
			DecimalFormatSymbols format = new DecimalFormatSymbols();
			_decimalSeparator = format.getDecimalSeparator();
			_groupSeparator = format.getGroupingSeparator();
		}
		
		DeviceSettingsAppearance appearanceSetting = new DeviceSettingsAppearance(owner.getContext());
    	_imageQuality = appearanceSetting.getImageQuality(DeviceSettingsAppearance.DefaultImageQuality);

		// Starting with an empty map makes lookups made before any registration return null
		// instead of failing.
		this.createNewFunctionKeyList();
	}
	
	public void recycle()
	{
		// Frees the bitmap of every stored drawable before the store is cleared, then releases the
		// sound player; a later playSound creates a new player.
		for (String key : _storage.keySet())
		{
			Object object = _storage.get(key);
			if (object instanceof BitmapDrawable)
			{
				BitmapDrawable bd = (BitmapDrawable)object;
				Bitmap bmp = bd.getBitmap();
				bmp.recycle();
			}
		}
		
		_storage.clear();
		
		if (_soundPoolPlayer != null)
		{
			_soundPoolPlayer.release();
			_soundPoolPlayer = null;
		}
	}
	
	/**
	 * Runs at garbage collection and releases the sound player and stored bitmaps in case recycle
	 * was never called.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (_soundPoolPlayer != null)
		{
			_soundPoolPlayer.release();
			_soundPoolPlayer = null;
		}
		
		recycle();
		
		super.finalize();
	}
	
  	@Override
	public void showDialog(DialogFragment dialog)
	{
		_owner.showDialog(dialog);
	}
  	
  	/**
  	 * Creates the function key map, or clears the existing one.
  	 */
  	@Override
  	public void createNewFunctionKeyList() {
  		if(this._controlsFunctionKeys == null)
  			this._controlsFunctionKeys = new HashMap<String, FunctionKeyControlData>();
  		else
  			this._controlsFunctionKeys.clear();
  	}
  	
  	/**
  	 * Registers the control for each ';'-separated function key.
  	 * A later registration of the same key replaces the earlier one.
  	 * */
  	@Override
  	public void saveControlFunctionKey(String functionKeyControlName, String functionKeyControlText, 
  			String functionKeyControlType, String functionKeys) {
  		// String.split drops trailing empty parts, so "F1;F2;" registers F1 and F2; each key gets
  		// its own data object, which still carries the full list string.
  		List<String> functionKeysList = Arrays.asList(functionKeys.split(";"));
  		
  		for(String functionKey : functionKeysList) {
  			this._controlsFunctionKeys
  				.put(functionKey, 
  					new FunctionKeyControlData(functionKeyControlName, functionKeyControlText, 
  					functionKeyControlType, functionKeys));
  		}
  	}
  	
  	//Note that the keys here are separated by '+'
  	@Override
  	public String getControlNameByFunctionKey(String clientFunctionKey) {
  		// Yields null when no registered key matches the pressed combination.
  		FunctionKeyControlData functionKeyControlData = getFunctionKeyControlDataByFunctionKey(clientFunctionKey);
      	if(functionKeyControlData != null) {
      		return functionKeyControlData.getControlName();
      	}
      	else {
      		return null;
      	}
  	}

  	/**
  	 * Returns the data of the first registered key whose '+'-separated parts
  	 * match the given ones, ignoring case and order.
  	 */
  	public FunctionKeyControlData getFunctionKeyControlDataByFunctionKey(String clientFunctionKey) {
  		// The pressed combination and each registered key are upper-cased and split on '+' the
  		// same way, e.g. "ctrl+F5" matches a key registered as "F5+CTRL". "First" follows HashMap
  		// iteration, which has no defined order, so when two registered keys match the same
  		// combination either one may be returned.
  		String[] clientFunctionKeys = clientFunctionKey.toUpperCase().split("\\+");
  		
  		for (Map.Entry<String, FunctionKeyControlData> entry : this._controlsFunctionKeys.entrySet())
  		{
  			String logicControlKey = entry.getKey().toUpperCase();
  			List<String> logicControlKeyElements = Arrays.asList(logicControlKey.split("\\+"));
  			List<String> clientFunctionKeysList = Arrays.asList(clientFunctionKeys);
  			
  		    if(hasContentAndIsEqual(logicControlKeyElements, clientFunctionKeysList)) {
  		    	//Note that it will break after finding first matching logicControlKey.
  		    	return entry.getValue();
  		    }
  		}
  		return null;
  	}
  	
  	public boolean hasContentAndIsEqual(List<String> logicControlKeyElements,
  			List<String> clientFunctionKeysList)
	{
  		// Two null lists count as no match. Otherwise equal size plus containment decides, e.g.
  		// [CTRL, F5] against [F5, CTRL] is true, while [CTRL] against [CTRL, F5] fails on size.
  		if(logicControlKeyElements == null && clientFunctionKeysList == null) {
  			return false;
  		}
  		
  		if((logicControlKeyElements == null && clientFunctionKeysList != null) ||
  				(logicControlKeyElements != null && clientFunctionKeysList == null)) {
  			return false;
  		}
  		
  		if(logicControlKeyElements.size() != clientFunctionKeysList.size()) {
  			return false;
  		}
  		else {
  			return logicControlKeyElements.containsAll(clientFunctionKeysList);
  		}
	}

	/**
	 * Screen and information events go straight to the owning layout; the helper adds no state of
	 * its own.
	 */
	@Override
	public void FireScreenEvent(String source, String type, String text)
	{
		_owner.handleScreenEvent(source, type, text);
	}

  	@Override
	public void FireInformationEvent(Document doc, boolean shallReadServerResponse, boolean silent)
	{
		_owner.handleInformationEvent(doc, shallReadServerResponse, silent);
	}

	/**
	 * Storing under an existing name replaces the earlier object without recycling it.
	 */
	@Override
	public void putToStorage(String name, Object object)
	{
		_storage.put(name, object);
	}
	
	@Override
	public Object getFromStorage(String name)
	{
		return _storage.get(name);
	}
	
	@Override
	public boolean existsInStorage(String name)
	{
		return _storage.containsKey(name);
	}
	
	@Override
	public void requestResource(ResourceLoadedCallback callback, String resourceName)
	{
		_resourceManager.requestResource(callback, resourceName);
	}
	
	@Override
	public String getResourceName(String resourceName)
	{
		return _resourceManager.getResourceName(resourceName);
	}
	
	@Override
	public BitmapDrawable getResource(String resourceName)
	{
		return _resourceManager.getResource(resourceName);
	}
	
	@Override
	public boolean isResourceServerEnabled()
	{
		return _resourceManager.IsResourceServerEnabled;
	}
	
	@Override
	public void playSound(String soundName)
	{
		// The player is null after recycle or finalize has released it, so it is recreated here
		// and sounds keep working after a recycle.
		if (_soundPoolPlayer == null)
			_soundPoolPlayer = new SoundPoolPlayer(_owner.getContext());
		_soundPoolPlayer.play(soundName);
	}
	
	@Override
    public int ConvertDpiWidthToPixels(String sizeInPixels)
    {
    	// Parses a size string into width pixels: "12dp" or "12DP" goes through Util.dpToPx, "50%"
    	// is half the screen width, e.g. 540 on a 1080-pixel screen, and "30px" or a plain "30"
    	// gives 30. An empty or null string yields 0; a non-integer number such as "1.5dp" makes
    	// Integer.parseInt throw NumberFormatException.
    	int resultSize = 0;
    	
    	if (!TextUtils.isEmpty(sizeInPixels))
    	{
    		if (sizeInPixels.toLowerCase().endsWith("dp"))
    		{
	    		int sizeInDpi = Integer.parseInt(sizeInPixels.substring(0, sizeInPixels.length() - 2));
	    		resultSize = Util.dpToPx(sizeInDpi);
    		}
    		else if (sizeInPixels.endsWith("%"))
        	{
    			String sizeInPc = sizeInPixels.substring(0, sizeInPixels.length() - 1);
    			double sizeInDouble = Integer.parseInt(sizeInPc) / 100d;
    			
    			// The cast truncates after multiplying, e.g. 33% of 1080 is 356.4, which gives
    			// 356.
    			resultSize = (int)(this.GUI().ScreenWidth * sizeInDouble);
        	}
    		else
    		{
    			if (sizeInPixels.toLowerCase().endsWith("px"))
    				sizeInPixels = sizeInPixels.substring(0, sizeInPixels.length() - 2);
    			
    			resultSize = Integer.parseInt(sizeInPixels);
    		}
    	}
    	
    	return resultSize;
    }

	@Override
    public int ConvertDpiHeightToPixels(String sizeInPixels)
	{
    	// Same parsing as ConvertDpiWidthToPixels, except that percentages are taken of the screen
    	// height.
    	int resultSize = 0;
    	
    	if (!TextUtils.isEmpty(sizeInPixels))
    	{
    		if (sizeInPixels.toLowerCase().endsWith("dp"))
    		{
	    		int sizeInDpi = Integer.parseInt(sizeInPixels.substring(0, sizeInPixels.length() - 2));
	    		resultSize = Util.dpToPx(sizeInDpi);
    		}
    		else if (sizeInPixels.endsWith("%"))
        	{
    			String sizeInPc = sizeInPixels.substring(0, sizeInPixels.length() - 1);
    			double sizeInDouble = Integer.parseInt(sizeInPc) / 100d;
    			
    			resultSize = (int)(this.GUI().ScreenHeight * sizeInDouble);
        	}
    		else
    		{
    			if (sizeInPixels.toLowerCase().endsWith("px"))
    				sizeInPixels = sizeInPixels.substring(0, sizeInPixels.length() - 2);
    			
    			resultSize = Integer.parseInt(sizeInPixels);
    		}
    	}
    	
    	return resultSize;
    }
	
	@Override
	public GUI GUI()
	{
		return _GUI;
	}
	
	@Override
	public AuthorizeData getAuthorizeData()
	{
		return _authorizeData;
	}
	@Override
	public void setAuthorizeData(AuthorizeData authorizeData)
	{
		_authorizeData = authorizeData;
	}
	
	@Override
	public ConnectionInfo getConnectionInfo()
	{
		return _connectionInfo;
	}
	@Override
	public void setConnectionInfo(ConnectionInfo info)
	{
		_connectionInfo = info;
	}
	
	@Override
	public Map<String, FunctionKeyControlData> getControlsFunctionKeys() {
		// The field itself is returned, so callers see later registrations and clears.
		return this._controlsFunctionKeys;
	}
	
    @Override
    public char getDecimalSeparator()
    {
    	return _decimalSeparator;
    }
    
    @Override
    public char getGroupSeparator()
    {
    	return _groupSeparator;
    }
    
    @Override
    public int getImageQuality()
    {
		return _imageQuality;
	}
    
    @Override
    public InputMethodManager getInputMethodManager() {
    	return _inputManager;
    }
}
