/*
 * Builds either an Android Button, which can show text with an image above it, or an ImageButton,
 * which shows only an image, from a control's DOM node, then sizes it and reports clicks. The
 * constructor picks the widget type, applies the common properties and attaches the click listener
 * only when the control is enabled. It then shows an image already in the helper's storage,
 * requests the image asynchronously, or measures the bare button. When a requested image arrives,
 * onResourceLoaded dims it if the control is disabled, shows it and caches it. Each image change
 * re-runs CalculateSize, and the layout getters return the width and height it cached.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;

import e.client.common.BitmapDrawableFactory;
import e.client.common.IControlHelper;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.g2.common.AFlowControl;
import e.client.g2.common.G2Constants;
import e.client.util.Log;
import e.client.xml.DomHelper;

import org.w3c.dom.Node;

public class G2Button extends AFlowControl implements OnClickListener, ResourceLoadedCallback
{
	private enum ButtonType
	{
		TextAndImageButton,
		ImageButton
	};
	
	View _view;
	G2ButtonListener _eventHandler;
	/**
	 * This is the storage key for the image. It is _image itself when the control is enabled and
	 * _image + "#disabled" when it is not, so the dimmed copy is cached apart from the normal one.
	 */
	String _imagestoragename;

	String _image;
	int _width;
	int _height;
	ButtonType _buttonType;

	public G2Button(IControlHelper helper, Context context, Node element)
	{
		this(helper, context, element, null);
	}
	
	public G2Button(IControlHelper helper, Context context, Node element, G2ButtonListener eventHandler)
	{
		super(helper, context, element);

		_image = DomHelper.getStringAttribute(element, G2Constants.PROP_IMAGE, "").trim();
		boolean dispayImageOnly = DomHelper.getBoolAttribute(element, G2Constants.PROP_ONLY_DISPLAY_IMAGE, false);
		
		if(dispayImageOnly)
		{
			_buttonType = ButtonType.ImageButton;
		}
		else
		{
			_buttonType = ButtonType.TextAndImageButton;
		}
		
		createButton(context);
		
		_eventHandler = eventHandler;
		
		applyCommonProperties(_view);
		
		if(CommonProperties.isEnabled())
		{
			_view.setOnClickListener(this);
		}
		else
		{
			if(isTextAndImageButton())
			{
				((Button) _view).setTextColor(helper.GUI().DissabledTextColor);
			}
			
			// A disabled button gets no click listener and is marked unclickable, so a tap neither
			// calls _eventHandler nor fires a screen event.
			_view.setClickable(false);
		}
		
		if(_image.length() > 0)
		{
			if(!CommonProperties.isEnabled())
			{
				// onResourceLoaded sets the alpha on the drawable before caching it. Keeping the
				// disabled copy under its own key means an enabled button reading _image from
				// storage never gets a dimmed drawable.
				_imagestoragename = _image + "#disabled";

				if(Helper.existsInStorage(_imagestoragename))
				{
					BitmapDrawable drawable = (BitmapDrawable) Helper.getFromStorage(_imagestoragename);
					setImage(drawable);
				}
				else
				{
					// The request uses the plain image name, and the callback caches under
					// _imagestoragename. Until the callback measures the button, _width and
					// _height stay 0.
					Helper.requestResource(this, _image);					
				}
			}
			else
			{
				_imagestoragename = _image;

				if(Helper.existsInStorage(_imagestoragename))
				{
					Drawable drawable = (Drawable) Helper.getFromStorage(_imagestoragename);
					setImage(drawable);
				}
				else
				{
					Helper.requestResource(this, _image);					
				}
			}
		}
		else
		{
			// With no image, the button is measured now. When there is an image, sizing happens in
			// setImage or in the failure callback instead.
			CalculateSize();
		}
	}
	
	private boolean isTextAndImageButton()
	{
		// ImageButton derives from ImageView, not Button, so only the text variant passes this
		// check.
		return _view instanceof Button; 
	}
	
	private void createButton(Context context)
	{
		if(_buttonType == ButtonType.ImageButton)
		{
			_view = new ImageButton(context);
		}
		else
		{
			_view = new Button(context);
		}		
	}
	
	private void CalculateSize()
	{
		GridLayout.LayoutParams Params = new GridLayout.LayoutParams();
		Params.setGravity(Gravity.CENTER);
		
		if(isTextAndImageButton())
		{
			Button btn = (Button) _view;
			
			btn.setEms(5);
			btn.setLines(2);
			// Text of 26 characters or more is cut to its first 22 characters plus "...". For
			// example, 30 characters become 25, and because 25 is below the limit, a later
			// re-measure leaves the text alone.
			if(btn.getText().length() >= 26)
			{
				btn.setText(btn.getText().subSequence(0, 22) + "...");				
			}
		}

		_view.setLayoutParams(Params);

		// Passing 0 for both specs asks for MeasureSpec.UNSPECIFIED, so the view reports its
		// natural size with its current text and image.
		_view.measure(0, 0);
		_height = _view.getMeasuredHeight();
		_width = _view.getMeasuredWidthAndState();		
	}

	@Override
	public void onClick(View v)
	{
		// Exactly one path runs on each click: the listener if one was given, otherwise the screen
		// event.
		if(_eventHandler != null)
		{
			_eventHandler.onClick(this);
		}
		else
		{
			Helper.FireScreenEvent(getName(), G2Constants.EVENT_CLICK, "");
		}
	}

	void setImage(Drawable image)
	{
		if(isTextAndImageButton())
		{
			((Button) _view).setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
		}
		else
		{
			((ImageButton) _view).setImageDrawable(image);
		}
		
		CalculateSize();
	}

	@Override
	public void AfterScreenLoaded()
	{
		Log.d("G2Button", "AfterScreenLoaded");
	}

	@Override
	public void onResourceLoaded(ResourceInfo resourceInfo)
	{
		Drawable drawable = BitmapDrawableFactory.create(Helper, Context.getResources(), resourceInfo);
		
		if(!CommonProperties.isEnabled())
		{
			// The alpha is applied before the drawable is cached, so the copy stored under the
			// "#disabled" key is already dimmed when the constructor reuses it later.
			drawable.setAlpha(G2Constants.DISSABLED_ALPHA_LEVEL);
		}
		
		setImage(drawable);
		Helper.putToStorage(_imagestoragename, drawable);
	}

	@Override
	public void onResourceFailedToLoad(ResourceInfo resourceInfo)
	{
		Helper.putToStorage(resourceInfo.Name, null); //Puts null to storage -> no image is displayed.
		// The constructor skipped measuring while the request was pending, so the button is
		// measured here to get a size without an image.
		CalculateSize();
	}

	@Override
	public int CalculateMinHeight()
	{
		// All four size getters return the values cached by the last CalculateSize. They stay 0
		// while an image request is still pending.
		return _height;
	}

	@Override
	public int CalculateMinWidth()
	{
		return _width;
	}

	@Override
	public int CalculatePreferedHeight()
	{
		return _height;
	}

	@Override
	public int CalculatePreferedWidth()
	{
		return _width;
	}

	@Override
	public boolean HasFocus()
	{
		return false;
	}

	@Override
	public View getView()
	{
		return _view;
	}	
}
