/*
 * Draws a splash bitmap of a requested size: a gradient bitmap rotated about the centre and
 * stretched so it covers every corner, then an icon bitmap centred on top. Both bitmaps must be
 * supplied through the three-argument constructor or the setters before getSplashScreen runs,
 * since it reads their sizes.
 */
package com.selvania.mobileappkm.SplashScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * スプラッシュスクリーンを生成するクラス
 */
public class SplashScreenGenerator
{
    static private int IconWidthDP = 200; // dp
    /**
     * Cap on icon width as a fraction of the shorter output side, applied when the density-scaled
     * dp width would exceed it.
     */
    static private float IconWidthRatio = 0.45f; // 45 % of whole width if Screen Width is too small

    private Context mContext;

    private Bitmap bmpGradation; // グラデーション
    private Bitmap bmpIcon; // アイコン

    /**
     * コンストラクタ
     * @param context
     */
    public SplashScreenGenerator(Context context)
    {
        this.mContext = context;
    }

    public SplashScreenGenerator(Context context, Bitmap bmp0, Bitmap bmp1)
    {
        this.mContext = context;
        this.bmpGradation = bmp0;
        this.bmpIcon = bmp1;
    }

    public void setBmpGradation(Bitmap b)
    {
        this.bmpGradation = b;
    }

    public void setBmpIcon(Bitmap b)
    {
        this.bmpIcon = b;
    }

    /**
     * スプラッシュスクリーンのBitmapを生成する
     * @param width     生成するBitmapの幅
     * @param height	生成するBitmapの高さ
     * @throws          IllegalArgumentException 引数が0だったら
     * @return  スプラッシュスクリーンのBitmap
     */
    public Bitmap getSplashScreen(float width, float height) throws IllegalArgumentException {
        // Bitmap.createBitmap rejects a zero dimension, so this reports it before any allocation.
        if (width == 0 || height == 0) {
            throw new IllegalArgumentException("Arguments must be greater than 0.");
        }

        // 1. 背景
        Bitmap bmp = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        paint.setFilterBitmap(true);
        // 原点を中心に移動
        canvas.translate(width / 2f, height / 2f);
        // backColorの画像を24°回転
        canvas.rotate(-24);
        // L is the diagonal and beta its angle from the vertical; H and W give the rotated
        // rectangle that still covers the unrotated output. For 1080x1920, L is about 2202.9 and
        // beta about 0.512, so H is about 2193 and W about 1767.
        final float L = (float) Math.sqrt(width * width + height * height);
        final float alpha = 0.41887867F;
        final float beta = (float) Math.atan2(width, height);
        final float H = (float) (L * Math.cos(alpha - beta));
        final float W = (float) (L * Math.sin(alpha + beta));
        // もとのサイズ
        Rect rectSrc = new Rect(0, 0, bmpGradation.getWidth(), bmpGradation.getHeight());
        // 引き伸ばすイメージ
        // 引き伸ばすは多い分には問題ないと思う
        Rect rectDst = new Rect((int) Math.floor(-W / 2), (int) Math.floor(-H / 2), (int) Math.ceil(W / 2), (int) Math.ceil(H / 2));
        // 拡大縮小
        canvas.drawBitmap(bmpGradation, rectSrc, rectDst, paint);
        // 回転
        canvas.rotate(24);
        // 原点を元に戻す
        canvas.translate(-width / 2f, -height / 2f);


        // 2. 画像アイコン
        // DPI
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        // もとのサイズ
        Rect rectSrc1 = new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight());
        float widthIcon = IconWidthDP * metrics.density;
        // With density 3 on a 1080x1920 output, 200 dp is 600 px, which is above 0.45 × 1080 =
        // 486, so the icon ends up 486 px wide.
        if (widthIcon > Math.min(width, height) * IconWidthRatio)
        {
            // 短い方の45%
            widthIcon = Math.min(width, height) * IconWidthRatio;

            Log.d("SplashScreenGenerator", "Icon " + IconWidthRatio * 100f + " %");
        }
        else
        {
            Log.d("SplashScreenGenerator", "Icon " + IconWidthDP + " dp");
        }

        // Scales the height by the icon's own aspect ratio so it is not distorted.
        float heightIcon = widthIcon * bmpIcon.getHeight() / bmpIcon.getWidth();

        // Centred in unrotated coordinates, which holds only because the rotation and translation
        // were undone after the gradient was drawn.
        Rect rectDst1 = new Rect((int)(width / 2.0 - widthIcon / 2.0), (int)(height / 2.0 - heightIcon / 2.0), (int)(width / 2.0 + widthIcon / 2.0), (int)(height / 2.0 + heightIcon / 2.0));
        canvas.drawBitmap(bmpIcon, rectSrc1, rectDst1, paint);

        return bmp;
    }
}
