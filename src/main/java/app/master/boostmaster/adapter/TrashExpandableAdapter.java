/*
 * Binds TrashGroup rows and their TrashViewItem children to one shared row layout for an
 * expandable list. The caller owns infos, groupStates, scannedSizes and childStates, and the
 * adapter reads and writes them in place. A check box tap therefore changes the caller's arrays
 * and the items' checked flags directly. scanFinished is fixed at construction, so the finished
 * list with children and boxes needs a new adapter. Group and child rows both go through bind.
 */
package app.master.boostmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.master29.secure.clean.power.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.master.boostmaster.bean.GroupInfo;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.utils.StringUtils;

/**
 * The clean list. While scanning it shows each group with its growing size; after the scan each
 * group with its items, and check boxes that decide what the clean removes.
 */
public class TrashExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<TrashGroup> groups;
    /**
     * Indexed by group position; while the scan runs, a group whose entry is marked scanned shows
     * the size stored there.
     */
    private final ArrayList<GroupInfo> infos;
    /**
     * Keyed by group position and unboxed in getGroupView, so it must hold an entry for every
     * group shown.
     */
    private final HashMap<Integer, Boolean> groupStates;
    private final boolean scanFinished;
    private final ArrayList<Long> scannedSizes;
    /**
     * childStates[g][c] is the box state of child c of group g; each row must be at least as long
     * as that group's child list, because a group tap writes every index.
     */
    private final boolean[][] childStates;

    public TrashExpandableAdapter(Context context, List<TrashGroup> groups, ArrayList<GroupInfo> infos,
                                  HashMap<Integer, Boolean> groupStates, boolean scanFinished,
                                  ArrayList<Long> scannedSizes, boolean[][] childStates) {
        this.context = context;
        this.groups = groups;
        this.infos = infos;
        this.groupStates = groupStates;
        this.scanFinished = scanFinished;
        this.scannedSizes = scannedSizes;
        this.childStates = childStates;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Until the scan ends the list holds group rows only, whatever a group has collected.
        return scanFinished ? groups.get(groupPosition).getChildItems().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final TrashGroup group = groups.get(groupPosition);
        long size;
        // The size comes from the group's own items once scanned, else from infos if that group is
        // done, else from the last batch of scannedSizes. Example: with 8 sizes stored, group 2
        // reads index 8 - 4 + 2 = 6; with fewer than 4 stored it shows 0.
        if (scanFinished) {
            size = group.getSize();
        } else if (infos.get(groupPosition).isScanned()) {
            size = infos.get(groupPosition).getSize();
        } else {
            // The sizes come four at a time, one per group in group order.
            int count = scannedSizes.size();
            size = count < 4 ? 0 : scannedSizes.get(count - 4 + groupPosition);
        }
        return bind(convertView, parent, group.getTitle(), size, groupStates.get(groupPosition), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A group tap pushes its state to every child, both in childStates and on the
                // items, then refreshes so the child rows redraw with the new boxes.
                boolean checked = ((CheckBox) view).isChecked();
                groupStates.put(groupPosition, checked);
                for (int k = 0; k < group.getChildItems().size(); k++) {
                    childStates[groupPosition][k] = checked;
                    group.getChildItems().get(k).setChecked(checked);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TrashViewItem item = groups.get(groupPosition).getChildItems().get(childPosition);
        // The child box shows childStates rather than the item's own flag, so its listener writes
        // both to keep them equal.
        return bind(convertView, parent, item.getName(), item.getSize(), childStates[groupPosition][childPosition], new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CheckBox) view).isChecked();
                childStates[groupPosition][childPosition] = checked;
                item.setChecked(checked);
            }
        });
    }

    /**
     * Reuses a recycled row when given one, else inflates trash_item without attaching it, since
     * the list adds it itself.
     */
    private View bind(View view, ViewGroup parent, String name, long size, boolean checked, View.OnClickListener onCheck) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.trash_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_name)).setText(name);
        ((TextView) view.findViewById(R.id.item_size)).setText(StringUtils.formatBytes(size));
        CheckBox check = view.findViewById(R.id.item_check);
        // Boxes stay hidden while scanning, when there are no child rows to pick.
        check.setVisibility(scanFinished ? View.VISIBLE : View.GONE);
        check.setChecked(checked);
        // Set on every bind, because a recycled row would otherwise keep the listener of the
        // position it last showed.
        check.setOnClickListener(onCheck);
        return view;
    }
}
