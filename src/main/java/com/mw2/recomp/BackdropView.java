/*
 * Paints a backdrop that fills the whole view. When art is set, the bitmap is scaled to cover the
 * view, centred and cropped, then darkened by a horizontal gradient and by fades at the top and
 * bottom. Without art, a dark fill carries three drifting colour glows whose positions come from
 * phase. The 24-second looping animator runs only while no art is shown and the view is attached.
 */
package com.mw2.recomp;

import app.render.BackdropAnimListener;
import app.render.PictureCodec;

import picker.PickResultHandler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class BackdropView extends View {
    public float phase;
    public Bitmap art;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Matrix matrix = new Matrix();
    public final ValueAnimator animator;

    public BackdropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(24_000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new BackdropAnimListener(this));
        animator = anim;
    }

    public final Bitmap getArt() {
        return art;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bitmap backdrop never reads phase, so the loop starts only when there is no art and
        // the animator is not already running.
        if (art == null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float viewW = getWidth();
        float viewH = getHeight();
        // Before layout the size is zero; returning here avoids a cover scale of zero and empty
        // gradients.
        if (viewW <= 0f || viewH <= 0f) {
            return;
        }
        Bitmap bmp = art;
        Paint paint = this.paint;
        if (bmp != null) {
            // The larger ratio makes the bitmap fill both dimensions. For example, a 1920x1080
            // bitmap in a 1080x1920 view scales by 1.778 to 3413x1920 and is shifted left by
            // 1166.5, so the overflow is cropped evenly on both sides.
            float coverScale = Math.max(viewW / bmp.getWidth(), viewH / bmp.getHeight());
            Matrix matrix = this.matrix;
            matrix.setScale(coverScale, coverScale);
            matrix.postTranslate(
                    (viewW - bmp.getWidth() * coverScale) / 2f,
                    (viewH - bmp.getHeight() * coverScale) / 2f
            );
            canvas.drawBitmap(bmp, matrix, bitmapPaint);

            // The gradient colours come from PictureCodec results for the arguments given, and the
            // same object feeds PickResultHandler for the two vertical fades.
            PictureCodec c = new PictureCodec(2);
            paint.setColor(Color.BLACK);
            paint.setShader(new LinearGradient(
                    0f, 0f, viewW * 0.6f, 0f,
                    ((Number) c.invoke(190)).intValue(), ((Number) c.invoke(30)).intValue(),
                    Shader.TileMode.CLAMP));
            canvas.drawRect(0f, 0f, viewW, viewH, paint);

            PickResultHandler handler = new PickResultHandler(1, c);
            paint.setShader(new LinearGradient(
                    0f, 0f, 0f, viewH * 0.20f,
                    (int[]) handler.invoke(new int[]{240, 215, 0}),
                    null, Shader.TileMode.CLAMP));
            // The top fade spans the upper 20% of the view, and the next one spans the lowest 30%.
            canvas.drawRect(0f, 0f, viewW, viewH * 0.20f, paint);

            paint.setShader(new LinearGradient(
                    0f, viewH * 0.70f, 0f, viewH,
                    (int[]) handler.invoke(new int[]{0, 225, 245}),
                    null, Shader.TileMode.CLAMP));
            canvas.drawRect(0f, viewH * 0.70f, viewW, viewH, paint);
            // The paint is reused on every frame, so the shader is cleared before returning.
            paint.setShader(null);
            return;
        }
        // phase is scaled by 2π, so each unit of phase is one full sine cycle for the glows.
        float angle = phase * (float) Math.PI * 2f;
        canvas.drawColor(Color.rgb(0x0b, 0x12, 0x20));

        // Each glow centre moves with its own sine rate and offset, so the three drift out of
        // step; at phase 0 the first glow sits 86% across and 10% down.
        float cx1 = viewW * (0.86f + (float) Math.sin(angle) * 0.03f);
        float cy1 = viewH * (0.10f + (float) Math.sin(angle * 1.3f) * 0.02f);
        paint.setShader(new RadialGradient(
                cx1, cy1, Math.max(viewW, viewH) * 0.75f,
                Color.argb(0x3c, 0x4a, 0x5a, 0x80), 0, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, viewW, viewH, paint);

        float cx2 = viewW * (0.45f + (float) Math.sin(angle * 0.7f + 2f) * 0.04f);
        paint.setShader(new RadialGradient(
                cx2, viewH * 0.28f, Math.max(viewW, viewH) * 0.55f,
                Color.argb(0x28, 0x2e, 0x3b, 0x5c), 0, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, viewW, viewH, paint);

        float cx3 = viewW * (0.06f + (float) Math.sin(angle * 0.5f + 4f) * 0.02f);
        float cy3 = viewH * (0.98f - (float) Math.sin(angle * 0.6f) * 0.02f);
        paint.setShader(new RadialGradient(
                cx3, cy3, Math.max(viewW, viewH) * 0.65f,
                Color.argb(0x46, 0xff, 0x7a, 0x1a), 0, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, viewW, viewH, paint);

        // The shader has to be cleared here, or it would override the solid translucent black used
        // for the bands over the top and bottom 16%.
        paint.setShader(null);
        paint.setColor(Color.argb(0x6e, 0, 0, 0));
        canvas.drawRect(0f, 0f, viewW, viewH * 0.16f, paint);
        canvas.drawRect(0f, viewH * 0.84f, viewW, viewH, paint);
    }

    public final void setArt(Bitmap bitmap) {
        if (art == bitmap) {
            return;
        }
        art = bitmap;
        if (bitmap != null) {
            // Art is static, so the loop stops; clearing the art restarts it only when attached,
            // because onAttachedToWindow starts it otherwise.
            animator.cancel();
        } else if (isAttachedToWindow() && !animator.isStarted()) {
            animator.start();
        }
        invalidate();
    }
}
