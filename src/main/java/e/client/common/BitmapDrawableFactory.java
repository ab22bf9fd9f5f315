/*
 * Turns the raw bytes of a ResourceInfo into a drawable by decoding the whole Data array as one
 * bitmap for the given resources.
 */
package e.client.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableFactory {
    public static BitmapDrawable create(IControlHelper helper, Resources resources, ResourceInfo i)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(i.Data, 0, i.Data.length);
        return new BitmapDrawable(resources, bitmap);
    }
}
