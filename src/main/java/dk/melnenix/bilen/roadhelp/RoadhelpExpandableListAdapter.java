/*
 * Feeds the road help topics to an ExpandableListView. Each group row shows a topic's icon, its
 * title, and an up or down arrow for its expanded state, and its single child row shows the
 * topic's content text. The topics are copied once, in the constructor, from
 * App.data.getRoadHelpList(), so later additions or removals in that list do not reach this
 * adapter. Row views are recycled through an ExpandableListItemViewHolder kept as the view's tag.
 */
package dk.melnenix.bilen.roadhelp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.R;
import dk.melnenix.bilen.util.model.Help;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class RoadhelpExpandableListAdapter extends BaseExpandableListAdapter
{
    private final String TAG = RoadhelpExpandableListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private ArrayList<Help> helpList;

    public RoadhelpExpandableListAdapter(Activity mActivity)
    {
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setList();
    }

    /**
     * Passes only non-null observers on to the base class; a null one is silently ignored.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if (observer != null)
        {
            super.unregisterDataSetObserver(observer);
        }

    }

    private void setList()
    {
        helpList = new ArrayList<Help>(App.data.getRoadHelpList());

    }

    @Override
    public Help getGroup(int groupPosition)
    {
        return helpList.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return helpList.size();
    }

    /**
     * Every group reports id 0, which is why hasStableIds must stay false.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        ExpandableListItemViewHolder mViewHolder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder
        // along in its tag.
        if (vi == null)
        {
            mViewHolder = new ExpandableListItemViewHolder();
            vi = inflater.inflate(R.layout.list_item_expandable_menu_parent_with_icon, null);
            mViewHolder.indicator = (ImageView) vi.findViewById(R.id.parent_indicator_iv);
            mViewHolder.titleTv = (TextView) vi.findViewById(R.id.parent_title_tv);
            mViewHolder.icon = (NetworkImageView) vi.findViewById(R.id.parent_icon_iv);

            App.setFont('r', mViewHolder.titleTv);
            vi.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
        }

        if (isExpanded)
        {
            mViewHolder.indicator.setImageResource(R.drawable.img_arrow_up);
        }
        else
        {
            mViewHolder.indicator.setImageResource(R.drawable.img_arrow_down);
        }

        // NetworkImageView fetches the picture URL through the app's shared Volley image loader.
        // Setting it on a recycled row replaces the previous topic's image.
        mViewHolder.icon.setImageUrl(getGroup(groupPosition).getPictureURL(), App.getInstance().mVolleyImageLoader);
        mViewHolder.titleTv.setText(getGroup(groupPosition).getTitle());

        return vi;
    }

    /**
     * No child object is kept, because getChildView reads the content straight from the group's
     * Help.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        ExpandableListItemViewHolder mViewHolder;

        if (vi == null)
        {
            mViewHolder = new ExpandableListItemViewHolder();
            vi = inflater.inflate(R.layout.list_item_expandable_menu_child_textfield_only, null);
            mViewHolder.titleTv = (TextView) vi.findViewById(R.id.child_title_tv);
            App.setFont('r', mViewHolder.titleTv);
            vi.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ExpandableListItemViewHolder) vi.getTag();
        }

        // The child's text comes from its group, since each group has exactly one child.
        mViewHolder.titleTv.setText(getGroup(groupPosition).getContent());
        return vi;
    }

    /**
     * Exactly one child per group, holding the topic's content text.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

}
