package e.client.view.buttonbar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import e.client.R;
import e.client.actionbar.ActionItem;

import java.util.Vector;

/**
 * 
 * "Virtual" ButtonBar baseclass, to be extended via the inherit-by-delegation-technique by <br>
 * a horizontally and vertically implement made ButtonBarView : {@link ButtonBarViewHorizontal} and {@link ButtonBarViewVertical}<br>
 * <br>
 * It is responsible
 * <ul>
 * <li>to add/remove buttons to/from the ButtonBarView/-Helper</li>
 * <li>to handle click events of each button, by notify any attached listener</li>
 * </ul> 
 *
 */
public class ButtonBarViewHelper{

	private FrameLayout _view;
	private LinearLayout _layout;
	
	private int _orientation;
	private int _gravity;
	
	private Drawable _transparentImagePlaceholder;
	
	private Vector<ButtonClickEventListener> _buttonClickEventListeners;
	
	/**
	 * Constructor used by extending classes or instanciating the class directly
	 * 
	 * @param frameLayout - to be in charge of all button- and layout-manipulation
	 * @param orientation - of the layout: 0 -> horizontal, 1 -> vertical
	 * @param gravity - of the layout inside the frameLayout: {@link Gravity} constants 
	 */
	ButtonBarViewHelper(FrameLayout frameLayout, int orientation, int gravity) {
		
		_buttonClickEventListeners = new Vector<ButtonClickEventListener>();
		
		
		_view = frameLayout;
		_orientation = orientation;
		_gravity = gravity;
		
		
	}

	/**
	 * Initialization of each ButtonBar(-View/-ViewHelper)
	 * 
	 * @param attrs
	 * @param defStyle
	 */
	void init(AttributeSet attrs, int defStyle) {
		// Must run before clearButtons, addButton or GetLayout, since _layout stays null until
		// here. The new layout becomes a child of _view, which is the bar itself.
		_layout = new LinearLayout(_view.getContext());
		
        FrameLayout.LayoutParams layoutParams = 
        		new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
       // The orientation value goes straight to LinearLayout, so 0 means horizontal and 1 means
       // vertical, matching LinearLayout.HORIZONTAL and VERTICAL.
       _layout.setOrientation(_orientation);
       layoutParams.gravity = _gravity;        
        
        _view.addView(_layout, layoutParams);
	}

	/**
	 * Removes all ActionItems out of the ButtonBarView
	 */
	void clearButtons(){
		_layout.removeAllViews();
	}

	/**
	 * Adds a custom Button to the ButtonBarView calls Click-Event handlers
	 * 
	 * @param button - ActionItem to add to the ButtonBarView
	 */
	void addButton(ActionItem button) {
		Button b = new Button(_view.getContext());
		
        // The tag carries the ActionItem so that onButtonClick can hand it to listeners without
        // keeping a separate map.
        b.setTag(button);
        
		SpannableString  spanString = new SpannableString (button.Text);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
		b.setText(spanString);
        
        
        

        // Every button gets a top drawable, using the transparent placeholder when the item has no
        // image.
        Drawable buttonImage = button.Image != null ? button.Image : getTransparentImagePlaceholder();
                
		b.setCompoundDrawablesWithIntrinsicBounds(null, buttonImage, null, null);
        
        LinearLayout.LayoutParams layoutParams = 
        		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
                
        Resources r = _view.getResources();
        // These convert dip to pixels and round. At density 1.5, 7dp gives 10.5, which rounds to
        // 11 px; 2dp gives 3 px; 5dp gives 7.5, which rounds to 8 px.
        int buttonMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics()));
        int buttonPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics()));
        int buttonBottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics()));

        
        // Horizontal bars get extra bottom padding instead of vertical margins. At density 1.5 the
        // bottom padding is 3 + 8 = 11 px.
        if(_orientation == 0){
            b.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding + buttonBottomMargin - 0);
            layoutParams.setMargins(buttonMargin, 0, buttonMargin, 0);

        }else{
            b.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        	layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        }
        
        // This applies only when the label is empty and _view has exactly one child. The image
        // moves from the top slot to the bottom slot.
        if(spanString.toString().isEmpty() && (_view.getChildCount()==1)){
        	// this button only holds an ImageDrawable
        	b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, buttonImage);
        	b.setPadding(0,0,0,0);
                        
            DisplayMetrics dm = _view.getResources().getDisplayMetrics();  
            double density  = dm.density;
            // The fixed size scales with density: at 2.0 it is 76 px high and 56 px wide.
            int buttonHeight = (int) Math.round(38*density);  
            int buttonWidth = (int) Math.round(28*density);
            b.setWidth(buttonWidth);
        	b.setHeight(buttonHeight);
        	
        	layoutParams.gravity = Gravity.BOTTOM;
        }
        
        b.setOnClickListener(_buttonClickListener);
        b.setLayoutParams(layoutParams);
        // Enabled is read once, here; later changes to the ActionItem do not reach this button
        // unless it is added again.
        b.setEnabled(button.Enabled);
		_layout.addView(b, layoutParams);            
	}
	

	/**
	 * Adds a ButtonClickEventListener to the bar <br>
	 * so than when a button has been clicked, clicked Button as parameter that listener is being notified
	 * 
	 * @param listener
	 */
	void addButtonClickEventListner(ButtonClickEventListener listener) {
        // Vector keeps registration order. A listener added twice is notified twice.
        _buttonClickEventListeners.add(listener);
	}
	
	/**
	 * Removes a ButtonClickEventListener from the bar
	 * 
	 * @param listener
	 */
	void removeButtonClickEventListener(ButtonClickEventListener listener){
        // Removes only the first matching registration.
        _buttonClickEventListeners.remove(listener);
	}
	
	/**
	 * ClickEvent handler of all buttons, passing the clicked ActionItem to each registered listener.
	 */
    private View.OnClickListener _buttonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            onButtonClick(view);
        }
    };

    /**
     * notify ActionItem clicked event to each listener
     * 
     * @param v
     */
	private void onButtonClick(View v)  {
        if (_buttonClickEventListeners.isEmpty()) return;
        
        
        for(ButtonClickEventListener listener : _buttonClickEventListeners){
        	// Every listener receives the same ActionItem, the one stored by setTag in addButton.
        	ActionItem clickedButton = (ActionItem) v.getTag();
        	listener.onClick(clickedButton);
        }
    }

	
    /**
     * Loaded once on first use, then shared by all buttons without an image.
     */
    private Drawable getTransparentImagePlaceholder(){
    	if(_transparentImagePlaceholder == null)
    		_transparentImagePlaceholder = 
    			_view.getResources().getDrawable(R.drawable.transparent);
    	
    	return _transparentImagePlaceholder;
    }
	
	/**
	 * Returns null until init has run.
	 */
	public LinearLayout GetLayout(){
		return _layout;
	}



}
