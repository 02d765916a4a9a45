// Stand-in for the zoomable image view library's ExtendedViewPager class: a plain ViewPager.
package tw.com.ortiz.touch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ExtendedViewPager extends ViewPager
{
    public ExtendedViewPager(Context context)
    {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
