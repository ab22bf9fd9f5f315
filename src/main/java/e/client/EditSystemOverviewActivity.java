/*
 * Lists every stored system and sends each edit to the editor that matches the system's type.
 * UpdateSystemList rebuilds the ListView adapter from ApplicationSystemSettings.fetchAllSystems.
 * It runs on create, on resume, on a RESULT_OK result and after each delete or reset. A long press
 * opens a context menu. Its Edit item starts EditSystemActivity for Extend systems or
 * EditAstroSystemActivity for Astro systems, passing the file path held in the item's Tag. Its
 * Delete item removes the system. The action bar offers creating a system through
 * ChooseSystemToCreateActivity and resetting all settings.
 */
package e.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;

import e.client.actionbar.ActionItem;
import e.client.actionbar.ActionbarActivity;
import e.client.config.ApplicationSystemSettings;
import e.client.config.AstroSystemSetting;
import e.client.config.ExtendSystemSetting;
import e.client.config.SystemAdapter;
import e.client.config.SystemInfo;
import e.client.config.SystemType;

import java.util.ArrayList;

public class EditSystemOverviewActivity extends ActionbarActivity {
    /**
     * Action ids compared in onActionSelected.
     */
    private static final int NEW_SYSTEM = 1;
    private static final int RESET_SETTINGS = 2;

    /**
     * Replaced in resetSettings, so later calls work through the new instance.
     */
    ApplicationSystemSettings mApplicationSystemSettings;
    ListView mSystemList;

    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);

        this.setTitle(R.string.system_manage_systems);

        setContentView(R.layout.edit_systemoverview);
        mApplicationSystemSettings = new ApplicationSystemSettings(this, false);

        mSystemList = (ListView) this.findViewById(R.id.systems);
        registerForContextMenu(mSystemList);

        ActionItem newSystemAction = new ActionItem();
        newSystemAction.Id = NEW_SYSTEM;
        newSystemAction.Text = "New system";
        _actionbar.addAction(newSystemAction);

        ActionItem resetSettingsAction = new ActionItem();
        resetSettingsAction.Id = RESET_SETTINGS;
        resetSettingsAction.Text = getString(R.string.reset_defaults);
        _actionbar.addAction(resetSettingsAction);

        this.UpdateSystemList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.UpdateSystemList();
        // clearChoices resets the list's recorded choices. The loop also unchecks each row view
        // currently attached, which relies on every row view implementing Checkable for the cast.
        mSystemList.clearChoices();
        for(int i = 0; i < mSystemList.getChildCount(); i++) {
            // uncheck all system list items
            ((Checkable)mSystemList.getChildAt(i)).setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo _menuinfo) {
        // Item ids 1 and 2 are the values onContextItemSelected compares against.
        menu.add(Menu.NONE, 1, Menu.NONE, "Edit");
        menu.add(Menu.NONE, 2, Menu.NONE, "Delete");
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent intent) {
        if (result_code == RESULT_OK) {
            this.UpdateSystemList();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        SystemInfo system_info;

        AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) menuitem.getMenuInfo();
        // A negative position means the press did not land on a list row.
        if (menuinfo.position < 0) return false;

        // Each adapter item is a SystemInfo whose Tag is an AstroSystemSetting or an
        // ExtendSystemSetting depending on SystemType; the fire methods cast to that class.
        system_info = (SystemInfo) mSystemList.getAdapter().getItem(menuinfo.position);

        if (menuitem.getItemId() == 1) {
            // Edit
            if(system_info.SystemType == SystemType.Astro) {
                this.fireEditAstroSystem(system_info);
            }
            else if(system_info.SystemType == SystemType.Extend) {
                this.fireEditSystem(system_info);
            }
        }
        else if (menuitem.getItemId() == 2) {
            // Delete
            this.mApplicationSystemSettings.deleteSystem(system_info);
            this.UpdateSystemList();
        }
        // Returns true for any row, including an Edit on a type that is neither Astro nor Extend,
        // which does nothing.
        return true;
    }

    private void UpdateSystemList() {

        ArrayList<SystemInfo> systemSettings = this.mApplicationSystemSettings.fetchAllSystems();

        SystemAdapter aa = new SystemAdapter(this, systemSettings, "(long press to edit)");

        mSystemList.setAdapter(aa);
    }

    private void fireNewSystem() {
        Intent intent = new Intent(this, ChooseSystemToCreateActivity.class);
        startActivity(intent);
    }

    private void fireEditSystem(final SystemInfo system_info) {
        Intent intent = new Intent(this, EditSystemActivity.class);
        // SYSTEM_FILEPATH is the key EditSystemActivity reads in onCreate.
        intent.putExtra(EditSystemActivity.SYSTEM_FILEPATH, ((ExtendSystemSetting) system_info.Tag).getFilePath());
        this.startActivityForResult(intent, 1);
    }

    private void fireEditAstroSystem(final SystemInfo system_info) {
        Intent intent = new Intent(this, EditAstroSystemActivity.class);
        // This literal key has the same value as EditSystemActivity.SYSTEM_FILEPATH.
        intent.putExtra("sysfilepath", ((AstroSystemSetting) system_info.Tag).getFilePath());
        this.startActivity(intent);
    }

    /**
     * Deletes every stored system through the current instance, then replaces the field with an
     * instance created with true and reloads the list from it.
     */
    private void resetSettings() {
        ArrayList<SystemInfo> systems = mApplicationSystemSettings.fetchAllSystems();
        for(SystemInfo systemInfo : systems)
            mApplicationSystemSettings.deleteSystem(systemInfo);

        mApplicationSystemSettings = new ApplicationSystemSettings(this, true);
        UpdateSystemList();
    }

    @Override
    public boolean onActionSelected(ActionItem item) {
        if (item.Id == NEW_SYSTEM) {
            fireNewSystem();
            return true;
        } else if (item.Id == RESET_SETTINGS) {
            resetSettings();
            return true;
        }
        return false;
    }
}
