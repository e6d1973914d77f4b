/*
 * Runs the main screen around a navigation drawer whose rows are built from the drawer_menu string
 * array. On first creation it registers with ChannelRepository and opens the starting row only
 * after the channels have loaded, because the sections need the first channel group. selectItem
 * maps each row to a fragment in the content frame, to the day pager, or to another activity.
 * showFragment clears the pager before every switch, so the pager and the content fragment never
 * show together.
 */
package com.dalleren.melronia;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.MaintenanceTasks;
import com.dalleren.melronia.biz.ReviewPrompter;

import app.common.DayPagerAdapter2;
import app.common.FavoritesFragment;
import app.common.InOndaFragment;
import app.common.MenuAdapter;
import app.common.NotificationsFragment;
import app.common.TypologyFragment;
import config.AppConfig;
import model.MenuItem2;

import java.util.ArrayList;

/**
 * Main screen: a navigation drawer whose rows (MenuAdapter over MenuItem2) open the sections.
 * Rows 0-3 are the positions the deep links ask for with "DrawerPositionWeb"; without one the
 * channel groups are shown.
 */
public class MainActivity extends AppCompatActivity implements ChannelGroupFragment.ChannelGroupListener,
		ChannelRepository.OnChannelsChangedListener {

	/**
	 * Each value is both a position in the drawer list and an index into labels, so the order of
	 * the drawer_menu array must match these numbers.
	 */
	static final int ROW_IN_ONDA = 0, ROW_A_SEGUIRE = 1, ROW_PRIMA_SERATA = 2, ROW_SECONDA_SERATA = 3,
			ROW_CANALI = 4, ROW_FILM = 5, ROW_SPORT = 6, ROW_CARTONI = 7, ROW_TIMELINE = 8, ROW_PREFERITI = 9,
			ROW_NOTIFICHE = 10, ROW_SENZA_PUBBLICITA = 11, ROW_IMPOSTAZIONI = 12, ROW_INFO = 13, ROW_PRIVACY = 14;
	private static final int REQUEST_SUBSCRIPTION = 1;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private ViewPager dayPager;
	private String[] labels;
	/**
	 * This holds the row to open once the channels arrive. It is set only on first creation, from
	 * the deep link or else the channel groups row.
	 */
	private int startRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is chosen before setContentView so the layout inflates with it. The light
		// theme only switches the status bar icons to the light-background style.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)) {
			setTheme(R.style.AppTheme_Movies_Dark);
		} else {
			WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
			if (insetsController != null) {
				insetsController.setAppearanceLightStatusBars(true);
			}
		}
		setContentView(R.layout.activity_main);

		drawerLayout = findViewById(R.id.drawer_layout);
		drawerList = findViewById(R.id.left_drawer);
		dayPager = findViewById(R.id.day_pager);

		labels = getResources().getStringArray(R.array.drawer_menu);
		ArrayList<MenuItem2> items = new ArrayList<>();
		// Every row gets the same icon. Only the label differs.
		for (String label : labels) {
			items.add(new MenuItem2(R.drawable.ic_drawer_item, label));
		}
		drawerList.setAdapter(new MenuAdapter(this, items));
		// The drawer closes before the section switches, so the new content appears with the
		// drawer already shutting.
		drawerList.setOnItemClickListener((parent, view, position, id) -> {
			drawerLayout.closeDrawer(drawerList);
			selectItem(position);
		});

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// syncState sets the toggle icon to match the drawer's current open or closed state.
		drawerToggle.syncState();

		if (getIntent().getBooleanExtra("updateAvailable", false)) {
			showUpdateDialog();
		}

		// The sections read the channel map: a deep link can arrive before the splash has loaded
		// it, so the first section is opened once the channels are there.
		if (savedInstanceState == null) {
			// A missing or absent extra falls back to the channel groups row.
			startRow = getIntent().getIntExtra("DrawerPositionWeb", ROW_CANALI);
			ChannelRepository cr = ChannelRepository.getInstance(this);
			cr.setListener(this);
			cr.ensureLoaded();
			ReviewPrompter.shouldPrompt(this);
			MaintenanceTasks.runStartupTasks(this);
		}
	}

	@Override
	public void onChannelsChanged() {
		// The listener is cleared before opening the row, so a later change to the channels does
		// not reopen the starting section.
		ChannelRepository.getInstance(this).setListener(null);
		selectItem(startRow);
	}

	/** The group the sections open with: the first one of the channel list. */
	private String channelGroup() {
		ArrayList<String> groups = ChannelRepository.getInstance(this).getGroups();
		// Returns the empty string when the repository has no groups yet, and that empty group is
		// passed to the fragments.
		return groups != null && !groups.isEmpty() ? groups.get(0) : "";
	}

	void selectItem(int position) {
		String group = channelGroup();
		switch (position) {
			case ROW_IN_ONDA:
			case ROW_A_SEGUIRE:
				showFragment(position, InOndaFragment.newInstance(group));
				if (position == ROW_A_SEGUIRE) {
					// The fragment's pager (in onda, a seguire) exists once its view is built.
					drawerList.post(() -> ((ViewPager) findViewById(R.id.pager)).setCurrentItem(1));
				}
				break;
			case ROW_PRIMA_SERATA:
			case ROW_SECONDA_SERATA:
				// showFragment runs first because it sets the pager's adapter to null and hides
				// it. Setting the adapter before that call would be undone at once. The pager gets
				// "1" for the prima serata row and "2" for the seconda serata row.
				showFragment(position, null);
				dayPager.setAdapter(new DayPagerAdapter2(getFragmentManager(), position == ROW_PRIMA_SERATA ? "1" : "2", group));
				dayPager.setVisibility(View.VISIBLE);
				break;
			case ROW_CANALI:
				showFragment(position, ChannelGroupFragment.newInstance(group));
				break;
			case ROW_FILM:
				showFragment(position, TypologyFragment.newInstance("f", group));
				break;
			case ROW_SPORT:
				showFragment(position, TypologyFragment.newInstance("s", group));
				break;
			case ROW_CARTONI:
				showFragment(position, TypologyFragment.newInstance("c", group));
				break;
			case ROW_PREFERITI:
				showFragment(position, FavoritesFragment.newInstance());
				break;
			case ROW_NOTIFICHE:
				showFragment(position, NotificationsFragment.newInstance());
				break;
			case ROW_TIMELINE:
				startActivity(new Intent(this, TimelineActivity.class));
				break;
			case ROW_SENZA_PUBBLICITA:
				startActivityForResult(new Intent(this, SubscriptionActivity.class), REQUEST_SUBSCRIPTION);
				break;
			case ROW_IMPOSTAZIONI:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case ROW_INFO:
				startActivity(new Intent(this, InfoActivity.class));
				break;
			case ROW_PRIVACY:
				// On SDK 35 and above a separate privacy activity is started.
				startActivity(new Intent(this, Build.VERSION.SDK_INT >= 35 ? PrivacyActivity35.class : PrivacyActivity.class));
				break;
		}
	}

	/** Puts the section's fragment in the content frame (none for the day pager) and titles it. */
	private void showFragment(int position, Fragment fragment) {
		// The pager is emptied and hidden on every switch. Only the prima and seconda serata rows
		// turn it back on after this call.
		dayPager.setAdapter(null);
		dayPager.setVisibility(View.GONE);
		Fragment current = getFragmentManager().findFragmentById(R.id.content_frame);
		// With no new fragment (the pager rows), the current content fragment is removed, so it
		// does not stay under the pager.
		if (fragment != null) {
			getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		} else if (current != null) {
			getFragmentManager().beginTransaction().remove(current).commit();
		}
		drawerList.setItemChecked(position, true);
		// position must be a valid index into labels, or this line throws.
		setTitle(labels[position]);
	}

	/** No purchase can be made here: a confirmed subscription only says so. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, or with "result" false, shows nothing.
		if (requestCode == REQUEST_SUBSCRIPTION && data != null && data.getBooleanExtra("result", false)) {
			Toast.makeText(this, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
		}
	}

	/** A push message said that a newer version is in the store. */
	private void showUpdateDialog() {
		// The store link is built from this app's package name. The negative button has no
		// listener, so it only closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.update_available)
				.setPositiveButton(R.string.update_button, (dialog, which) ->
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))))
				.setNegativeButton(R.string.update_later, null)
				.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button tap to open or close the drawer. Any other item goes to
		// the superclass.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
