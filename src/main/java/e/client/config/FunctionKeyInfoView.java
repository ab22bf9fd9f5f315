/*
 * Draws one function key row. On the left is a vertical stack with the function name above its
 * shortcut keys; on the right is the comment, vertically centred. The constructor builds the child
 * views and sets the comment once. setFunctionKey refreshes only the name and the shortcuts, and
 * the adapter calls it when it reuses a row.
 */
package e.client.config;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("unused")
public class FunctionKeyInfoView extends RelativeLayout {

    TextView mFunctionName, mShortcuts, mComment;
    FunctionKeyInfo mFunctionKey;

    public FunctionKeyInfoView(Context context, FunctionKeyInfoViewModel functionKey) {
        super(context);

        final float scale = getResources().getDisplayMetrics().density;
        // 10 dp converted to pixels, truncated; at density 2.0 this is 20 px. It is used as the
        // comment's right padding and the stack's left padding.
        int paddingFive = (int)(scale * 10.0f);

        mComment = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mComment.setLayoutParams(layoutParams);
        mComment.setTextColor(Color.DKGRAY);
        mComment.setPadding(0, 0, paddingFive, 0);
        mComment.setText(functionKey.Comment);

        // 6 dp above the name and 1 dp below it, rounded to whole pixels; at density 1.5 these are
        // 9 px and 2 px.
        int top = Math.round(6.0f * getResources().getDisplayMetrics().density);
        int bottom = Math.round(1.0f * getResources().getDisplayMetrics().density);

        mFunctionName = new TextView(context);
        mFunctionName.setPadding(0, top,0, bottom);
        // setTextSize with a bare number uses sp units, so the name is 22 sp and the shortcuts 17
        // sp.
        mFunctionName.setTextSize(22);

        mShortcuts = new TextView(context);
        mShortcuts.setTextSize(17);

        LinearLayout layout = new LinearLayout(context);
        LayoutParams layout_params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layout.setPadding(paddingFive, 0, 0, 0);
        layout.setLayoutParams(layout_params);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(mFunctionName);
        layout.addView(mShortcuts);

        super.addView(layout);
        super.addView(mComment);

        // Called last because it writes into mShortcuts and mFunctionName, which must already
        // exist.
        setFunctionKey(functionKey);
    }

    public void setFunctionKey(FunctionKeyInfoViewModel functionKey) {
        mFunctionKey = functionKey;
        // Comment is set in Constructor
        mShortcuts.setText(functionKey.ShortcutKeysAsString);
        mFunctionName.setText(functionKey.FunctionName);
    }

    /**
     * Returns the view model stored by setFunctionKey, typed as its FunctionKeyInfo base.
     */
    public FunctionKeyInfo getFunctionKey() {
        return mFunctionKey;
    }

}
