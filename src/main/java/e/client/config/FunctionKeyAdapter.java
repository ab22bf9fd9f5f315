/*
 * Adapts a list of function keys to an Android BaseAdapter. Each FunctionKeyInfo is wrapped in a
 * FunctionKeyInfoViewModel that carries a comment, and each row is drawn as a FunctionKeyInfoView.
 */
package e.client.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FunctionKeyAdapter extends BaseAdapter {
    Context mContext;
    /**
     * The backing list. getCount, getItem and getView index straight into it, so any position
     * passed in must be below its size.
     */
    ArrayList<FunctionKeyInfoViewModel> FunctionKeys = new ArrayList<>();

    public FunctionKeyAdapter(Context context) {
        mContext = context;
    }

    public FunctionKeyAdapter(Context context,
                              ArrayList<FunctionKeyInfo> functionKeys,
                              String comment) {
        FunctionKeys = new ArrayList<>();
        mContext = context;
        // Every key in the list gets the same comment string.
        for (FunctionKeyInfo functionKey : functionKeys) {
            addFunctionKey(functionKey, comment);
        }
    }

    public void addFunctionKey(FunctionKeyInfo functionKey, String comment) {
        // The view model joins the parsed ShortcutKeys list with ";", not with the "," the keys
        // were first split on.
        FunctionKeyInfoViewModel viewModel = new FunctionKeyInfoViewModel(functionKey.FunctionName, functionKey.ShortcutKeys, comment);
        FunctionKeys.add(viewModel);
    }

    @Override
    public int getCount() {
        return FunctionKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return FunctionKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        if (convertView != null) {
            // Assumes any recycled view was created by this adapter. setFunctionKey updates the
            // name and shortcuts but not the comment, so a reused row keeps the comment it was
            // built with.
            FunctionKeyInfoView view = (FunctionKeyInfoView) convertView;
            view.setFunctionKey(FunctionKeys.get(position));
            return view;
        } else
            return new FunctionKeyInfoView(mContext, FunctionKeys.get(position));
    }
}
