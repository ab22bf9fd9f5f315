/*
 * Full-frame busy screen with a centred indeterminate spinner, a label to its right, and a small
 * back-to-cancel hint at the bottom right. setText changes the label and the spinner's visibility;
 * displayEmptyView blanks both while keeping the layout.
 */
package e.client.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WorkingView extends FrameLayout {

  ProgressBar mProgress;
  TextView mText;

  public void setText(String text, boolean showprogress) {
    mText.setText(text);
    if (showprogress) {
      mProgress.setVisibility(View.INVISIBLE);
    } else {
      mProgress.setVisibility(View.VISIBLE);
    }
  }

  public void displayEmptyView() {
    mText.setText("");
    // INVISIBLE rather than GONE keeps the spinner's space, so the label does not shift.
    mProgress.setVisibility(View.INVISIBLE);
  }

  public WorkingView(Context context) {
    super(context);

    RelativeLayout layout = new RelativeLayout(context);
    FrameLayout.LayoutParams playout =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    playout.gravity = Gravity.CENTER;
    layout.setLayoutParams(playout);

    // animation: round cycling
    mProgress = new ProgressBar(context);
    // Fixed ids let the label's RelativeLayout rules refer to the spinner.
    mProgress.setId(1);
    mProgress.setIndeterminate(true);
    layout.addView(mProgress);

    // label
    mText = new TextView(context);
    mText.setId(2);
    mText.setText("Loading...");
    // Text sizes here are in scaled pixels.
    mText.setTextSize(15);
    // Converts 8 dp to pixels, rounded; at density 1.5 that is a 12 px gap between spinner and
    // label.
    int padding = Math.round(8 * getResources().getDisplayMetrics().density);
    mText.setPadding(padding, 0, 0, 0);
    RelativeLayout.LayoutParams rplayout =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    rplayout.addRule(RelativeLayout.RIGHT_OF, mProgress.getId());
    rplayout.addRule(RelativeLayout.CENTER_VERTICAL, mProgress.getId());
    layout.addView(mText, rplayout);


    super.addView(layout);

    // small hint that user can switch back.
    TextView hint = new TextView(context);
    hint.setText("(Press back to cancel)");
    FrameLayout.LayoutParams hintlayout =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    hintlayout.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    hint.setLayoutParams(hintlayout);
    hint.setTextSize(12);
    super.addView(hint);
  }
}
