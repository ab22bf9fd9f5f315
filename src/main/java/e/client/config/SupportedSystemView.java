/*
 * Builds one list row for a supported system type entirely in code: the type name and description
 * stacked on the left, and a dark-gray comment centred vertically on the right. setSystem
 * refreshes the left-hand texts so the row can be reused for another item.
 */
package e.client.config;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SupportedSystemView extends RelativeLayout
{
	SupportedSystemsViewModel mSupportedSystem;
	
	TextView mComment;
	TextView mSupportedSystemName;
	TextView mDescription;
	
	public SupportedSystemView(Context context, SupportedSystemsViewModel system)
	{
		super(context);
		
		float scale = getResources().getDisplayMetrics().density;
		// Converts 10 dp to pixels for the side padding; at density 2.0 this is 20 px, and the
		// cast truncates any fraction.
		int dpAsPixels = (int) (scale * 10.0f);

		// add comment to top right corner
		mComment = new TextView(context);
		RelativeLayout.LayoutParams commentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		commentLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		commentLayoutParams.addRule(CENTER_VERTICAL);
		mComment.setLayoutParams(commentLayoutParams);
		mComment.setTextColor(Color.DKGRAY);
		mComment.setPadding(0, 0, dpAsPixels, 0);
		// The comment is set only here; setSystem leaves it as is, so a reused row keeps its first
		// comment.
		mComment.setText(system.Comment);

		mSupportedSystemName = new TextView(context);
		// Padding values here are raw pixels, while setTextSize takes scaled pixels.
		mSupportedSystemName.setPadding(0, 15, 0, 2);
		mSupportedSystemName.setTextSize(22);

		mDescription = new TextView(context);
		mDescription.setTextSize(17);

		LinearLayout linearLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		linearLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linearLayout.setPadding(dpAsPixels, 0, 0, 0);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		linearLayout.addView(mSupportedSystemName);
		linearLayout.addView(mDescription);

		super.addView(linearLayout);
		super.addView(mComment);
		
		setSystem(system);
	}
	
	public void setSystem(SupportedSystemsViewModel system)
	{
		mSupportedSystem = system;
		mDescription.setText(mSupportedSystem.Description);
		mSupportedSystemName.setText(mSupportedSystem.SystemType.toString());
	}
	
	/**
	 * Returns the stored view model through its base type.
	 */
	public SupportedSystems getSystem()
	{
		return mSupportedSystem;
	}
	
	
}
