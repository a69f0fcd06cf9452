/*
 * Base activity that builds a HeaderRow title or graphic header at the top of a caller-supplied
 * layout, with an optional spacer in a second layout. Subclasses set showSpacer,
 * hideSpacerOnTablet and headerBackground before calling an add*Header method, because those flags
 * are read at build time. The built header is kept in header so that configuration changes and
 * setHeaderContent reach it later. releaseViews tears a view tree down on the way out.
 */
package app.tutorial;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.entitlement.AppPreferences;
import app.entitlement.AppStatus;
import app.res.main.DrawableIds;
import app.widget.HeaderRow;
import app.widget.HeaderStyle;

public class HeaderActivity extends Activity {

  protected HeaderRow header;

  protected boolean showSpacer = true;
  protected boolean hideSpacerOnTablet = false;

  protected boolean headerBackground = true;

  private LinearLayout spacer;

  public HeaderRow getHeader() {
    return header;
  }

  /**
   * Walks the tree depth-first: it clears each background's callback, recurses into children, then
   * empties the group. AdapterView is skipped because its removeAllViews throws
   * UnsupportedOperationException.
   */
  protected void releaseViews(View viewGroup) {

    if (viewGroup.getBackground() != null) {
      viewGroup.getBackground().setCallback(null);
    }

    if (viewGroup instanceof ViewGroup && !(viewGroup instanceof AdapterView)) {

      for (int i = 0; i < ((ViewGroup) viewGroup).getChildCount(); i++) {
        releaseViews(((ViewGroup) viewGroup).getChildAt(i));
      }

      ((ViewGroup) viewGroup).removeAllViews();

    }
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    if (header != null) {
      header.updateMaxWidth(config);
    }
    super.onConfigurationChanged(config);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void addTitleHeader(CharSequence title, ViewGroup layout, ViewGroup spacerLayout) {
    addTitleHeader(title, layout, spacerLayout, 0);
  }

  /**
   * A color of 0 keeps the header's default text color. A null title leaves header null, so only
   * the spacer step can run.
   */
  public void addTitleHeader(CharSequence title, ViewGroup layout, ViewGroup spacerLayout, int color) {
    header = null;
    if (title != null) {
      header = new HeaderRow(this, HeaderStyle.Title);

      if (color != 0) {
        header.setTextColor(color);
      }

      header.setTextValue(title.toString());
      header.setBackgroundResource(DrawableIds.headerflat);
    }

    // The spacer goes in at index 0 before the header. If both layouts are the same, the header,
    // inserted later at index 0, ends up above the spacer.
    if (AppStatus.isReady() && showSpacer && !(hideSpacerOnTablet && AppPreferences.isSmallScreen())) {
      spacer = new LinearLayout(this.getApplicationContext());
      spacer.setOrientation(LinearLayout.VERTICAL);
      spacerLayout.addView(spacer, 0);
    }

    if (header != null) {
      layout.addView(header, 0);
    }
  }

  public void addGraphicHeader(int iconId, ViewGroup layout, ViewGroup spacerLayout) {
    header = null;
    // The header background flag is taken as it stands at this call, so change headerBackground
    // before calling.
    header = new HeaderRow(this, HeaderStyle.WithBackgroundAndGraphic, iconId, headerBackground);

    if (AppStatus.isReady() && showSpacer) {
      if (!(hideSpacerOnTablet && AppPreferences.isSmallScreen())) {
        spacer = new LinearLayout(this.getApplicationContext());
        spacer.setOrientation(LinearLayout.VERTICAL);
        spacerLayout.addView(spacer, 0);
      }
    }

    if (header != null) {
      layout.addView(header, 0);
    }
  }

  protected void setHeaderContent(View view) {
    if (header != null) {
      header.addContent(view);
    }
  }

}
