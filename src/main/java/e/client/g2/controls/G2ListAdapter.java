/*
 * Supplies a list of strings to a list or spinner, drawing each item as a new black TextView and
 * using its position as its id.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class G2ListAdapter extends BaseAdapter implements SpinnerAdapter {

	ArrayList<String> _items;
	Context _context;

	public G2ListAdapter(ArrayList<String> items, Context context) {
		_items = items;
		_context = context;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is built on every call; convertView is never reused.
		TextView t = new TextView(_context);
		t.setTextColor(Color.BLACK);
		t.setText(_items.get(position));
		return t;
	}

}
