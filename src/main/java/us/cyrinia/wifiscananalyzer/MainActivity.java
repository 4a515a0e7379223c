/*
 * Hosts the app's four swipeable pages and handles ads, the licence screen and leaving the app.
 * onCreate starts the ad libraries and connects a ViewPager to SectionsPagerAdapter. The same
 * pages then appear in a SmartTabLayout strip and as action-bar tabs, and choosing a tab moves the
 * pager. Wi-Fi scanning through the shared CustomWifiManager instance runs only between onResume
 * and onPause. Pressing back either shows an interstitial and finishes once it confirms, or shows
 * a rating dialog at most once per activity instance, whose buttons also finish the activity.
 */
package us.cyrinia.wifiscananalyzer;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.GnuGeneralPublicLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.util.Locale;
import java.util.Random;

import us.cyrinia.wifiscananalyzer.uts.ActionListener;
import us.cyrinia.wifiscananalyzer.uts.AdManager;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

    /**
     * Created in onCreate. It supplies both the pager's pages and the action-bar tab titles, so
     * its getCount sets how many of each there are.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

    /**
     * Becomes true the first time the rating dialog is shown, and every later back press then
     * takes the interstitial path. It is not stored in the saved-state bundle, so a recreated
     * activity starts with false again.
     */
    boolean dialogShown=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AdManager is prepared here, before AdManager.show is called at the end of onCreate.
        AdManager.init(this);
        // MobileCore is initialised here, before the AdManager callback below can ask it to
        // show an interstitial.
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNITS.NATIVE_ADS);
        MobileCore.setNativeAdsBannerSupport(true);
        setContentView(R.layout.activity_main);

        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        if (mSectionsPagerAdapter == null) {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        }

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 10 is more than the four pages, so once a page has been created its view is
        // never torn down while the user swipes to other tabs.
        mViewPager.setOffscreenPageLimit(10);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Binds the strip to the pager so that it builds one tab per adapter page from
        // getPageTitle.
        viewPagerTab.setViewPager(mViewPager);

        // This listener's onPageSelected has an empty body, so nothing happens here when the page
        // changes.
        viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        // The app-start interstitial is shown only when AdManager invokes this callback.
        AdManager.show(this, new ActionListener() {
            @Override
            public void onAction() {
                // Uses the APP_START trigger and passes no response callback, so nothing runs when
                // the interstitial closes.
                MobileCore.showInterstitial(MainActivity.this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning runs only while the activity is in the foreground, and onPause stops it again.
        CustomWifiManager.getInstance().startScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomWifiManager.getInstance().stopScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause has already run, this calls stopScanning on the singleton a second time.
        CustomWifiManager.getInstance().stopScanning();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean retVal=true;
        // "More apps" shows a BUTTON_CLICK interstitial and "about" opens the licence dialog; both
        // return true as handled. Any other id is passed to the superclass, and its result is
        // returned.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_moreapps) {
            MobileCore.showInterstitial(this,MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK,null);
        }
        else if (id == R.id.action_about) {
            showLicensesDialog();
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Tabs were added in adapter order in onCreate, so a tab's position equals its page index and
     * can be passed to the pager directly.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Nothing is needed on unselect or reselect, because the pager already shows the matching
     * page.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment for each index: 0 MainFragment, 1 GraphFragment, 2 GaugeFragment,
         * 3 OffersFragment. Any other index falls through the switch and returns null, but the
         * pager only asks for indices below getCount.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment=null;
            switch (position) {
                case 0:
                    fragment=new MainFragment();
                    break;
                case 1:
                    fragment=new GraphFragment();
                    break;
                case 2:
                    fragment=new GaugeFragment();
                    break;
                case 3:
                    fragment=new OffersFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as stale whenever notifyDataSetChanged is called on
            // this adapter, so the pager removes each page and instantiates it again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed at four, matching the cases in getItem and getPageTitle; adding a page means
            // changing all three methods.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each title comes from a string resource and is upper-cased in the default locale, so
            // a resource value "graph" shows as "GRAPH". A position outside 0..3 returns null.
            Locale l = Locale.getDefault();
            String str=null;
            switch (position) {
                case 0:
                    str=getString(R.string.title_section1).toUpperCase(l);
                    break;
                case 1:
                    str=getString(R.string.title_section2).toUpperCase(l);
                    break;
                case 2:
                    str=getString(R.string.title_section3).toUpperCase(l);
                    break;
                case 3:
                    str=getString(R.string.title_section4).toUpperCase(l);
                    break;
            }
            return str;
        }
    }

    public void showLicensesDialog() {
        Notices notices = new Notices();
        notices.addNotice(new Notice("Butter Knife","https://github.com/JakeWharton/butterknife", "Copyright 2013 Jake Wharton",new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("EasyAdapter For Android", "https://github.com/ribot/easy-adapter", "Copyright 2014 Ribot Ltd.", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("Sweet Alert Dialog", "https://github.com/pedant/sweet-alert-dialog", "Copyright (c) 2014 Pedant(http://pedant.cn)", new MITLicense()));
        notices.addNotice(new Notice("EventBus", "https://github.com/greenrobot/EventBus", "Copyright 2014 GreenRobot", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("GraphView", "https://github.com/jjoe64/GraphView", "Copyright 2014 Jonas Gehring", new GnuGeneralPublicLicense20()));
        notices.addNotice(new Notice("Colours Library", "https://github.com/MatthewYork/Colours", "Copyright (c) 2014 Matthew York", new MITLicense()));
        notices.addNotice(new Notice("FlowLayout", "https://github.com/blazsolar/FlowLayout", "Copyright 2013 Blaž Šolar", new ApacheSoftwareLicense20()));
        notices.addNotice(new Notice("FancyButtons", "https://github.com/medyo/fancybuttons", "Copyright El Mehdi Sakout", new MITLicense()));
        notices.addNotice(new Notice("SmartTabLayout", "https://github.com/ogaclejapan/SmartTabLayout", "Copyright (C) 2015 ogaclejapan\n" +
                "Copyright (C) 2013 The Android Open Source Project", new ApacheSoftwareLicense20()));
        // setIncludeOwnLicense(true) adds the licence of the dialog library itself after the
        // listed notices.
        new LicensesDialog.Builder(this)
                .setNotices(notices)
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }

    @Override
    public void onBackPressed() {
        // The first press shows the rating dialog or, with even odds from Random.nextBoolean, goes
        // straight to the interstitial. Once the dialog has been shown, every later press takes
        // the interstitial path. super.onBackPressed is never called, so the activity closes only
        // when MobileCore calls onConfirmation or a dialog button calls finish.
        if(dialogShown || new Random().nextBoolean()){
            MobileCore.showInterstitial(this, new CallbackResponse() {
                @Override
                public void onConfirmation(TYPE type) {
                    finish();
                }
            });
        }
        else{
            // Set before the dialog is shown, which limits the dialog to one appearance per
            // activity instance.
            dialogShown=true;
            showRateDialog();
        }
    }

    /**
     * Every path through this dialog ends in finish(). Cancel closes the dialog and the activity
     * at once. Confirm opens the store listing and turns the same dialog into a success message,
     * whose single button closes it and finishes.
     */
    protected void showRateDialog() {
        final Resources res = getResources();
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        pDialog.setTitleText(res.getString(R.string.rate_title))
                .setContentText(res.getString(R.string.rate_text))
                .setConfirmText(res.getString(R.string.rate_confirm))
                .setCustomImage(R.drawable.ic_star)
                .setCancelText(res.getString(R.string.rate_cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        finish();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The store intent is sent first. The dialog is then changed in place
                        // rather than replaced, and its new confirm listener takes over from the
                        // one running now.
                        sendRateIntent();
                        sDialog.setTitleText(res.getString(R.string.rate_success_title))
                                .setContentText(res.getString(R.string.rate_success_text))
                                .showCancelButton(false)
                                .setConfirmText(res.getString(R.string.rate_success_button))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                        finish();
                                    }
                                })
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }

    protected void sendRateIntent() {
        try {
            // The store page is addressed with the market: scheme and this app's package name from
            // getPackageName().
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName()));
            // NO_HISTORY keeps the store screen off the back stack once it is left, and NEW_TASK
            // with MULTIPLE_TASK starts it in a task of its own.
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            rateIntent.addFlags(flags);
            startActivity(rateIntent);
        } catch (Exception e) {
            // Any failure, for example when no installed app handles the market: scheme, is only
            // printed. The caller still switches the dialog to its success state.
            e.printStackTrace();
        }
    }
}
