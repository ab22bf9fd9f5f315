/*
 * Reads and rewrites the w, h and q query parameters of remote image URLs. The getters parse one
 * parameter as an integer, while the setters rebuild the whole query through ReplaceUrlParameter
 * and return a new URL string. Failures while parsing the URL or rebuilding it are logged and
 * answered with a fallback value instead of an exception.
 */
package e.client.screen;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import e.client.util.Util;

import java.util.Set;

public class RemoteImageUrlParser
{
	private static final String IMAGE_QUALITY = "q";
	private static final String WIDTH = "w";
	private static final String HEIGHT = "h";
	
	public static int GetWidth(String url)
	{
		String widthString = GetUrlParameter(url, WIDTH);
		// A missing w parameter gives 0; a value that is not an integer, such as "abc" or "12.5",
		// gives 50.
		int width = 0;
		if (!TextUtils.isEmpty(widthString))
		{
			try
			{
				width = Integer.parseInt(widthString);
			}
			catch(NumberFormatException nfe)
			{
				Log.e("RemoteImageUrlParser", "Setting width parameter to 50, only to avoid app to crash.");
				width = 50;
			}
		}
		return width;
	}
	
	public static int GetHeight(String url)
	{
		// Same rules as GetWidth, applied to the h parameter: 0 when missing, 50 when not an
		// integer.
		String heightString = GetUrlParameter(url, HEIGHT);
		int height = 0;
		if (!TextUtils.isEmpty(heightString))
		{
			try
			{
				height = Integer.parseInt(heightString);
			}
			catch(NumberFormatException nfe)
			{
				Log.e("RemoteImageUrlParser", "Setting height parameter to 50, only to avoid app to crash.");
				height = 50;
			}
		}
		return height;
	}
	
	public static String SetWidth(String url, int width)
	{
		return ReplaceUrlParameter(url, WIDTH, String.valueOf(width));
	}
	
	public static String SetHeight(String url, int height)
	{
		return ReplaceUrlParameter(url, HEIGHT, String.valueOf(height));
	}
	
	public static String SetWidthHeight(String url, int width, int height)
	{
		// Two passes: the first rebuilds the query with the new width, the second with the new
		// height.
		String newUrl = ReplaceUrlParameter(url, WIDTH, String.valueOf(width));
		return ReplaceUrlParameter(newUrl, HEIGHT, String.valueOf(height));
	}
	
	public static String SetImageQuality(String url, int value)
	{
		return ReplaceUrlParameter(url, IMAGE_QUALITY, String.valueOf(value));
	}
	
	public static String ConvertDpToPx(String url, Integer widthDp, Integer heightDp)
	{
		int width = 0;
		int height = 0;
		
		// A size of zero or below is written as 0 instead of being converted, e.g. (url, 0, 40)
		// sets w to 0 and h to Util.dpToPx(40).
		if(widthDp.intValue() > 0)
		{
			width = Util.dpToPx(widthDp.intValue());
		}
		
		if(heightDp.intValue() > 0)
		{
			height = Util.dpToPx(heightDp.intValue());
		}
		
		return RemoteImageUrlParser.ReplaceUrlParameter(
				RemoteImageUrlParser.ReplaceUrlParameter(url, WIDTH, String.valueOf(width)), HEIGHT, String.valueOf(height));
	}
	
	private static String GetUrlParameter(String url, String name)
	{
		String parameter;
		try
		{
			Uri uri = Uri.parse(url);
			// Uri.getQueryParameter returns null when the parameter is absent.
			parameter = uri.getQueryParameter(name);
			return parameter;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("RemoteImageUrlParser", "Error getting parameter from url. Make sure that url and key are not empty");
		}
		
		return null;
	}
	
	private static String ReplaceUrlParameter(String url, String parameterName, String newValue)
	{
		try
		{
			// The URL is decoded once before parsing; each existing parameter is copied back with
			// empty values written as "0" and the named one replaced, and the name is appended
			// when absent, e.g. setting w to 200 on "img?q=&w=10" gives "img?q=0&w=200".
			url = Uri.decode(url);
			Uri uri = Uri.parse(url);
			Set<String> query = uri.getQueryParameterNames();
			Uri.Builder buildUri = uri.buildUpon().clearQuery(); 
			for (String param : query) 
			{
				// A repeated parameter appears once in the name set and keeps only its first
				// value.
				String value = uri.getQueryParameter(param);
				if (value == null || value.isEmpty())
					value = "0";
				
				if(param.equals(parameterName))
				{
					value = newValue;
				}
				buildUri.appendQueryParameter(param, value);
			}
			
			if(!query.contains(parameterName))
			{
				buildUri.appendQueryParameter(parameterName, newValue);
			}
			
			url = buildUri.build().toString();
		}
		catch(Exception exception) 
		{
			// On failure the URL is returned without the new value.
			Log.e("RemoteImageUrlParser", "Error setting parameter for url. Make sure that url, key and value are not empty");
		}
		return url;
	}
}
