/*
 * Spinner adapter over ISession items. The closed view is a single-line TextView built in code,
 * showing the upper-cased session text plus an optional title and styled from the theme. Drop-down
 * rows use the platform dropdown layout and show only the upper-cased text.
 */
package e.client.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import e.client.R;
import e.client.common.ISession;

public class SessionsAdapter extends ArrayAdapter<ISession> {
	int mTitleStyle;
	Context mContext;
	String mTitle;

	public SessionsAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_dropdown_item);
		mContext = context;
		super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Use the THEME and style to determine the style of title
		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
				null, R.styleable.ThemeAttributes, -1, 0);
		// Reads index 3 of the ThemeAttributes styleable; 0 means it is not set, and then getView
		// leaves the default text appearance.
		mTitleStyle = typedArray.getResourceId(3, 0);
		typedArray.recycle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ISession session = this.getItem(position);
		TextView label = null;

		// create a new view or reuse the existing one
		if (convertView == null) {
			label = new TextView(mContext);
			label.setSingleLine();
			// Ellipsizing at the start keeps the end of the text visible, including the title when
			// one is set.
			label.setEllipsize(TextUtils.TruncateAt.START);

			// Use right style.
			if (mTitleStyle != 0)
				label.setTextAppearance(mContext, mTitleStyle);
		} else
			label = (TextView) convertView;

		// Set the session text and the title
		if (mTitle != null && mTitle.length() > 0)
			label.setText(session.getText().toUpperCase() + "  |  " + mTitle);
		else
			label.setText(session.getText().toUpperCase());
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ISession session = this.getItem(position);
		View v = super.getDropDownView(position, convertView, parent);

		// Update the existing view
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		// text1 is the TextView id inside simple_spinner_dropdown_item; the title is never shown
		// in drop-down rows.
		tv.setText(session.getText().toUpperCase());
		return v;
	}

	public void setTitle(String title) {
		// Takes effect on the next getView. For example, session "main" with title "Home" shows
		// "MAIN  |  Home", while a null or empty title shows just "MAIN".
		mTitle = title;
	}
}
