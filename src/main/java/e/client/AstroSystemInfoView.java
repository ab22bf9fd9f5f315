/*
 * Builds a list-row view for one system entirely in code. Name, host and profile key are stacked
 * vertically on the left, and the system's comment is aligned right and centred vertically. The
 * constructor creates the views and then calls setSystem, which fills the three left-hand texts
 * and keeps the model that getSystem returns. Calling setSystem again rebinds those texts to
 * another system, but the comment text is set only in the constructor.
 */
package e.client;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AstroSystemInfoView extends RelativeLayout {
	
	AstroSystemInfoViewModel mSystem;
	TextView mComment; 
	TextView mName;
	TextView mHost;
	TextView mProfileKey;
	
	public AstroSystemInfoView(Context context, AstroSystemInfoViewModel system) {
		super(context);

		// Apply Main layout
		int screenWidth = (int) (10 * getResources().getDisplayMetrics().density);
		
		mComment = new TextView(context); 
        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        commentParams.addRule(ALIGN_PARENT_RIGHT);
        commentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mComment.setLayoutParams(commentParams);
        mComment.setTextColor(Color.DKGRAY);
        // screenWidth holds 10 dp converted to pixels, for example 20 px at density 2.0; it serves
        // as this right padding and as the left column's left padding.
        mComment.setPadding(0, 0, screenWidth, 0);  
        mComment.setText(system.Comment);
		
		mName = new TextView(context);
		mName.setPadding(0, 15, 0, 2);
		mName.setTextSize(22);
		
		mHost = new TextView(context);
		mHost.setTextSize(17);
		
		mProfileKey = new TextView(context);
		mProfileKey.setTextSize(17);

		LinearLayout leftLayout = new LinearLayout(context); 
		RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayout.setPadding(screenWidth, 0, 0, 0);
		leftLayout.setLayoutParams(leftLayoutParams);
		
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.addView(mName);
		leftLayout.addView(mHost);
		leftLayout.addView(mProfileKey);
		super.addView(leftLayout);
		super.addView(mComment);
		
		setSystem(system);
	}
	
	public void setSystem(AstroSystemInfoViewModel system) {
		
		mSystem = system;
		mHost.setText(system.Host);
		mName.setText(mSystem.Name);
		mProfileKey.setText(system.ProfileKey);

	}
	
	public AstroSystemInfoViewModel getSystem() {
		return mSystem;
	}
}
