/*
 * Holds a grid row's display style as plain public fields: a name, an image with its size limits
 * and name, and two colors.
 */
package e.client.g2.controls;

import android.graphics.drawable.BitmapDrawable;

public class G2GridRowStyle {
    public static final int NOTSET = Integer.MAX_VALUE;
    public static final int DEFAULT_TEXT = 0;
    public String Name;
    public BitmapDrawable Image;
    public int ImageMaxHeight;
    public int ImageMaxWidth;
    public String ImageName;
    public int BackgroundColor;
    public int ForeColor;
}
