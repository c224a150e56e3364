// Stand-in for android-gif-drawable's GifImageView: its native library cannot load here; a plain ImageView (GIFs show their first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Never animates, unlike the library's GifImageView.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
