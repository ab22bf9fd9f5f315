package e.client.g2.common;

import android.graphics.Typeface;

import e.client.common.IControlHelper;
import e.client.util.Log;

/**
 * Size and Style start at the normal text size and Typeface.NORMAL. Style can also be UNDERLINE,
 * which is not a Typeface constant.
 */
public class FontInfo {
	
	public static final int UNDERLINE = -1;

	public FontInfo(IControlHelper helper) {
		IsEmpty = true;
		Size = helper.GUI().NormalTextSize;
		Style = Typeface.NORMAL;
	}

	/// <summary>
	///		Liest die FontInformationen aus dem String data.<para>
	///		<B>HINWEIS:</B> die Daten müssen genau 3 Werte enthalten, welche mit 
	///		; getrennt sind!<para>
	///		1. Wert = FontName (wird nicht weiter benutzt)<para>
	///		2. Wert = Fontgröße<para>
	///		3. Wert = FontStyle<para>
	///		Mögliche Werte für Fontstyle:<para>
	///			- "REGULAR"<para>
	///			- "BOLD"<para>
	///			- "ITALIC"<para>
	///			- "UNDERLINE"<para>
	///		</summary>
	/// <param name="data">FontInformationen in einer Zeichenkette enthalten</param>
	public FontInfo(IControlHelper helper,String data)
	{
		Style = Typeface.NORMAL;
		Size = helper.GUI().NormalTextSize;
		try
		{
			String[] fields = data.split(";");
			if (fields.length == 3){					
				// "-1" keeps the default size. "x;14;BOLD" gives Size 14 and Style BOLD.
				if(!fields[1].equals("-1"))
					Size = Integer.parseInt(fields[1]);
				String fontStyle = fields[2];

				// An unknown style name keeps NORMAL and does not mark the font empty.
				if (fontStyle.equalsIgnoreCase("REGULAR"))
					Style = Typeface.NORMAL;				
				else if (fontStyle.equalsIgnoreCase("BOLD"))
					Style = Typeface.BOLD;
				else if (fontStyle.equalsIgnoreCase("ITALIC"))
					Style = Typeface.ITALIC;
				else if (fontStyle.equalsIgnoreCase("UNDERLINE"))
					Style = FontInfo.UNDERLINE;
			}
			else
			{
				IsEmpty = true;
			}
		}
		catch(Exception ex){
			// A null or unparsable data string lands here. IsEmpty is set only here or on a wrong
			// field count.
			Log.e("G2FontInfo", "Failed to parse data: '" + data +"'" , ex);
			IsEmpty = true;
		}
	}
	
	public boolean IsEmpty;
	public int Size;
	public int Style;
}
