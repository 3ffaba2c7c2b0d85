package midetec.project.nostra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.Hashtable;

// SKELETON: to be completed
public class CarListAdapter extends BaseExpandableListAdapter
{
	public boolean editMode = false;

	public CarListAdapter(CarListAct act, Hashtable<String, CarGroup> lists)
	{
	}

	public void setDataSource(Hashtable<String, CarGroup> lists)
	{
	}

	public void SelectAll()
	{
	}

	public void UnSelectAll()
	{
	}

	public int getGroupCount() { return 0; }
	public int getChildrenCount(int groupPosition) { return 0; }
	public Object getGroup(int groupPosition) { return null; }
	public Object getChild(int groupPosition, int childPosition) { return null; }
	public long getGroupId(int groupPosition) { return groupPosition; }
	public long getChildId(int groupPosition, int childPosition) { return childPosition; }
	public boolean hasStableIds() { return false; }
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { return null; }
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { return null; }
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
}
