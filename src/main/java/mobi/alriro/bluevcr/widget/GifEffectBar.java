/*
 * An effect bar that inflates a layout holding a back button and a sideways-scrolling list backed
 * by GifAdapter. The list, its horizontal layout manager and the adapter are all set up in the
 * constructor, so callers can attach listeners right after it. Item taps are reported through a
 * listener passed down to the adapter, and the back button's action comes entirely from the
 * caller.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.widget.adapter.GifAdapter;

/**
 * 生成的过程中底部的效果bar栏
 *
 */
public class GifEffectBar extends FrameLayout {
    private RecyclerView effectList;
    private GifAdapter gifAdapter;
    private FrameLayout btnBack;

    /**
     * Every constructor leads to the three-argument one, so the layout is inflated once.
     */
    public GifEffectBar(Context context) {
        this(context,null);
    }

    public GifEffectBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GifEffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_effect_gif_bar, this, true);
        effectList = findViewById(R.id.effect_item_list);
        btnBack = findViewById(R.id.btn_effect_down);

        // Horizontal orientation puts the effects in one row that scrolls sideways.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(manager);
        gifAdapter = new GifAdapter(getContext());

        effectList.setAdapter(gifAdapter);
    }

    /**
     * 设置gifadapter的点击事件
     * @param listener
     */
    public void setOnItemClickListener(GifAdapter.OnItemClickListener listener){
        if (gifAdapter != null){
            gifAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * The back button has no action until one is set here; a second call replaces the first.
     */
    public void setBackOnClickListener(OnClickListener listener){
        btnBack.setOnClickListener(listener);
    }
}
