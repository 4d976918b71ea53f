/*
 * Binds CameraActivity's two @InjectView fields: inject finds main_layout and sticker_handle_view
 * through findRequiredView and casts them into rootLayout and stickerView, and reset undoes both
 * bindings.
 */
package mobi.alriro.bluevcr.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import mobi.alriro.bluevcr.R;
import mobi.alriro.bluevcr.widget.StickerHandleView;

public class CameraActivity$$ViewInjector<T extends CameraActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.main_layout, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.sticker_handle_view, "field 'stickerView'");
    target.stickerView = finder.castView(view, R.id.sticker_handle_view, "field 'stickerView'");
  }

  /**
   * Clears both fields so the target no longer references the views.
   */
  @Override public void reset(T target) {
    target.rootLayout = null;
    target.stickerView = null;
  }
}
