// Stand-in for the PDF library's BMP class: edits an Android Bitmap's pixels in memory.
package com.radaee.pdf;

import android.graphics.Bitmap;

public class BMP
{
    private int[] pixels;
    private int width;
    private int height;

    /** Takes a copy of the bitmap's pixels to work on. */
    public boolean Create(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return false;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    /** Multiplies the red, green and blue of every pixel by its alpha. */
    public void MulAlpha()
    {
        if (pixels == null)
        {
            return;
        }
        for (int i = 0; i < pixels.length; i++)
        {
            int c = pixels[i];
            int a = c >>> 24;
            if (a == 255)
            {
                continue;
            }
            int r = ((c >> 16) & 0xFF) * a / 255;
            int g = ((c >> 8) & 0xFF) * a / 255;
            int b = (c & 0xFF) * a / 255;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    /** Writes the pixels back into the bitmap and lets go of the copy. */
    public void Free(Bitmap bitmap)
    {
        if (pixels != null && bitmap != null && bitmap.isMutable()
                && bitmap.getWidth() == width && bitmap.getHeight() == height)
        {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        pixels = null;
    }
}
