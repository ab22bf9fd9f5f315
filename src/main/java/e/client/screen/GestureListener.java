/*
 * Gesture callbacks for a screen layout; flings return false and so are reported as not handled,
 * while other gestures keep the SimpleOnGestureListener defaults.
 */
package e.client.screen;

import android.view.GestureDetector;
import android.view.MotionEvent;

import e.client.view.ScreenLayout;

public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	ScreenLayout owner;
	
	public GestureListener(ScreenLayout owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
	    return false;
	}	
}
