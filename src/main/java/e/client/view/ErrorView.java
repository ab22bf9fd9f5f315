/*
 * Scrollable, multi-line text view for an error message, inset by 20 density-independent pixels on
 * every side.
 */
package e.client.view;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

public class ErrorView extends ScrollView {
  TextView mText;

  public void setText(String error) {
    mText.setText(error);
  }

  public ErrorView(Context context) {
    super(context);
    super.setVerticalScrollBarEnabled(true);
    super.setHorizontalScrollBarEnabled(true);
    mText = new TextView(context);
    super.addView(mText);
    mText.setSingleLine(false);
    // Converts 20 dp to pixels, for example 40 px at density 2.
    int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
    mText.setPadding(padding, padding, padding, padding);
  }

}
