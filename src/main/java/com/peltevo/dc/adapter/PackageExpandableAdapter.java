package com.peltevo.dc.adapter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peltevo.dc.R;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.PackageBean;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.widget.NoScrollGridView;

import java.util.ArrayList;

/**
 * Expandable list in which each map entry is one group, titled by its first package's product
 * name. Each group has exactly one child, a grid showing the group's whole package list. The
 * selection spans all groups: selectedGroup and selectedChild record the last tapped cell, and
 * childAdapter holds the grid adapter showing it. A tap in a different grid clears the previous
 * highlight, and getSelectedBean reads the package back from the stored indices.
 */
public class PackageExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Groups are addressed by index into the map through keyAt and valueAt, so group order follows
     * the ArrayMap's internal order.
     */
    private ArrayMap<Integer, ArrayList<PackageBean>> groupData;
    private Activity activity;

    /**
     * Grid adapter of the group that holds the current selection, or null; it is used to clear
     * that grid's highlight when another grid is tapped.
     */
    private PackageAdapter childAdapter = null;
    /**
     * Both indices are -1 when nothing is selected.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public PackageExpandableAdapter(Activity activity,ArrayMap<Integer, ArrayList<PackageBean>> groupData) {
        this.activity=activity;
        this.groupData=groupData;
    }

    public PackageBean getSelectedBean()
    {
        if(groupData!=null&&selectedGroup>=0 && selectedChild>=0)
        {
            // For example, with selectedGroup 1 and selectedChild 3, it takes the key at index 1,
            // gets that key's list, and returns element 3; it returns null if the list is empty.
            Integer key=groupData.keyAt(selectedGroup);
            ArrayList<PackageBean> arrayList=groupData.get(key);
            if(!ObjectUtils.isEmpty(arrayList))
            {
                return arrayList.get(selectedChild);
            }
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildList(groupPosition,childPosition);
    }

    /**
     * childPosition is not used: a group's only child is its whole list, so getChild returns the
     * list rather than a single bean.
     */
    public ArrayList<PackageBean> getChildList(int groupPosition,int childPosition)
    {
        Integer key=groupData.keyAt(groupPosition);
        return groupData.get(key);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder vHolder;
        if(view==null)
        {
            view= LayoutInflater.from(activity).inflate(R.layout.ac_item_package_child,null);
            vHolder=new ChildHolder();
            vHolder.gridView=view.findViewById(R.id.scrollGridView);
            view.setTag(vHolder);
        }
        else
        {
            vHolder=(ChildHolder)view.getTag();
        }

        // A fresh grid adapter is built on each bind and highlights the stored selection if it lies
        // in this group.
        final PackageAdapter gridAdapter=new PackageAdapter(activity,getChildList(groupPosition,childPosition));
        // Rebinding the selected group points childAdapter at the freshly built adapter, so a
        // later tap elsewhere clears the grid that is actually on screen.
        if(groupPosition==selectedGroup)
        {
            childAdapter=gridAdapter;
            gridAdapter.setSelectedPosition(selectedChild);
        }

        vHolder.gridView.setAdapter(gridAdapter);
        vHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // If the previous grid adapter is a different one, its highlight is removed, so
                // only one cell across all groups shows as selected.
                if(childAdapter!=null&&!gridAdapter.equals(childAdapter))
                {
                    childAdapter.setSelectedPosition(-1);
                }
                childAdapter=gridAdapter;
                // The group and cell indices are stored from the values captured at bind time.
                selectedGroup=groupPosition;
                selectedChild=position;
                gridAdapter.setSelectedPosition(position);
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has a single child row holding the grid, however many packages it contains.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }


    public void clearSelection(int groupPosition)
    {
        // Clears only when the given group holds the selection; for example, a call with group 2
        // while group 0 is selected changes nothing. It neither resets the grid highlight nor
        // notifies the list.
        if(groupPosition==selectedGroup)
        {
            selectedGroup=-1;
            selectedChild=-1;
        }
    }

    public String getGroupName(int groupPosition)
    {
        Integer key=groupData.keyAt(groupPosition);
        ArrayList<PackageBean> beanList=groupData.valueAt(groupPosition);
        // The group's list must be non-empty, because get(0) throws on an empty list; when the
        // product name is empty, the key is used instead, so key 5 gives "5".
        String name=beanList.get(0).getProductName();
        if(CommonUtils.isNotEmpty(name))
        {
            return name;
        }
        else
        {
            return key+"";
        }
    }


    @Override
    public int getGroupCount() {
        if(groupData!=null)
        {
            return groupData.keySet().size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder gHolder;
        if(view==null)
        {
            view=LayoutInflater.from(activity).inflate(R.layout.ac_item_package_group,null);
            gHolder=new GroupHolder();
            gHolder.titleView=view.findViewById(R.id.tvGroup);
            view.setTag(gHolder);
        }
        else
        {
            gHolder=(GroupHolder)view.getTag();
        }
        gHolder.titleView.setText(getGroupName(groupPosition));
        return view;
    }

    public boolean hasData()
    {
        // True when the map exists and has at least one group.
        return groupData!=null&&groupData.keySet().size()>0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder{
        TextView titleView;
    }

    private class ChildHolder{
        NoScrollGridView gridView;
    }
}
