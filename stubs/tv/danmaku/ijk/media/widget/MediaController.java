package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for ijkplayer's MediaController (part of a renderer that is not rebuilt here). */
public class MediaController extends FrameLayout {

    public MediaController(Context context) {
        super(context);
    }
}
