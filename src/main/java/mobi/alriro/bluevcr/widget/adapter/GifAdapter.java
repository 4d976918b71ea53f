/*
 * Shows GIF thumbnails from the GifItemManager singleton in a RecyclerView, taking the item count
 * and the GifRes for each position from it. Binding puts the resource's icon in the holder's image
 * view and tags that image view, not the item view, with its GifRes. A tap passes that GifRes and
 * its position to the optional listener, and no selection state is kept.
 */
package mobi.alriro.bluevcr.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.resources.manager.GifItemManager;
import mobi.alriro.bluevcr.resources.res.GifRes;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.MyHolder>{
    private Context mContext;
    private GifItemManager itemManager;
    private List<MyHolder> holderList;

    public GifAdapter(Context context) {
        this.mContext = context;
        holderList = new ArrayList<>();
        itemManager = GifItemManager.getInstance(context);
    }

    @Override
    public MyHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated without a parent, so the layout params are set on the next line.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_gif_item, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(itemView);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // Runs on the possibly reused image view before its new icon is set.
        BitmapUtil.RecycleImageView(holder.gifImageView);

        // The cast requires the manager to hold a GifRes at every position.
        final GifRes res = (GifRes) itemManager.getRes(position);
        holder.gifImageView.setImageBitmap(res.getIconBitmap());
        holder.gifImageView.setTag(res);

        // Set anew on each bind, replacing the listener from this view's earlier binding, so a tap
        // reports the resource now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lis != null){
                    lis.itemClick(res,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemManager.getCount();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView gifImageView;
        public MyHolder(View itemView) {
            super(itemView);
            gifImageView = itemView.findViewById(R.id.gif_item);
        }
    }

    /**
     * Optional; while null, taps do nothing.
     */
    private OnItemClickListener lis;
    public void setOnItemClickListener(OnItemClickListener lis){
        this.lis = lis;
    }

    public interface OnItemClickListener{
        void itemClick(GifRes res, int position);
    }
}
