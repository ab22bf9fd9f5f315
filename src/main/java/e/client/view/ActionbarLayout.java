/*
 * Builds an action-bar row in code from a logo button, a title and a drop-down navigation Spinner,
 * placed left to right. Each setter changes one child's visibility or content. The bar listens to
 * its own Spinner, so picking an entry is passed on by position to the OnNavigationItemListener
 * last given through setListNavigationCallbacks.
 */
package e.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import e.client.R;
import e.client.actionbar.OnNavigationItemListener;

public class ActionbarLayout extends LinearLayout implements AdapterView.OnItemSelectedListener {

  ImageButton mLogo;
  TextView mTitle;
  Spinner mNavigationList;
  /**
   * Null until setListNavigationCallbacks sets it; while it is null, selections are dropped.
   */
  OnNavigationItemListener mNavigationListener;

  public ActionbarLayout(Context context) {
    this(context, null);
  }

  public ActionbarLayout(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ActionbarLayout(Context context, AttributeSet attrs, int defStyleAttrs) {
    super(context, attrs);

    // No attribute set is passed, so styled values come only from the current theme; the array
    // stays open until the title style is read and is recycled at the end of the constructor.
    TypedArray themeAttributes =
        getContext().getTheme().obtainStyledAttributes(null, R.styleable.ThemeAttributes, -1, 0);

    // The title and the Spinner share this one params object, each with weight 1, so they split
    // the width left by the logo equally when both are visible, and the visible one takes it all
    // otherwise.
    LinearLayout.LayoutParams navigationLayout =
        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    navigationLayout.weight = 1;

    // logo button
    mLogo = new ImageButton(context);
    mLogo.setImageResource(R.drawable.ic_launcher);
    // The dimension is a float in pixels, truncated to int; the height fills the bar.
    mLogo.setLayoutParams(new ViewGroup.LayoutParams(
        (int) context.getResources().getDimension(R.dimen.compat_actionbar_button_home_width),
        LayoutParams.MATCH_PARENT));
    super.addView(mLogo);

    // title
    mTitle = new TextView(context);
    mTitle.setLayoutParams(navigationLayout);
    mTitle.setGravity(Gravity.CENTER_VERTICAL);
    mTitle.setText(R.string.app_name);
    // A resource id of 0 means the theme gives no style at this index, so the TextView keeps its
    // default appearance.
    int titleStyle = themeAttributes.getResourceId(3, 0);
    if (titleStyle != 0)
      mTitle.setTextAppearance(getContext(), titleStyle);
    super.addView(mTitle);
    // navigation list
    mNavigationList = new Spinner(context, attrs, R.attr.navigationDropDownStyle);
    mNavigationList.setLayoutParams(navigationLayout);
    mNavigationList.setClickable(true);
    mNavigationList.setOnItemSelectedListener(this);
    super.addView(mNavigationList);
    // Hidden after it is added, so the title has the whole weighted width until list navigation is
    // turned on.
    mNavigationList.setVisibility(View.GONE);

    themeAttributes.recycle();
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (mNavigationListener != null) {
      mNavigationListener.onNavigationItem(position);
    }
  }



  @Override
  public void onNothingSelected(AdapterView<?> parent) {}

  /**
   * Android's setOnClickListener also makes the view clickable, so calling this after
   * setDisplayHomeAsUpEnabled(false) makes the logo clickable again.
   */
  public void setUpListener(OnClickListener listener) {
    mLogo.setOnClickListener(listener);
  }

  public void setDisplayShowTitleEnabled(boolean enabled) {
    if (enabled) {
      mTitle.setVisibility(View.VISIBLE);
    } else {
      mTitle.setVisibility(View.GONE);
    }
  }

  public void setListNavigationCallbacks(SpinnerAdapter adapter,
      OnNavigationItemListener listenerNavigationItem) {
    mNavigationList.setAdapter(adapter);
    mNavigationListener = listenerNavigationItem;
  }

  public void setTitle(String title) {
    mTitle.setText(title);
  }

  public void setDisplayShowHomeEnabled(boolean enabled) {
    if (enabled) {
      mLogo.setVisibility(View.VISIBLE);
    } else {
      mLogo.setVisibility(View.GONE);
    }
  }

  public void setListNavigationEnabled(boolean enabled) {
    if (enabled) {
      mNavigationList.setVisibility(View.VISIBLE);
    } else {
      mNavigationList.setVisibility(View.GONE);
    }

  }

  public void setDisplayHomeAsUpEnabled(boolean enabled) {
    mLogo.setClickable(enabled);
  }

  public void setSelectedNavigationItem(int index) {
    mNavigationList.setSelection(index);
  }

  /**
   * Returns the Spinner position, or AdapterView.INVALID_POSITION (-1) when nothing is selected.
   */
  public int getSelectedNavigationIndex() {
    return mNavigationList.getSelectedItemPosition();
  }
}
