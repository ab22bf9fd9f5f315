/*
 * Feeds a list of shortcut items into a grid, one cell per item, and defines ShortcutDataItems,
 * the plain record both shortcut screens build and both adapters read. Each cell shows the
 * shortcut label and the control's text, falling back to the control name, and hides the function
 * name field. The detailed subclass reuses the activity and the list and overrides only getView to
 * fill more fields.
 */
package e.client;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AvailableShortcutsAdapter extends BaseAdapter {

    /**
     * Public mutable record with no defaults, so any field left unset is null, such as
     * functionName in the compact list.
     */
    public static class ShortcutDataItems {
        public String controlName;
        public String controlText;
        public String controlType;
        public String functionName;
        public String shortcut;
    }

    protected Activity mActivity;
    protected List<ShortcutDataItems> mShortcutDataItems;
    /**
     * These view fields are overwritten on every getView call and only point at the most recently
     * bound cell.
     */
    protected TextView mControlTextView;
    protected TextView mFunctionTextView;
    protected TextView mShortcutTextView;

    public AvailableShortcutsAdapter(Activity activity, List<ShortcutDataItems> items){
        super();
        mActivity = activity;
        mShortcutDataItems = items;
    }

    @Override
    public int getCount() {
        return mShortcutDataItems.size();
    }


    @Override
    public Object getItem(int position) {
        return mShortcutDataItems.get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        // Give guarantee that one line(layout file) is not be inflated again and again that results in memory usage.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.available_shortcuts_item, null);
        }
        // Get current shortcut data source
        ShortcutDataItems shortcutDataItems = mShortcutDataItems.get(position);

        mShortcutTextView = convertView.findViewById(R.id.shortcutItem);
        mShortcutTextView.setText(shortcutDataItems.shortcut);

        mControlTextView = convertView.findViewById(R.id.controlItem);
        // controlText must be non-null here; an empty text falls back to controlName.
        if (shortcutDataItems.controlText.length() > 0) {
            mControlTextView.setText(shortcutDataItems.controlText);
        } else {
            mControlTextView.setText(shortcutDataItems.controlName);
        }

        mFunctionTextView = convertView.findViewById(R.id.functionItem);
        // The item layout also has a function field, which the detailed adapter fills; this
        // compact view hides it.
        mFunctionTextView.setVisibility(View.GONE);

        return convertView;
    }
}
