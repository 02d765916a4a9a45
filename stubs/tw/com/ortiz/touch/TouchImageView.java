// Stand-in for the zoomable image view library's TouchImageView class: a plain ImageView.
package tw.com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView
{
    public TouchImageView(Context context)
    {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
