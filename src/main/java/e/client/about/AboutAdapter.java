/*
 * Binds AboutInfo entries to list rows: each row shows Text1 on the first line and Text2 on the
 * second, and the second line is hidden when Text2 is empty.
 */
package e.client.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import e.client.R;

public class AboutAdapter extends ArrayAdapter<AboutInfo> {

	public AboutAdapter(Context context) {
		super(context, android.R.layout.two_line_list_item);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A recycled row is reused as it is, and a new row is inflated only when the list has none
		// to give. Either way the row must contain views with the ids text1 and text2.
		if (convertView == null) {			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.about_item, parent, false);
		}
		
		AboutInfo info = super.getItem(position);
		
		TextView text1View = (TextView)convertView.findViewById(android.R.id.text1);
		TextView text2View = (TextView)convertView.findViewById(android.R.id.text2);
		text1View.setText(info.Text1);
		text2View.setText(info.Text2);
		
		// Visibility is set on both branches because a recycled row may still be GONE from an
		// earlier item. A null or empty Text2 hides the second line, so that row shows as one
		// line.
		if (text2View.getText() == null || text2View.getText().length() == 0)
			text2View.setVisibility(View.GONE);
		else
			text2View.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
}
