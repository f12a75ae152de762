/*
 * Feeds instructor rows, each with a name and a transformed image, to a ListView-style view,
 * reusing rows through a tagged ViewHolder. The data comes in only through setInstructors, and the
 * caller must notify the adapter afterwards.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.lib.ui.browse.ImageTransform;
import melnevex.libv3.ResourceIds.IdRes;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

public class InstructorsAdapter extends BaseAdapter
{
    /**
     * Null until setInstructors is called, and getCount reports 0 until then. The list is kept by
     * reference, not copied.
     */
    private List<SkillLaneInstructorsInfoServiceV4> instructors;
    private LayoutInflater inflater;
    private Context context;


    public InstructorsAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to.
     */
    public void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors)
    {
        this.instructors = instructors;
    }

    @Override
    public int getCount()
    {
        return null == instructors ? 0 : instructors.size();
    }

    @Override
    public Object getItem(int position)
    {
        // getItem returns null and getItemId returns 0 for every row, so callers cannot look rows
        // up through these methods.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder holder;
        SkillLaneInstructorsInfoServiceV4 model = instructors.get(position);
        // A null entry renders as a blank View with no tag. When that view comes back as
        // convertView, the tag check below fails and a new row is inflated.
        if (null == model)
        {
            view = new View(context);
        } else
        {
            if (null == convertView || !(convertView.getTag() instanceof ViewHolder))
            {
                // Inflated with a null parent, so the item root's layout parameters are not
                // resolved against the list.
                view = inflater.inflate(LayoutIds.item_skill_lane_instructor, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(IdRes.instructor_name);
                holder.image = (ImageView) view.findViewById(IdRes.instructor_image);
                view.setTag(holder);
            } else
            {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // into() on a recycled ImageView replaces that view's earlier Glide load, so a reused
            // row does not show the old instructor's image.
            Glide.with(context).load(model.getImage()).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new ImageTransform(context)}).into(holder.image);

            // Built by plain string concatenation, so a null first or last name shows as the text
            // "null".
            holder.name.setText(model.getFirstName() + " " + model.getLastName());
        }
        return view;
    }

    static class ViewHolder
    {
        TextView name;
        ImageView image;
    }
}
