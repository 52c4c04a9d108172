/*
 * Caches one expandable-list row's views and is stored as that row's tag so the row can be reused.
 */
package dk.melnenix.bilen.roadhelp;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ExpandableListItemViewHolder
{
    public TextView titleTv;
    public NetworkImageView icon;
    public ImageView indicator;
}
