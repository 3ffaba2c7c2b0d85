/*
 * Feeds an expandable list from the department table: groups are departments and children are
 * their cars, both resolved by position through Util sort helpers on every call. Each child row
 * carries a check box that is shown only in edit mode. A click on the box, SelectAll and
 * UnSelectAll all go through select, which sets the car's Toggle and updates AppConfig's
 * selection. After a click, the Done button is shown only while at least one car is selected.
 */
package midetec.project.nostra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * The car list: departments sorted by name, each with its cars by id. In edit mode every car
 * row has a check box that selects the car.
 */
public class CarListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Read only when a child row is bound, so a change shows on rows bound after it.
	 */
	public boolean editMode = false;
	private CarListAct _act = null;
	private Hashtable<String, CarGroup> _lists = null;

	public CarListAdapter(CarListAct act, Hashtable<String, CarGroup> lists)
	{
		_act = act;
		_lists = lists;
	}

	/**
	 * Must be called after AppConfig.ClearConfig replaces Cars, or the adapter keeps showing the
	 * old table.
	 */
	public void setDataSource(Hashtable<String, CarGroup> lists)
	{
		_lists = lists;
	}

	public void SelectAll()
	{
		setAll(true);
	}

	public void UnSelectAll()
	{
		setAll(false);
	}

	/**
	 * Touches every car of every department, so the selection list then holds either all ids or
	 * none.
	 */
	private void setAll(boolean on)
	{
		for (CarGroup g : _lists.values())
		{
			for (Car c : g.Children.values())
				select(c, on);
		}
	}

	private void select(Car c, boolean on)
	{
		// Toggle is set here on the car itself; AppConfig.setToggle sets it again only if the car
		// is also found in AppConfig.Cars.
		c.Toggle = on;
		if (on)
			AppConfig.addSelectedCar(c.Department, c.AssetID);
		else
			AppConfig.removeSelectedCar(c.Department, c.AssetID);
	}

	private View.OnClickListener onCheck = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag is reset in getChildView each time a row is bound, so a recycled row always
			// acts on the car it currently shows.
			select((Car) v.getTag(), ((CheckBox) v).isChecked());
			// Done is offered once a car is ticked, as CarListAct.checkEnabled does
			_act.findViewById(R.id.btnEditListDone).setVisibility(
					AppConfig.selectedCarsList.isEmpty() ? View.GONE : View.VISIBLE);
		}
	};

	public int getGroupCount()
	{
		return _lists.size();
	}

	public int getChildrenCount(int groupPosition)
	{
		return ((CarGroup) getGroup(groupPosition)).Children.size();
	}

	public Object getGroup(int groupPosition)
	{
		return Util.getSortedCarGroupPos(groupPosition, _lists);
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		return Util.getSortedChild(childPosition, (CarGroup) getGroup(groupPosition));
	}

	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(_act).inflate(R.layout.carlist_group, parent, false);
		((TextView) convertView.findViewById(R.id.txtGroupName)).setText(((CarGroup) getGroup(groupPosition)).Name);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(_act).inflate(R.layout.carlist_child, parent, false);
			// The listener is attached once, when the row is inflated; a recycled row keeps it.
			convertView.findViewById(R.id.chkCar).setOnClickListener(onCheck);
		}
		Car c = (Car) getChild(groupPosition, childPosition);
		CheckBox chk = (CheckBox) convertView.findViewById(R.id.chkCar);
		chk.setTag(c);
		// setChecked does not fire the click listener, so binding a row never changes the
		// selection.
		chk.setChecked(c.Toggle);
		chk.setVisibility(editMode ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.txtCarName)).setText(c.AssetName);
		((TextView) convertView.findViewById(R.id.txtCarLocation)).setText(Util.dashForEmpty(c.Location));
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
