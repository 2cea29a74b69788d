/*
 * The signed-in home screen with two tabs. The Printers tab holds PrintersFragment; the Settings
 * tab holds SettingsFragment (user and logout) above SettingsMainFragment (account, debug, about,
 * rate app and feedback). Switching tabs shows one tab's fragments and hides the other's, so only
 * the visible tab's menu items appear. The "selectSettingsTab" extra opens the Settings tab.
 */
package com.briverel.gcprint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.briverel.gcprint.R;
import com.briverel.gcprint.fragments.PrintersFragment;
import com.briverel.gcprint.fragments.SettingsFragment;
import com.briverel.gcprint.fragments.SettingsMainFragment;
import com.briverel.gcprint.listeners.fragments.OnPrinterSelectedListener;
import com.briverel.gcprint.model.data.Printer;

import java.util.ArrayList;

/**
 * Printer taps reach this activity through printerSelected; the tab switching and the feedback
 * result are handled here too.
 */
public class MainActivity extends BaseActivity implements OnPrinterSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code with which SettingsMainFragment starts FeedbackActivity.
     */
    public static final int REQC_FEEDBACK = 1;

    /**
     * These tags let the restore check in onCreate and showTab find the same three fragments again
     * through the fragment manager.
     */
    private static final String PRINTERS_TAG = "printers", SETTINGS_TAG = "settings", SETTINGS_MAIN_TAG = "settingsMain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setSupportActionBar(findViewById(R.id.gctoolbar));
        initLoadingLayout();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the tagged fragments itself, so they
        // are added only when the printers fragment is missing; otherwise a second set would stack
        // in the containers. commitNow makes them findable at once, which showTab in onPostCreate
        // relies on.
        if (fragmentManager.findFragmentByTag(PRINTERS_TAG) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.activity_main_printers_container, new PrintersFragment(), PRINTERS_TAG)
                    .add(R.id.activity_main_settings_container, new SettingsFragment(), SETTINGS_TAG)
                    .add(R.id.activity_main_settings_main_container, new SettingsMainFragment(), SETTINGS_MAIN_TAG)
                    .commitNow();
        }

        TabLayout tabLayout = findViewById(R.id.activity_main_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.activity_main_tab_printers));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.activity_main_tab_settings));
        // Tab positions follow the addTab order, Printers 0 and Settings 1, so the extra set to
        // true picks index 1 and a missing extra picks 0.
        int selected = getIntent().getBooleanExtra("selectSettingsTab", false) ? 1 : 0;
        tabLayout.getTabAt(selected).select();
        // The listener is added after the initial select, so that select does not run showTab;
        // onPostCreate applies the starting tab instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab);
            }

            // Nothing happens when a tab loses selection; showTab for the newly selected tab
            // already sets both groups.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the current tab again changes nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Once the fragments' views exist, so that the chosen tab's title is the one that stays.
        TabLayout tabLayout = findViewById(R.id.activity_main_tab_layout);
        showTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
    }

    private void showTab(TabLayout.Tab tab) {
        // Only position 1 counts as Settings; any other position shows the printers fragment.
        boolean settings = tab.getPosition() == 1;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // These lookups return the fragments added or restored in onCreate.
        Fragment printers = fragmentManager.findFragmentByTag(PRINTERS_TAG);
        Fragment settingsUser = fragmentManager.findFragmentByTag(SETTINGS_TAG);
        Fragment settingsMain = fragmentManager.findFragmentByTag(SETTINGS_MAIN_TAG);

        if (settings) {
            // Hiding keeps each fragment and its state alive, so switching back shows it as it
            // was.
            fragmentManager.beginTransaction().hide(printers).show(settingsUser).show(settingsMain).commit();
        } else {
            fragmentManager.beginTransaction().show(printers).hide(settingsUser).hide(settingsMain).commit();
        }
        // The toolbar title follows the tab's own text, for example the Settings tab's label when
        // position 1 is shown.
        getSupportActionBar().setTitle(tab.getText());
    }

    @Override
    public void printerSelected(ArrayList<Printer> printers, int printerIndex) {
        // printerIndex must lie within printers, or get throws IndexOutOfBoundsException.
        Printer printer = printers.get(printerIndex);
        Intent intent = new Intent(this, PrinterDetailsActivity.class);
        intent.putExtra(PrinterDetailsActivity.EXTRA_PRINTER_ID, printer.getId());
        // Only the printer's id and whether it has a current job are passed, not the Printer
        // itself.
        intent.putExtra(PrinterDetailsActivity.EXTRA_HAS_CURRENT_JOB, printer.getCurrentJob() != null);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a feedback screen closed with any other result shows no toast.
        if (requestCode == REQC_FEEDBACK && resultCode == FeedbackActivity.RESULT_CODE_FEEDBACK_SUCCESS) {
            Toast.makeText(this, R.string.activity_main_feedback_thanks, Toast.LENGTH_SHORT).show();
        }
    }
}
