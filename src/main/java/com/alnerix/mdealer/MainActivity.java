/*
 * Builds the navigation drawer, swaps the chosen screen fragment into frame_container and shows an
 * optional notification alert passed in by startActivity. Drawer taps and the first launch both go
 * through displayView, which sets SharedData.savedBack. onBackPressed reads that flag to choose
 * between going back to Home and leaving. Drawer positions are used directly as screen ids, so the
 * list built in onCreate and the position constants must stay in step.
 */
package com.alnerix.mdealer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alnerix.mdealer.BonusScore.BonusScore;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.dialog.MainNotificationAlert;
import com.alnerix.mdealer.help.Help;
import com.alnerix.mdealer.home.Home;
import com.alnerix.mdealer.report.Report;
import com.alnerix.mdealer.reportCommission.ReportCommission;
import com.alnerix.mdealer.settings.Settings;
import com.alnerix.mdealer.slidingmenu.adapter.NavDrawerListAdapter;
import com.alnerix.mdealer.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Main screen after login. It hosts Home and the drawer's fragments in frame_container. Any
 * screen other than Home sets SharedData.savedBack, so back returns to Home first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Extra keys shared by startActivity and onCreate; both sides must use these same names.
     */
    private static final String NOTIFICATION_MESSAGE_EN = "NotificationMessageEn";
    private static final String NOTIFICATION_MESSAGE_KHM = "NotificationMessageKhm";

    // Drawer positions; 0 is the account header, 3 and 6 are sub-headers.
    private static final int HOME = 1;
    /**
     * Adding or removing a drawer item shifts every later position, so these values must move with
     * the list built in onCreate.
     */
    private static final int BONUS_SCORE = 2;
    private static final int REPORT = 4;
    private static final int REPORT_COMMISSION = 5;
    private static final int SETTINGS = 7;
    private static final int HELP = 8;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Static launcher that packs both notification texts as extras. Either may be null or empty,
     * and onCreate shows an alert only when at least one is non-empty.
     */
    public static void startActivity(Context context, String notificationMessageEn, String notificationMessageKhm) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(NOTIFICATION_MESSAGE_EN, notificationMessageEn);
        intent.putExtra(NOTIFICATION_MESSAGE_KHM, notificationMessageKhm);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
        // An icon of 0 marks a header row. The list order gives each item its position, so this
        // order must match the constants above.
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_account), 0));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_home), android.R.drawable.ic_menu_view));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_bonus_score), android.R.drawable.btn_star_big_on));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_reports), 0));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_report), android.R.drawable.ic_menu_gallery));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_report_commission), android.R.drawable.ic_menu_agenda));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_others), 0));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_settings), android.R.drawable.ic_menu_preferences));
        navDrawerItems.add(new NavDrawerItem(getString(R.string.screens_drawer_help), android.R.drawable.ic_menu_help));
        mDrawerList.setAdapter(new NavDrawerListAdapter(this, navDrawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // that was shown, and adding Home again would replace it.
        if (savedInstanceState == null) {
            displayView(HOME);
        }

        // Read on every create but used only on a fresh start below, so rotating the screen does
        // not show the alert a second time.
        String messageEn = getIntent().getStringExtra(NOTIFICATION_MESSAGE_EN);
        String messageKhm = getIntent().getStringExtra(NOTIFICATION_MESSAGE_KHM);
        // An empty text counts as missing, so the alert falls back to the other language.
        if (savedInstanceState == null && (!TextUtils.isEmpty(messageEn) || !TextUtils.isEmpty(messageKhm))) {
            new MainNotificationAlert(this, TextUtils.isEmpty(messageEn) ? null : messageEn,
                    TextUtils.isEmpty(messageKhm) ? null : messageKhm).show();
        }
    }

    public void openSlider() {
        mDrawerLayout.openDrawer(mDrawerList);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then from any non-Home screen goes to Home, and only
        // from Home or with back-stack entries falls to the default, which pops the stack or
        // finishes. For example, on Report with an empty back stack savedBack is true, so back
        // shows Home and clears the flag, and a second back finishes the activity.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (SharedData.getInstance().savedBack && getFragmentManager().getBackStackEntryCount() == 0) {
            displayView(HOME);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Headers have no fragment, so a tap on them changes nothing.
     */
    private void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case HOME:
                fragment = new Home();
                break;
            case BONUS_SCORE:
                fragment = new BonusScore();
                break;
            case REPORT:
                fragment = new Report();
                break;
            case REPORT_COMMISSION:
                fragment = new ReportCommission();
                break;
            case SETTINGS:
                fragment = new Settings();
                break;
            case HELP:
                fragment = new Help();
                break;
            default:
                break;
        }

        if (fragment != null) {
            // The replace is committed without addToBackStack, so switching screens from the
            // drawer leaves the back stack empty and back handling relies on savedBack.
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            // True for every screen except Home: REPORT (4) sets it true and HOME (1) clears it.
            SharedData.getInstance().savedBack = position != HOME;
            // The drawer closes only when a fragment was shown, so tapping a header leaves it
            // open.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }
}
