/*
 * A share panel that inflates a layout with four share buttons, a make-new button, a clickable
 * root and an image. During construction it shows an image read from the app's assets and starts
 * loading a native ad into the layout's ad view. Every button's action is supplied by the caller
 * through its setter; the panel itself reacts to no tap. setImgLoad swaps the image, and dipose
 * hands the image view to BitmapUtil for release.
 */
package mobi.alriro.bluevcr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import mobi.alriro.bluevcr.R;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 分享生成的gif
 */
public class ShareLayout extends FrameLayout {
    private FrameLayout btnIns;
    private FrameLayout btnFb;
    private FrameLayout btnWhats;
    private FrameLayout btnMore;
    private FrameLayout btnMakeNew;
    private View root;
    private ImageView imgLoad;

    public ShareLayout(Context context) {
        this(context,null);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_share, this, true);
        root = findViewById(R.id.root);
        btnIns = findViewById(R.id.btn_share_ins);
        btnFb = findViewById(R.id.btn_share_fb);
        btnWhats = findViewById(R.id.btn_share_whatsapp);
        btnMore = findViewById(R.id.btn_share_more);
        btnMakeNew = findViewById(R.id.btn_share_make_new);
        imgLoad = findViewById(R.id.ad_img_load);

        // The image from assets/load/load.png shows until setImgLoad replaces it.
        imgLoad.setImageBitmap(BitmapUtil.getImageFromAssetsFile(getResources(), "load/load.png"));
        // The ad request starts as soon as the view is constructed.
        loadAdmobNative();
    }

    /**
     * Public, so it can be called again; each call builds a new request and asks the ad view in
     * the layout to load it.
     */
    public void loadAdmobNative() {
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(request);
    }


    /**
     * Taps on the root view go to this listener.
     */
    public void setRootOnClickListener(OnClickListener listener){
        root.setOnClickListener(listener);
    }

    public void setInsOnClickListener(OnClickListener listener){
        btnIns.setOnClickListener(listener);
    }

    public void setFbOnClickListener(OnClickListener listener){
        btnFb.setOnClickListener(listener);
    }

    public void setWhatsOnClickListener(OnClickListener listener){
        btnWhats.setOnClickListener(listener);
    }

    public void setMoreOnClickListener(OnClickListener listener){
        btnMore.setOnClickListener(listener);
    }

    public void setMakeNewOnClickListener(OnClickListener listener){
        btnMakeNew.setOnClickListener(listener);
    }

    /**
     * Replaces the shown bitmap.
     */
    public void setImgLoad(Bitmap bm){
        imgLoad.setImageBitmap(bm);
    }

    /**
     * This class never calls it on its own, so the owner must call it when the panel is finished
     * with.
     */
    public void dipose(){
        BitmapUtil.RecycleImageView(imgLoad);
    }


}
