/*
 * Feeds a RecyclerView filter thumbnails from the FilterItemMananger singleton, taking both the
 * item count and the FilterRes for each position from it. Each bind fills the icon, the name in
 * the app font and the resource's colour on the title background and selection marker, and tags
 * the item view with its FilterRes. One selected position is kept; a tap moves it, asks
 * RecyclerView to rebind the old and new items, then tells the optional listener. Only the
 * selected item shows its marker, which slides in over 300 ms.
 */
package mobi.alriro.bluevcr.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.application.BlueVCRApplication;
import mobi.alriro.bluevcr.resources.manager.FilterItemMananger;
import mobi.alriro.bluevcr.resources.res.FilterRes;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 滤镜的adapter
 */
public class FilterAdapter  extends RecyclerView.Adapter<FilterAdapter.MyHolder> {
    private Context mContext;
    private FilterItemMananger itemMananger;
    private List<MyHolder> holderList;
    /**
     * Starts at 0, so the first item shows as selected before any tap.
     */
    private int selectedPos = 0;

    public FilterAdapter(Context context) {
        this.mContext = context;
        itemMananger = FilterItemMananger.getInstance(context);
        holderList = new ArrayList<>();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, so the layout params are set by hand on the next line.
        View convertView = inflater.inflate(R.layout.layout_filter_item, null, true);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(convertView);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The holder may be reused, so BitmapUtil's RecycleImageView is run on its image view
        // before the new icon is set.
        BitmapUtil.RecycleImageView(holder.item);
        final FilterRes res = (FilterRes) itemMananger.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.name.setText(res.getName());
        holder.name.setTypeface(BlueVCRApplication.TextFont);
        holder.titleBg.setBackgroundColor(res.getColor());
        holder.selected.setBackgroundColor(res.getColor());
        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection moves first, so the listener runs after both affected items are queued
                // for rebinding.
                setSelectedPos(position);
                if (listener != null){
                    listener.itemClick(holder.itemView,position);
                }
            }
        });

        if(selectedPos == position){
            holder.selected.setVisibility(View.VISIBLE);
            // Slides the marker up from one view height below into place, using the height at bind
            // time.
            TranslateAnimation animation = new TranslateAnimation(
                    0, 0,
                    holder.selected.getHeight(), 0
            );

            animation.setDuration(300);

            holder.selected.startAnimation(animation);
        }else {
            // INVISIBLE rather than GONE keeps the marker's space, so the item's layout does not
            // shift when selection changes.
            holder.selected.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    /**
     * Both positions rebind through onBindViewHolder: with 0 selected, tapping 3 makes item 3 show
     * and animate its marker and item 0 hide its own. Tapping the selected item notifies the same
     * position twice.
     */
    public void setSelectedPos(int pos) {
        int last = selectedPos;
        selectedPos = pos;
        notifyItemChanged(selectedPos);
        notifyItemChanged(last);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private ImageView selected;
        private FrameLayout titleBg;
        private TextView name;

        public MyHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.effect_item);
            selected = itemView.findViewById(R.id.effect_selected);
            titleBg = itemView.findViewById(R.id.effect_item_title_bg);
            name = itemView.findViewById(R.id.effect_name);
        }
    }

    /**
     * Optional; while null, a tap only changes the selection.
     */
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void itemClick(View view, int position);
    }
}
