/*
 * Fills the nine view fields of MainFragment.ConnectWifiViewHolder from an inflated header row.
 * inject looks up each id as a required view and casts it to the field's declared type, so a
 * missing id or a wrong view type fails at inject time. reset clears the same nine fields.
 * MainFragment.onCreateView calls this through ButterKnife.inject, passing the holder and the
 * inflated list layout.
 */
package us.cyrinia.wifiscananalyzer;

import android.view.View;

import butterknife.ButterKnife;

public class MainFragment$ConnectWifiViewHolder$$ViewInjector<T extends us.cyrinia.wifiscananalyzer.MainFragment.ConnectWifiViewHolder> implements ButterKnife.Injector<T> {
  /**
   * The holder's layout field is not set here; MainFragment sets it through setLayout after
   * injection.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parentView, "field 'parentLayout'");
    target.parentLayout = finder.castView(view, R.id.parentView, "field 'parentLayout'");
    view = finder.findRequiredView(source, R.id.wifiConnected, "field 'txConnected'");
    target.txConnected = finder.castView(view, R.id.wifiConnected, "field 'txConnected'");
    view = finder.findRequiredView(source, R.id.wifiId, "field 'textView'");
    target.textView = finder.castView(view, R.id.wifiId, "field 'textView'");
    view = finder.findRequiredView(source, R.id.wifiMac, "field 'txWifiMac'");
    target.txWifiMac = finder.castView(view, R.id.wifiMac, "field 'txWifiMac'");
    view = finder.findRequiredView(source, R.id.wifiModes, "field 'txWifiModes'");
    target.txWifiModes = finder.castView(view, R.id.wifiModes, "field 'txWifiModes'");
    view = finder.findRequiredView(source, R.id.wifiFreq, "field 'txWifiFreq'");
    target.txWifiFreq = finder.castView(view, R.id.wifiFreq, "field 'txWifiFreq'");
    view = finder.findRequiredView(source, R.id.wifiChannel, "field 'txWifiChannel'");
    target.txWifiChannel = finder.castView(view, R.id.wifiChannel, "field 'txWifiChannel'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.wifiDBM, "field 'txWifiDBM'");
    target.txWifiDBM = finder.castView(view, R.id.wifiDBM, "field 'txWifiDBM'");
  }

  /**
   * lastConnectedState and layout are left unchanged.
   */
  @Override public void reset(T target) {
    target.parentLayout = null;
    target.txConnected = null;
    target.textView = null;
    target.txWifiMac = null;
    target.txWifiModes = null;
    target.txWifiFreq = null;
    target.txWifiChannel = null;
    target.progressBar = null;
    target.txWifiDBM = null;
  }
}
