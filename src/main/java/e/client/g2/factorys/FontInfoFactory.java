/*
 * Returns a new FontInfo for a non-empty font descriptor; otherwise it returns one shared default
 * FontInfo, built with the first such call's helper and reused afterwards.
 */
package e.client.g2.factorys;

import e.client.common.IControlHelper;
import e.client.g2.common.FontInfo;

public class FontInfoFactory 
{
	static FontInfo mDefaultFont = null;
	public static FontInfo create(IControlHelper helper,String fd)
	{
		if(fd == null || fd.length() == 0)
		{
			if(mDefaultFont == null)
			{
				mDefaultFont = new FontInfo(helper);
			}
			return mDefaultFont;
		}
		else
		{
			return new FontInfo(helper,fd);
		}
	}

}
