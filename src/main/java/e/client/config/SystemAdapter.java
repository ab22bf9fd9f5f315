/*
 * List adapter that copies each SystemInfo into a SystemInfoViewModel with a shared comment and
 * shows it through SystemInfoView, reusing recycled rows.
 */
package e.client.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SystemAdapter extends BaseAdapter
{
	Context mContext;
	ArrayList<SystemInfoViewModel> Systems = new ArrayList<SystemInfoViewModel>();
	
	public SystemAdapter(Context context)
	{
		mContext = context;
	}

	public SystemAdapter(Context context, ArrayList<SystemInfo> systems, String comment)
	{
		Systems = new ArrayList<SystemInfoViewModel> ();
		mContext = context;

		// The constructor keeps each system's own type, while direct addSystem callers may pass a
		// different one.
		for (SystemInfo system : systems)
			addSystem(system, system.SystemType, comment);
	}
	
	/**
	 * Builds a field-by-field copy, taking the type from the argument rather than from system;
	 * OpenIdInfo and Tag are passed on as the same references.
	 */
	public void addSystem(SystemInfo system, SystemType type, String comment)
	{
		SystemInfoViewModel systemInfoView = new SystemInfoViewModel(system.Name, system.Host, system.Port, system.SSL, system.SSLAcceptAnyCertificate,
				system.User, system.Password, system.Tag, comment, type, system.LoginMode, system.OpenIdInfo);
		Systems.add(systemInfoView);

	}
	
	@Override
	public int getCount()
	{
		return Systems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return Systems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		SystemInfoViewModel systemInfoViewModel = Systems.get(position);
		
		// A recycled view is assumed to be a SystemInfoView from this adapter.
		if(convertView != null)
		{
			SystemInfoView systemView = (SystemInfoView)convertView;
			systemView.setSystem(systemInfoViewModel);
			return systemView;
		}
			
		return new SystemInfoView(mContext, systemInfoViewModel);
	}
}
