/*
 * Builds one list row as a RelativeLayout: an icon at the left, a vertical block with a bold title
 * and a details text, and, by select mode, a radio button (1) or check box (2) at the right.
 * setTag binds a G2GridRow, filling text and image cells through setCells, copying the row's
 * selection into the control, and applying the row style's icon, background and text color. Image
 * cells add a placeholder container and a spinner beside the icon, which are filled at once from a
 * local cache or later by an async load callback. Clicks on the selection control and on the row
 * reach a GridRowCheckedListener only once setCheckedChangedListener has set one.
 */
package e.client.g2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import e.client.R;
import e.client.common.IControlHelper;
import e.client.g2.controls.G2GridColumn;
import e.client.g2.controls.G2GridRow;
import e.client.g2.controls.G2RemoteImage;
import e.client.screen.RemoteImageUrlParser;
import e.client.util.Util;

public class GridRowLayout extends RelativeLayout implements android.view.View.OnClickListener
{

	ImageView						_imageView;

	ProgressBar						_progressView;

	RelativeLayout					_imageViewBackgroundContainer;

	/**
	 * Fixed child ids, used so RelativeLayout rules in this row can refer to sibling views; they
	 * need to be unique only within one row.
	 */
	static int						_iconId					= 1;

	static int						_lineViewId				= 2;

	static int						_radioId				= 3;

	static int						_checkedId				= 4;

	static int						_imageViewBackgroundContainerId	= 5;

	/**
	 * Any value other than 1 or 2 leaves both _radio and _checked null, so no selection control is
	 * shown and isChecked returns false.
	 */
	int								_selectMode;

	ImageView						_icon;

	LinearLayout					_lineview;

	TextView						_title;

	TextView						_details;

	RadioButton						_radio;

	CheckBox						_checked;

	/**
	 * Row model bound by setTag; setChecked writes into it, so it has to be set before setChecked
	 * runs.
	 */
	G2GridRow						_tag;

	IControlHelper					_helper;

	/**
	 * True until the first non-image cell has been placed in the title; setCells resets it on
	 * every bind.
	 */
	boolean							_makelinetitle			= true;

	Context							_context;

	GridRowCheckedListener			_listener;

	public GridRowLayout(Context context, IControlHelper helper, int selectMode, int iconlayoutWidth)
	{
		super(context);
		_context = context;
		_helper = helper;
		_selectMode = selectMode;
		_icon = new ImageView(context);
		_icon.setId(_iconId);
		_icon.setMinimumWidth(iconlayoutWidth);
		_icon.setBackgroundColor(getResources().getColor(R.color.client_background));
		super.addView(_icon);
		_lineview = new LinearLayout(context);
		_lineview.setOrientation(LinearLayout.VERTICAL);

		float density = getResources().getDisplayMetrics().density;
		// Left padding of 4 dp in pixels, e.g. density 2.0 gives 8 px.
		int _5dp = Math.round(4 * density);
		_lineview.setPadding(_5dp, 0, 0, 0);
		_lineview.setId(_lineViewId);
		_title = new TextView(context);
		_title.setTextSize(_helper.GUI().LargeTextSize);
		_title.setTextColor(_helper.GUI().HighlightTextColor);
		_title.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		_title.setFocusable(false);
		_lineview.addView(_title);
		_details = new TextView(context);
		_details.setTextSize(_helper.GUI().NormalTextSize);
		_details.setTextColor(_helper.GUI().SecondaryTextColor);
		_details.setFocusable(false);
		_lineview.addView(_details);
		super.addView(_lineview);
		// select mode 1: single selection (radio button), 2: multiple selection (check box)
		if (selectMode == 1)
		{
			_radio = new RadioButton(context);
			_radio.setFocusable(false);
			_radio.setClickable(true);
			_radio.setOnClickListener(this);
			_radio.setLayoutParams(GetSelectOptionsLayoutParams());
			_radio.setId(_radioId);
			super.addView(_radio);
		}
		else if (selectMode == 2)
		{
			_checked = new CheckBox(context);
			_checked.setFocusable(false);
			_checked.setClickable(true);
			_checked.setOnClickListener(this);
			_checked.setLayoutParams(GetSelectOptionsLayoutParams());
			_checked.setId(_checkedId);
			super.addView(_checked);
		}
		// Set only after the selection control exists, because GetLineViewLayoutParams reads its
		// id for the LEFT_OF rule that keeps the text between the icon and that control.
		_lineview.setLayoutParams(GetLineViewLayoutParams(0, LayoutParams.WRAP_CONTENT, true, false));
		_icon.setLayoutParams(GetIconLayoutParams(true));
		super.setFocusable(false);
	}

	/**
	 * With boundlineview the icon stretches to the text block's top and bottom; otherwise it
	 * follows the image placeholder's, which setCells picks when the image is taller than the
	 * text.
	 */
	private RelativeLayout.LayoutParams GetIconLayoutParams(boolean boundlineview)
	{
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// _icon is at the leftmost part, and stretched the entire height of the G2GridRow
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		if (boundlineview)
		{
			param.addRule(RelativeLayout.ALIGN_TOP, _lineview.getId());
			param.addRule(RelativeLayout.ALIGN_BOTTOM, _lineview.getId());
		}
		else
		{
			param.addRule(RelativeLayout.ALIGN_TOP, _imageViewBackgroundContainerId);
			param.addRule(RelativeLayout.ALIGN_BOTTOM, _imageViewBackgroundContainerId);
		}
		return param;
	}

	/**
	 * offset becomes a left margin only when applyOffset is set; setCells passes the image width
	 * so the text starts past the image placeholder, which also sits right of the icon. With
	 * boundIcon false the block starts at the parent's left edge instead.
	 */
	private RelativeLayout.LayoutParams GetLineViewLayoutParams(int offset, int height, boolean boundIcon, boolean applyOffset)
	{
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		if (boundIcon)
			param.addRule(RelativeLayout.RIGHT_OF, _icon.getId());
		else
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		if (_selectMode == 1)
			param.addRule(RelativeLayout.LEFT_OF, _radio.getId());
		else if (_selectMode == 2)
			param.addRule(RelativeLayout.LEFT_OF, _checked.getId());
		if (applyOffset)
		{
			param.setMargins(offset, 0, 0, 0);
		}
		return param;
	}

	private RelativeLayout.LayoutParams GetSelectOptionsLayoutParams()
	{
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		return param;
	}

	/**
	 * setCells gives the same params object to the image container and the spinner, so the spinner
	 * covers the area where the image will appear.
	 */
	private RelativeLayout.LayoutParams GetImagePlaceholderLayoutParams(int width, int height, boolean boundlineview, boolean fromIcon)
	{
		// this view will always align on the right with the icon, and will only be added for rows that have image cells.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		// Optionally align top and bottom with the lineview
		if (boundlineview)
		{
			param.addRule(RelativeLayout.ALIGN_TOP, _lineview.getId());
			param.addRule(RelativeLayout.ALIGN_BOTTOM, _lineview.getId());
		}
		if (fromIcon)
			param.addRule(RelativeLayout.RIGHT_OF, _icon.getId());
		else
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return param;
	}

	private RelativeLayout.LayoutParams GetRemoteImageLayoutParams()
	{
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		return param;
	}

	/**
	 * ignoreColumns skips rebuilding cell text and images and keeps what the previous bind put
	 * there, while selection, icon and colors are still refreshed.
	 */
	public void setTag(G2GridRow obj, boolean ignoreColumns)
	{
		_tag = obj;
		if (!ignoreColumns)
			setCells(obj);
		setChecked(_tag.IsSelected);

		// Clearing first keeps a reused row from showing the previous row's icon when the new
		// style has no image.
		if (_icon.getDrawable() != null)
		{
			_icon.setImageDrawable(null);
		}
		if (_tag.Style != null)
		{
			if (_tag.Style.Image != null)
			{
				_icon.setImageDrawable(_tag.Style.Image);
			}
			// Integer.MAX_VALUE marks an unset color in the row style, here and in setTextColor.
			if (_tag.Style.BackgroundColor != Integer.MAX_VALUE)
			{
				StateListDrawable background = new StateListDrawable();
				// set background, but don't disable pressed state
				background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.TRANSPARENT));
				// StateListDrawable uses the first matching entry, and the empty state set matches
				// every state, so the pressed entry has to be added before it or it would never be
				// chosen.
				background.addState(new int[] {}, new ColorDrawable(_tag.Style.BackgroundColor));
				this.setBackground(background);
				//if you specify backgroundcolor but no forecolor, assume you meant primary for forecolor
				if(_tag.Style.ForeColor==Integer.MAX_VALUE)
					setTextColor(_helper.GUI().PrimaryTextColor);
				else
					setTextColor(_tag.Style.ForeColor);
			}
			else
			{
				// A ForeColor of Integer.MAX_VALUE here falls back to the default title and
				// details colors in setTextColor.
				setTextColor(_tag.Style.ForeColor);
				this.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		else
		{
			setTextColor(Integer.MAX_VALUE);
			this.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Integer.MAX_VALUE restores the default pair (highlight for title, secondary for details);
	 * any other value is applied to both texts.
	 */
	public void setTextColor(int color)
	{
		if (color == Integer.MAX_VALUE)
		{
			_title.setTextColor(_helper.GUI().HighlightTextColor);
			_details.setTextColor(_helper.GUI().SecondaryTextColor);
		}
		else
		{
			_title.setTextColor(color);
			_details.setTextColor(color);
		}
	}

	// a cheap shortcut to enumerate the subviews...only one at a time
	public void setChecked(boolean value)
	{
		if (_radio != null)
		{
			_radio.setChecked(value);
		}
		else if (_checked != null)
		{
			_checked.setChecked(value);
		}
		// The model is updated even when the row has no selection control.
		_tag.IsSelected = value;
	}

	/**
	 * Reads the on-screen control, not _tag.IsSelected.
	 */
	boolean isChecked()
	{
		if (_radio != null)
		{
			return _radio.isChecked();
		}
		else if (_checked != null)
		{
			return _checked.isChecked();
		}
		return false;
	}

	/**
	 * Walks Columns and Cells in parallel by index, so Cells needs at least as many entries as
	 * Columns. Of the non-image cells, the first becomes the title and the rest are joined with
	 * CRLF into details; e.g. cells "A", "B", "C" give title A and details "B\r\nC".
	 */
	void setCells(G2GridRow value)
	{
		int columnIndex;
		StringBuilder sb = new StringBuilder();
		_title.setText("");
		_makelinetitle = true;
		int imageWidthPx = -1;
		int imageHeightPx = -1;
		boolean hasImage = false;
		for (columnIndex = 0; columnIndex < value.Columns.size(); columnIndex++)
		{
			G2GridColumn column = value.Columns.get(columnIndex);
			String cellString = value.Cells.get(columnIndex);
			// An empty first cell is skipped outright, so the next text cell becomes the title.
			if (columnIndex == 0 && TextUtils.isEmpty(cellString))
				continue;
			if (column.IsImage)
			{
				boolean showImage = false;
				// Only columns with both sizes set get those dp sizes and a URL rewritten for
				// them; otherwise the placeholder is 100 by 50 dp and the URL is used as given.
				if (column.Width > 0 && column.Height > 0)
				{
					showImage = true;
					imageWidthPx = Util.dpToPx(column.Width);
					imageHeightPx = Util.dpToPx(column.Height);
				}
				else
				{
					imageWidthPx = Util.dpToPx(100);
					imageHeightPx = Util.dpToPx(50);
				}
				if (showImage)
				{
					// The cell is encoded before ConvertDpToPx and decoded after it, so the
					// converter sees the URL in encoded form.
					cellString = RemoteImageUrlParser.ConvertDpToPx(Uri.encode(cellString), column.Width, column.Height);
					cellString = Uri.decode(cellString);
				}
				// Each image cell empties the container and adds a fresh ImageView, so the
				// container holds one image at a time.
				CreateImageControlsAndProgressControl(imageWidthPx, imageHeightPx, View.INVISIBLE, View.VISIBLE);
				hasImage = true;
				final G2RemoteImage iv = new G2RemoteImage(_helper, this._context);
				// A hit in local storage fills the view at once; a miss shows the spinner,
				// registers callbacks that fill the view on success or failure, and starts the
				// load.
				boolean inStorageCache = iv.LoadImageFromLocalCache(cellString);
				if (inStorageCache)
				{
					RemoteImageListener(_imageView, _imageViewBackgroundContainer, _progressView, iv);
				}
				else
				{
					_progressView.setVisibility(View.VISIBLE);
					_imageView.setVisibility(View.INVISIBLE);
					_imageViewBackgroundContainer.setVisibility(View.INVISIBLE);
					iv.SetRefreshedEventListener(_imageView, _imageViewBackgroundContainer, _progressView, new G2RemoteImage.RefreshedImageListener() 
					{				
						@Override
						public void onRefreshedViewFailed(ImageView target, RelativeLayout parent, ProgressBar progress, G2RemoteImage def)
						{
							RemoteImageFailedListener(target, parent, progress, def);
						}
						
						@Override
						public void onRefreshedView(ImageView target, RelativeLayout parent, ProgressBar progress, G2RemoteImage def)
						{
							RemoteImageListener(target, parent, progress, def);
						}
					});
					iv.LoadImageFromLocalCacheOrAsync(cellString);
				}
				// A left margin equal to the image width moves the text past the placeholder; e.g.
				// a 60 dp column at density 2 gives a 120 px margin.
				_lineview.setLayoutParams(GetLineViewLayoutParams(imageWidthPx, LayoutParams.WRAP_CONTENT, true, true));
			}
			else
			{
				if (_makelinetitle)
				{
					_makelinetitle = false;
					_title.setText(cellString);
				}
				else
				{
					if (sb.length() > 0)
					{
						sb.append("\r\n");
					}
					sb.append(cellString);
				}
			}
		}
		_details.setText(sb.toString());
		if (hasImage)
		{
			// A spec of 0 is UNSPECIFIED, so this gives the natural height before layout.
			_lineview.measure(0, 0);
			// icon should top align, unless _lineview contents take less space than the image view, in, which case ditch top align
			// and set the vertical center of the icon to be aligned with the image.
			// If the _lineview is taller than the image, make the Image height equal to the _lineview, and the iconimage height equal to the
			// _lineview; otherwise make the icon height in line with the image's height.
			boolean lineViewIsTaller = _lineview.getMeasuredHeight() >= imageHeightPx;
			// Ties count as taller: a 120 px line view against a 120 px image binds the
			// placeholder to the text block and keeps the icon on the text, while an 80 px line
			// view lets the icon follow the placeholder instead.
			RelativeLayout.LayoutParams placeholderLayout = GetImagePlaceholderLayoutParams(imageWidthPx, imageHeightPx, lineViewIsTaller, true);
			_imageViewBackgroundContainer.setLayoutParams(placeholderLayout);
			_progressView.setLayoutParams(placeholderLayout);
			_icon.setLayoutParams(GetIconLayoutParams(lineViewIsTaller));
		}
		else if (_imageViewBackgroundContainer != null)
		{
			// A previous bind of this reused row created image views; they are hidden and the text
			// and icon return to their no-image layout.
			_imageViewBackgroundContainer.setVisibility(View.GONE);
			_progressView.setVisibility(View.GONE);
			_lineview.setLayoutParams(GetLineViewLayoutParams(0, LayoutParams.WRAP_CONTENT, true, false));
			_icon.setLayoutParams(GetIconLayoutParams(true));
		}
	}

	/**
	 * Copies the bitmap from the loader's own ImageView into the row's image view, so the loader's
	 * drawable has to be a BitmapDrawable, then swaps the spinner for the image.
	 */
	private void RemoteImageListener(final ImageView imageView, final RelativeLayout relativeLayout, final ProgressBar progressBar, final G2RemoteImage iv)
	{
		imageView.setImageBitmap(((BitmapDrawable) ((ImageView) iv.getView()).getDrawable()).getBitmap());
		imageView.setVisibility(View.VISIBLE);
		relativeLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	private void RemoteImageFailedListener(final ImageView imageView, final RelativeLayout relativeLayout, final ProgressBar progressBar, final G2RemoteImage iv)
	{
		// Same display steps as RemoteImageListener, but the bitmap is also written to the storage
		// cache under the loader's source.
		Bitmap bmp = ((BitmapDrawable) ((ImageView) iv.getView()).getDrawable()).getBitmap();
		iv.PutToStorageCache(iv.GetSource(), bmp);
		imageView.setImageBitmap(bmp);
		imageView.setVisibility(View.VISIBLE);
		relativeLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * The container and spinner are created once and added to the row; later calls only empty the
	 * container and reuse both, so width and height matter only on the first call, and setCells
	 * sets their final params afterwards.
	 */
	private void CreateImageControlsAndProgressControl(int width, int height, int imgVisibility, int progressVisibility)
	{
		if (_imageViewBackgroundContainer != null)
			_imageViewBackgroundContainer.removeAllViews();
		if (_imageViewBackgroundContainer == null)
		{
			_imageViewBackgroundContainer = new RelativeLayout(_context);
			_imageViewBackgroundContainer.setLayoutParams(GetImagePlaceholderLayoutParams(width, height, false, true));
			_imageViewBackgroundContainer.setBackgroundColor(getResources().getColor(R.color.client_background));
			float density = getResources().getDisplayMetrics().density;
			int _2dp = Math.round(2 * density);
			// Right padding of 2 dp in pixels, e.g. density 3 gives 6 px.
			_imageViewBackgroundContainer.setPadding(0, 0, _2dp, 0);
			_imageViewBackgroundContainer.setId(_imageViewBackgroundContainerId);
			super.addView(_imageViewBackgroundContainer);
		}

		_imageViewBackgroundContainer.setVisibility(imgVisibility);
		_imageView = new ImageView(_context);
		_imageView.setLayoutParams(GetRemoteImageLayoutParams());
		_imageView.setVisibility(imgVisibility);
		_imageViewBackgroundContainer.addView(_imageView);
		if (_progressView == null)
		{
			_progressView = new ProgressBar(_context);
			_progressView.setLayoutParams(GetImagePlaceholderLayoutParams(width, height, false, true));
			_progressView.setIndeterminate(true);
			_progressView.setBackgroundColor(getResources().getColor(R.color.client_background));
			super.addView(_progressView);
		}

		_progressView.setVisibility(progressVisibility);
	}

	/**
	 * Receives clicks from the radio button or check box and reports the state that isChecked
	 * reads.
	 */
	@Override
	public void onClick(View v)
	{
		if (_listener != null)
			_listener.onCheckedChanged(this, this.isChecked());
	}

	/**
	 * With no listener set, the click is dropped.
	 */
	public void onRowClick(View v)
	{
		if (_listener != null)
			_listener.onRowSelected(this);
	}

	public void setStylingAttributes(int iconLayoutWidth)
	{
		_icon.setMinimumWidth(iconLayoutWidth);
	}

	/**
	 * Returns the bound row model rather than any object stored through View.setTag(Object).
	 */
	@Override
	public G2GridRow getTag()
	{
		return _tag;
	}

	public void setCheckedChangedListener(GridRowCheckedListener checkedChangedListener)
	{
		_listener = checkedChangedListener;
	}
}
