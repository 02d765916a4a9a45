// Stand-in for the PDF library's Matrix class: maps PDF page points to bitmap pixels.
package com.radaee.pdf;

public class Matrix
{
    // A page point (x, y) lands on pixel (x0 + scalex * x, y0 + scaley * y).
    // A negative scaley turns the PDF's upward y axis into the bitmap's downward one.
    private float scalex;
    private float scaley;
    private float x0;
    private float y0;
    private boolean destroyed = false;

    public Matrix(float scalex, float scaley, float x0, float y0)
    {
        this.scalex = scalex;
        this.scaley = scaley;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void Destroy()
    {
        destroyed = true;
    }

    float getScaleX()
    {
        check();
        return scalex;
    }

    float getScaleY()
    {
        check();
        return scaley;
    }

    float getX0()
    {
        check();
        return x0;
    }

    float getY0()
    {
        check();
        return y0;
    }

    private void check()
    {
        if (destroyed)
        {
            throw new IllegalStateException("Matrix already destroyed");
        }
    }
}
