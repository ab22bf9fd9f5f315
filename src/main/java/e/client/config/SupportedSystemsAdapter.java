/*
 * List adapter that wraps each supported system in a view model carrying a shared comment and
 * renders it with SupportedSystemView, reusing rows when the list hands one back.
 */
package e.client.config;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SupportedSystemsAdapter extends BaseAdapter
{
	Context mContext;
	ArrayList<SupportedSystemsViewModel> Systems = new ArrayList<SupportedSystemsViewModel>();
	
	public SupportedSystemsAdapter(Context context)
	{
		mContext = context;
	}

	public SupportedSystemsAdapter(Context context, ArrayList<SupportedSystems> getAllSupportedSystems, String comment)
	{
		Systems = new ArrayList<SupportedSystemsViewModel>();
		mContext = context;

		// Every entry gets the same comment string.
		for (SupportedSystems supportedSystem : getAllSupportedSystems)
			addSystem(supportedSystem, comment);
	}
	
	public void addSystem(SupportedSystems system, String comment)
	{
		// Copies the type and description; the source object itself is not kept.
		SupportedSystemsViewModel supportedSystemView = new SupportedSystemsViewModel(system.SystemType, system.Description, comment);
		Systems.add(supportedSystemView);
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
		// Ids are just list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		SupportedSystemsViewModel supportedSystemViewModel = Systems.get(position);
		
		// Assumes any recycled view came from this adapter; the cast fails for any other view
		// type.
		if(convertView != null)
		{
			SupportedSystemView systemView = (SupportedSystemView)convertView;
			systemView.setSystem(supportedSystemViewModel);
			return systemView;
		}
			
		return new SupportedSystemView(mContext, supportedSystemViewModel);
	}
}
