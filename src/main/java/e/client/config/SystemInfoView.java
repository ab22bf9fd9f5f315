/*
 * Builds one list row for a configured system in code, with its name over its host on the left and
 * a dark-gray comment on the right; setSystem refreshes name and host so the row can be reused.
 */
package e.client.config;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SystemInfoView extends RelativeLayout
{
	SystemInfoViewModel mSystem;

	TextView mComment;
	TextView mName;
	TextView mHost;

	public SystemInfoView(Context context, SystemInfoViewModel system)
	{
		super(context);

		float scale = getResources().getDisplayMetrics().density;
		// 10 dp in pixels for the outer padding, e.g. 30 px at density 3.0; the cast truncates any
		// fraction.
		int dpAsPixels = (int) (scale * 10.0f);

		// add comment to top right corner
		mComment = new TextView(context);
		RelativeLayout.LayoutParams commentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		commentLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		commentLayoutParams.addRule(CENTER_VERTICAL);
		mComment.setLayoutParams(commentLayoutParams);
		mComment.setTextColor(Color.DKGRAY);
		mComment.setPadding(0, 0, dpAsPixels, 0);
		// Set once here; setSystem does not touch it, so rows reused by SystemAdapter keep the
		// comment they were built with.
		mComment.setText(system.Comment);

		mName = new TextView(context);
		mName.setPadding(0, 15, 0, 2);
		mName.setTextSize(22);

		mHost = new TextView(context);
		mHost.setTextSize(17);

		LinearLayout linearLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		linearLayoutParams.addRule(ALIGN_PARENT_LEFT);
		linearLayout.setPadding(dpAsPixels, 0, 0, 0);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		linearLayout.addView(mName);
		linearLayout.addView(mHost);

		super.addView(linearLayout);
		super.addView(mComment);

		setSystem(system);
	}

	public void setSystem(SystemInfoViewModel system)
	{
		mSystem = system;
		mHost.setText(mSystem.Host);
		mName.setText(mSystem.Name);
	}

	/**
	 * Returns the view model as a plain SystemInfo.
	 */
	public SystemInfo getSystem()
	{
		return mSystem;
	}
}
