/*
 * A filter-picker bar that inflates a layout with a back button and a sideways-scrolling list
 * backed by FilterAdapter. The list and adapter are built in the constructor, so the setters can
 * be used right after it. Callers wire item clicks and the back button through setters, and
 * setSelectPos marks one item as selected and scrolls to it.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.widget.adapter.FilterAdapter;

/**
 * 效果底部滤镜bar
 */
public class FilterEffectBar extends FrameLayout {
    private RecyclerView filterList;
    private FilterAdapter adapter;
    private FrameLayout btnBack;

    public FilterEffectBar(Context context) {
        this(context,null);
    }

    public FilterEffectBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FilterEffectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_effect_filter_bar, this, true);
        btnBack = findViewById(R.id.btn_filter_back);
        filterList = findViewById(R.id.filter_list);
        // A horizontal manager lays the filters out in a single row that scrolls sideways.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(manager);
        // The adapter is created here and kept, so the later setters talk to the same instance the
        // list shows.
        adapter = new FilterAdapter(getContext());
        filterList.setAdapter(adapter);
    }

    /**
     * The back button does nothing until a listener is given here.
     */
    public void setBackOnClickListener(OnClickListener listener){
        btnBack.setOnClickListener(listener);
    }

    /**
     * 滤镜适配器点击事件
     * @param listener
     */
    public void setFilterOnItemClickListener(FilterAdapter.OnItemClickListener listener){
        if (adapter != null){
            adapter.setOnItemClickListener(listener);
        }
    }

    /**
     * pos is an adapter index; the adapter is told the selection first, then the list scrolls
     * smoothly so that item comes into view.
     */
    public void setSelectPos(int pos){
        if (adapter != null){
            adapter.setSelectedPos(pos);
            filterList.smoothScrollToPosition(pos);
        }
    }


}
