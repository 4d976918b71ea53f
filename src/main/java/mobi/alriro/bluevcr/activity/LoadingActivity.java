/*
 * Splash screen that shows an image and a line of text, then opens HomeActivity after 3 seconds
 * and finishes itself. The image is loaded in onStart and recycled in onStop. The delayed task is
 * posted in onResume and cleared in onPause, so leaving early cancels it, and coming back starts a
 * full 3 s wait again.
 */
package mobi.alriro.bluevcr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.application.BlueVCRApplication;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.BitmapUtil;


public class LoadingActivity extends FragmentActivityTemplate {
    private ImageView imgLoad;
    private Handler handler = new Handler();
    // Set once the delayed task has run, so HomeActivity is started only once
    boolean isLoaded ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        imgLoad = findViewById(R.id.img_load);

        TextView txtLoad = findViewById(R.id.text_load);
        txtLoad.setTypeface(BlueVCRApplication.TextFont);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on each start because onStop recycles it.
        Bitmap bmp = BitmapUtil.getImageFromAssetsFile(getResources(), "load/load.png");
        imgLoad.setImageBitmap(bmp);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each onResume posts a new 3 s task and onPause removes it; the flag lets only the
        // first one to run open HomeActivity.
        handler.postDelayed(new Runnable(){  //调用postDelayed方法
            public void run() {
                if(!isLoaded){
                    Intent intent = new Intent(LoadingActivity.this,HomeActivity.class);
                    startActivity(intent);
                    LoadingActivity.this.finish();
                }
                // Set after the check, so a later run of the task does nothing.
                isLoaded = true;
            }
        }, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler, including the
        // delayed task.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        BitmapUtil.RecycleImageView(imgLoad);
    }
}
