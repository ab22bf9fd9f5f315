/*
 * Touch listener that feeds each touch event into a GestureDetector whose callbacks go to a
 * GestureListener built for the given layout.
 */
package e.client.screen;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import e.client.view.ScreenLayout;

public class GestureHelper extends GestureDetector implements View.OnTouchListener
{
    public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200; 
	
    public GestureHelper(Context context, ScreenLayout owner)
    {
    	super(context, new GestureListener(owner));
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returns whether the detector handled the event, which tells the view whether the touch
		// was consumed.
		return super.onTouchEvent(event);
	}
}
