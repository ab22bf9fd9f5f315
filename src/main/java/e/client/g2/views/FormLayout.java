/*
 * Fills its whole area with a single main control: onMeasure gives that control exactly the
 * offered width and height, and onLayout places it at the origin at full size. setMainview must
 * run before the first measure, because both passes use the main control.
 */
package e.client.g2.views;

import android.content.Context;
import android.view.ViewGroup;

import e.client.g2.common.AFlowControl;

public class FormLayout extends ViewGroup {

	Context _context;
	AFlowControl _mainview;
	
	public void setMainview(AFlowControl view){
		_mainview = view;
		addView(_mainview.getView());
	}
	
	public FormLayout(Context context) {
		super(context);
		_context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
       
        _mainview.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        
        setMeasuredDimension(width, height);
    
		
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	
		_mainview.getView().layout(0, 0, right -left, bottom - top);
		
	}
	

}
