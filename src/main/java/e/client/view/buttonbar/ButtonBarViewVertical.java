/*
 * Wraps a scroll view as a ButtonBarView that stacks ActionItem buttons in a column from the top,
 * delegating every call to a ButtonBarViewHelper. Each constructor creates the helper around this
 * view and then runs init, which places the single LinearLayout the buttons are added to. Clicks
 * reach registered listeners as the ActionItem stored on each button.
 */
package e.client.view.buttonbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import e.client.actionbar.ActionItem;
import e.client.components.views.IndicatedTopAlignedVerticalScrollView;

/**
 * A VerticalScrollView presenting and handling a each ActionItem as a Button and its ClickEvents<br>
 * Following structure is used FrameLayout::VerticalScrollview::LinearLayout::Buttons
 * <br>
 * by inherit-by-delegation the base class implementation of {@link ButtonBarView}<br>
 * 
 *
 */

public class ButtonBarViewVertical extends IndicatedTopAlignedVerticalScrollView implements ButtonBarView {

	/**
	 * One helper per bar, so each bar keeps its own button layout and listeners.
	 */
	private ButtonBarViewHelper _buttonButtonBarViewHelper;
	
	public ButtonBarViewVertical(Context context) {
		super(context);
		// VERTICAL is 1, so the helper takes its non-row branch: 2 dp padding on every side and a
		// 7 dp margin all round each button.
		_buttonButtonBarViewHelper = new ButtonBarViewHelper(this, LinearLayout.VERTICAL, Gravity.TOP);		
		// Creates the LinearLayout that later addButton and clearButtons calls use, so this must
		// come first.
		_buttonButtonBarViewHelper.init(null, 0);
	}
	
	public ButtonBarViewVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
		_buttonButtonBarViewHelper = new ButtonBarViewHelper(this, LinearLayout.VERTICAL, Gravity.TOP);		
		_buttonButtonBarViewHelper.init(attrs, 0);
	}

	public ButtonBarViewVertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_buttonButtonBarViewHelper = new ButtonBarViewHelper(this, LinearLayout.VERTICAL, Gravity.TOP);		
		_buttonButtonBarViewHelper.init(attrs, defStyle);
	}
		
	/* (non-Javadoc)
	 * @see e.client.view.buttonbar.ButtonBarView#clearButtons()
	 */
	@Override
	public void clearButtons(){
		_buttonButtonBarViewHelper.clearButtons();
	}
	
	/* (non-Javadoc)
	 * @see e.client.view.buttonbar.ButtonBarView#addButton(e.client.actionbar.ActionItem)
	 */
	@Override
	public void addButton(ActionItem button) {
		_buttonButtonBarViewHelper.addButton(button);
	}
	
	/* (non-Javadoc)
	 * @see e.client.view.buttonbar.ButtonBarView#addButtonClickEventListener(e.client.view.buttonbar.ButtonClickEventListener)
	 */
	@Override
	public void addButtonClickEventListener(ButtonClickEventListener listener) {
		// Removing a listener removes only one registration of it from the helper's Vector.
		_buttonButtonBarViewHelper.addButtonClickEventListner(listener);
	}
	
	/* (non-Javadoc)
	 * @see e.client.view.buttonbar.ButtonBarView#removeButtonClickEventListener(e.client.view.buttonbar.ButtonClickEventListener)
	 */
	@Override
	public void removeButtonClickEventListener(ButtonClickEventListener listener){
		_buttonButtonBarViewHelper.removeButtonClickEventListener(listener);
	}

}
