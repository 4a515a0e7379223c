/*
 * Binds the three views OffersFragment needs from its inflated layout and wires its more-offers
 * button, then clears those references on reset. inject finds each id as a required view, casts it
 * to the field's type and assigns it to the target. The button's click listener casts the clicked
 * view to FancyButton and passes it to onClickOffers.
 */
package us.cyrinia.wifiscananalyzer;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import mehdi.sakout.fancybuttons.FancyButton;

public class OffersFragment$$ViewInjector<T extends us.cyrinia.wifiscananalyzer.OffersFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.offersListView, "field 'offersListView'");
        target.offersListView = finder.castView(view, R.id.offersListView, "field 'offersListView'");
        view = finder.findRequiredView(source, R.id.temporaryView, "field 'tempLayout'");
        target.tempLayout = finder.castView(view, R.id.temporaryView, "field 'tempLayout'");
        view = finder.findRequiredView(source, R.id.btn_moreoffers, "field 'moreOffersButton' and method 'onClickOffers'");
        target.moreOffersButton = finder.castView(view, R.id.btn_moreoffers, "field 'moreOffersButton'");
        // The listener goes on the same view object that was just cast into moreOffersButton.
        // DebouncingOnClickListener ignores a second click that arrives before the first has
        // finished dispatching.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onClickOffers(
                                finder.<FancyButton>castParam(p0, "doClick", 0, "onClickOffers", 0)
                        );
                    }
                }
        );
    }

    @Override
    public void reset(T target) {
        target.offersListView = null;
        target.tempLayout = null;
        target.moreOffersButton = null;
    }
}
