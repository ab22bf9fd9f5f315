/*
 * Detailed variant of the shortcut grid adapter. It inflates the same item layout but fills each
 * cell with the function name, shortcut label, control text or name, and control type. It reuses
 * the parent's activity and item list and only overrides how a cell is bound.
 */
package e.client;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AvailableShortcutsAdapterDetailed extends AvailableShortcutsAdapter {
    /**
     * Declares its own mFunctionTextView, which hides the parent's field of the same name; getView
     * here writes to this one.
     */
    protected TextView mFunctionTextView;
    protected TextView mTypeTextView;

    public AvailableShortcutsAdapterDetailed(Activity activity, List<ShortcutDataItems> items){
        super(activity,items);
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

        mFunctionTextView = convertView.findViewById(R.id.functionItem);
        mFunctionTextView.setText(shortcutDataItems.functionName);

        mShortcutTextView = convertView.findViewById(R.id.shortcutItem);
        mShortcutTextView.setText(shortcutDataItems.shortcut);

        mControlTextView = convertView.findViewById(R.id.controlItem);
        // Same fallback as the compact adapter: an empty controlText shows controlName instead.
        if (shortcutDataItems.controlText.length() > 0) {
            mControlTextView.setText(shortcutDataItems.controlText);
        } else {
            mControlTextView.setText(shortcutDataItems.controlName);
        }

        mTypeTextView = convertView.findViewById(R.id.typeItem);
        mTypeTextView.setText(shortcutDataItems.controlType);

        return convertView;
    }
}
