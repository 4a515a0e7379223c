/*
 * Binds MainFragment's two view fields from its inflated layout. inject looks up each id as a
 * required view and casts it into the matching field, and reset sets both fields back to null.
 */
package us.cyrinia.wifiscananalyzer;

import android.view.View;

import butterknife.ButterKnife;

public class MainFragment$$ViewInjector<T extends us.cyrinia.wifiscananalyzer.MainFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.mainWifiInfoView, "field 'connectedWifiParentLayout'");
    target.connectedWifiParentLayout = finder.castView(view, R.id.mainWifiInfoView, "field 'connectedWifiParentLayout'");
    view = finder.findRequiredView(source, R.id.mainListView, "field 'listViewWifi'");
    target.listViewWifi = finder.castView(view, R.id.mainListView, "field 'listViewWifi'");
  }

  @Override public void reset(T target) {
    target.connectedWifiParentLayout = null;
    target.listViewWifi = null;
  }
}
