/*
 * Lists every supported system type so the user can pick one to add, and opens the matching editor
 * on a tap. onCreate fills the list through UpdateSystemList and registers this screen as the
 * click handler. onItemClick reads the system from the tapped row view and starts the Astro editor
 * for Astro systems, or the general editor for any other type.
 */
package e.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.config.SupportedSystemView;
import e.client.config.SupportedSystems;
import e.client.config.SupportedSystemsAdapter;
import e.client.config.SystemType;

import java.util.ArrayList;

public class ChooseSystemToCreateActivity extends ActionbarActivity implements AdapterView.OnItemClickListener {

	private SupportedSystems mSupportedSystems;
	private ListView mSystemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(R.string.system_choose_system_to_add);

		mSupportedSystems = new SupportedSystems();

		setContentView(R.layout.choose_system_to_create);

		mSystemList = (ListView) findViewById(R.id.systems);
		registerForContextMenu(mSystemList);

		// The adapter is set before the click listener, and the list is filled only once, here.
		UpdateSystemList();

		mSystemList.setOnItemClickListener(this);
	}

	private void UpdateSystemList() {

		ArrayList<SupportedSystems> supportedSystems = mSupportedSystems.getAllSupportedSystems();

		SupportedSystemsAdapter systemAdapter = new SupportedSystemsAdapter(this, supportedSystems, "(press to add)");

		mSystemList.setAdapter(systemAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

		// The cast assumes the adapter's rows are SupportedSystemView instances; the position and
		// id arguments are not used.
		SupportedSystemView systemView = (SupportedSystemView)view;

		if( systemView.getSystem().SystemType == SystemType.Astro ) {
			// No extras are attached; the choice of screen class is the only thing that depends on
			// the tapped system.
			Intent i = new Intent(this, EditAstroSystemActivity.class);
			startActivity(i);
		} else {
			Intent i = new Intent(this, EditSystemActivity.class);
			startActivity(i);
		}
	}

	@Override
	public boolean onActionSelected(ActionItem item) {
		return false;
	}

}
