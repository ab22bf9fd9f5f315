/*
 * Plain data for a toast: display time, text, an image name and an image.
 */
package e.client.common;

import android.graphics.drawable.Drawable;

public class ToastInfo
{
	public int DisplayTime;
	public String Text;
	public String ImageName;
	public Drawable Image;
}
