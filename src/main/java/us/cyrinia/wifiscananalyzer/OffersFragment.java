/*
 * Shows a list of native ads from MobileCore, with a placeholder layout visible until enough ads
 * have loaded. onCreateView injects the views, builds an adapter over 15 empty rows and calls run.
 * Each run wraps that adapter in a native-ads adapter and sets it on the list. It then either
 * reveals the list or posts itself again on the handler one second later, repeating until the
 * count is high enough. onDestroyView removes pending posts, and the button shows an interstitial.
 */
package us.cyrinia.wifiscananalyzer;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.NativeAdsAdapter;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class OffersFragment extends Fragment implements Runnable
{

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the delayed reruns of run happen on that thread.
     */
    Handler poster = new Handler() ;

    @InjectView(R.id.btn_moreoffers)
    FancyButton moreOffersButton;
    @InjectView(R.id.offersListView)
    ListView offersListView;
    @InjectView(R.id.temporaryView)
    RelativeLayout tempLayout;
    ArrayAdapter<Empty> adapter;
    ArrayList<Empty> placeholderRows;

    public OffersFragment()
    {
    }

    /**
     * Serves both as the number of placeholder rows and as the threshold that run's count must
     * exceed.
     */
    final int offerCnt = 15;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_offers, container, false);

        ButterKnife.inject(this, rootView);

        placeholderRows = new ArrayList<>();
        for(int i = 0 ; i < offerCnt ; i++)
            placeholderRows.add(new Empty());

        // Each placeholder row is inflated from R.layout.empty, and the ArrayAdapter writes the
        // Empty item's toString into hiddenText.
        adapter = new ArrayAdapter<Empty>(getActivity(), R.layout.empty, R.id.hiddenText, placeholderRows);
        run();
        return rootView;
    }

    @OnClick(R.id.btn_moreoffers)
    public void onClickOffers(FancyButton btn)
    {
        MobileCore.showInterstitial(getActivity(), MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts the polling again when the view is made anew.
        poster.removeCallbacks(this);
        super.onDestroyView();
    }

    @Override
    public void run()
    {

        NativeAdsAdapter nativeAdapter  = null;
        try
        {
            // A new native-ads adapter is built and set on the list on every poll, replacing the
            // previous one.
            nativeAdapter = MobileCore.buildNativeAdsAdapter(getActivity(),adapter,R.layout.offers);
            nativeAdapter.setAdsFrequency(1);
            offersListView.setAdapter(nativeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With 15 placeholder rows, a count of 15 means no ad row was added yet, so polling
        // continues; a count of 16 hides the placeholder and shows the list. A failed build leaves
        // nativeAdapter null, which also reposts.
        if(nativeAdapter != null && nativeAdapter.getCount()  > offerCnt)
        {
            hideTempStuff();
            showList();
        }
        else
            poster.postDelayed(this, 1000);
    }


    private void hideTempStuff()
    {
        tempLayout.setVisibility(View.GONE);
    }

    private void showList()
    {
        offersListView.setVisibility(View.VISIBLE);
    }


    /**
     * Empty item type that only fills rows for the native-ads adapter to wrap.
     */
    public static class  Empty
    {

    }
}
