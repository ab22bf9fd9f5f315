/*
 * Parses a color given as three semicolon-separated decimal parts, e.g. "255;128;0", into an
 * opaque RGB int; a null or empty string, or any other part count, yields the default.
 */
package e.client.g2.factorys;

import android.graphics.Color;

public class ColorFactory 
{
	public static int create(String cd, int defaultValue)
	{
		if(cd == null || cd.length() == 0)
		{
			return defaultValue;
		}
		else
		{
			String[] values = cd.split(";");
			if(values.length == 3)
			{
				return Color.rgb(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
			}
			else
			{
				return defaultValue;
			}
		}
	}
}
