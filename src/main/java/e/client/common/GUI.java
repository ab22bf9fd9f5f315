/*
 * Holds screen metrics, text sizes and colors as mutable fields; convertDpiToPixel multiplies by
 * Density and rounds, so 3 at 1.5 gives 5.
 */
package e.client.common;

public class GUI
{
	public int ScreenWidth;
	public int ScreenHeight;
	public int NormalTextSize;
	public int LargeTextSize;
	public int PrimaryTextColor;
	public int SecondaryTextColor;
	public int HighlightTextColor;
	public int DissabledTextColor;
    public int DensityDpi;
    public float Density;
	
	public int convertDpiToPixel(int inDpi)
	{
		return Math.round(inDpi * Density);
	}
}
