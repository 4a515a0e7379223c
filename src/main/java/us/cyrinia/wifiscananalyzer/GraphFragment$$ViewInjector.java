/*
 * ButterKnife injector that binds GraphFragment's button row and graph fields to views in the
 * inflated layout by resource id, casting each one to the field's type. reset nulls both fields so
 * the fragment drops its view references.
 */
package us.cyrinia.wifiscananalyzer;

import android.view.View;

import butterknife.ButterKnife;

public class GraphFragment$$ViewInjector<T extends GraphFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.wifiNames, "field 'topLayout'");
        target.topLayout = finder.castView(view, R.id.wifiNames, "field 'topLayout'");
        view = finder.findRequiredView(source, R.id.graph, "field 'graphView'");
        target.graphView = finder.castView(view, R.id.graph, "field 'graphView'");
    }

    @Override
    public void reset(T target) {
        // Clears the same two fields that inject set.
        target.topLayout = null;
        target.graphView = null;
    }
}
