/*
 * Draws up to three rounded colour blocks, one per phase, along the edge chosen by the service's
 * barSide, and reads phase and barAlpha from MainService on every draw. When the phase rises, the
 * newest block fades in over two seconds, with each frame requesting the next. When the phase
 * falls, the change shows at once. setHeightFromSide sets the block geometry from the bar's
 * thickness. setService must be called before the first draw.
 */
package com.dratero.eyerestreminderfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressBlocksView extends View
{
    // index 0 is unused, phases start at 1
    public static final int[] SEGMENT_COLORS = {
        0,
        0xFFFFD500,
        0xFFFF6A00,
        0xFFFF0000
    };

    /**
     * Block length along the bar, space between blocks and corner radius, all set by
     * setHeightFromSide.
     */
    int blockSize, gap, radius;
    /**
     * Base alpha from 0 to 255; 178 is about 70% opacity until setOpacity replaces it.
     */
    int alpha = 178;
    /**
     * Phase seen on the previous draw, compared with the service's phase to detect a change.
     */
    int drawnPhase;
    /**
     * -1 means no frame of the current fade has been timed yet.
     */
    long lastFrameTime;
    /**
     * Fade progress of the newest block from 0 to 1; exactly 1 means no fade is running.
     */
    float animProgress;
    RectF rect = new RectF(0, 0, 0, 0);
    Paint      paint = new Paint();

    MainService service;

    public ProgressBlocksView(Context context)
    {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        int screenSide = service.barSide;
        int phase = service.phase;
        float barAlpha = service.barAlpha;

        if (drawnPhase != phase)
        {
            // A higher phase restarts the fade from 0. A lower phase sets progress to 1, because
            // the removed block is simply no longer drawn.
            if (drawnPhase < phase)
            {
                animProgress = 0;
                lastFrameTime = -1;
            }
            else
                animProgress = 1;

            drawnPhase = phase;
        }

        if (animProgress != 1.0f)
        {
            long now = System.currentTimeMillis();
            long delta = now - lastFrameTime;
            // The first frame of a fade, or a clock that went backwards, adds no progress.
            if (delta < 0 || lastFrameTime == -1)
                delta = 0;

            float duration = 2000.0f; //millis
            // Example: frames 16 ms apart each add 16 / 2000 = 0.008, so about 125 frames complete
            // the fade.
            float amount = delta / duration;
            animProgress += amount;
            if (animProgress > 1)
                animProgress = 1;

            lastFrameTime = now;

            // Requests another draw, so the fade keeps advancing until progress reaches 1.
            invalidate();
        }

        // Cases 2 and 3 lay out blocks from phase 1 starting one gap in from the edge. Cases 1 and
        // 4 start with the highest phase at 0. Any other barSide draws nothing.
        switch (screenSide)
        {
            case 2:
                int barHeight = canvas.getHeight();

                for (int i = 1, xEdge = gap; i <= phase; i++)
                {
                    paint.setColor(SEGMENT_COLORS[i]);
                    // Only the fading block uses the progress alone; the others follow barAlpha.
                    // Example: alpha 178 and progress 0.5 give 89.
                    if (animProgress != 1.0f && i == phase)
                        paint.setAlpha((int) (alpha * animProgress));
                    else
                        paint.setAlpha((int)(alpha * barAlpha));
                    // Each block spans the full canvas height and is blockSize wide.
                    rect.set(xEdge, 0, xEdge + blockSize, barHeight);
                    canvas.drawRoundRect(rect, radius, radius, paint);

                    xEdge += blockSize + gap;
                }

            break;

            case 1:
                barHeight = canvas.getHeight();

                for (int i = phase, xEdge = 0; i > 0; i--)
                {
                    paint.setColor(SEGMENT_COLORS[i]);
                    if (animProgress != 1.0f && i == phase)
                        paint.setAlpha((int) (alpha * animProgress));
                    else
                        paint.setAlpha((int)(alpha * barAlpha));
                    rect.set(xEdge, 0, xEdge + blockSize, barHeight);
                    canvas.drawRoundRect(rect, radius, radius, paint);

                    xEdge += blockSize + gap; 
                }
                
            break;

            case 4:
                int barWidth = canvas.getWidth();

                for (int i = phase, yEdge = 0; i > 0; i--)
                {
                    paint.setColor(SEGMENT_COLORS[i]);
                    if (animProgress != 1.0f && i == phase)
                        paint.setAlpha((int) (alpha * animProgress));
                    else
                        paint.setAlpha((int)(alpha * barAlpha));
                    // Blocks span the full canvas width and stack downward by blockSize + gap.
                    rect.set(0, yEdge, barWidth, yEdge + blockSize);
                    canvas.drawRoundRect(rect, radius, radius, paint);

                    yEdge += blockSize + gap;
                }
            break;

            case 3:
                barWidth = canvas.getWidth();

            for (int i = 1, yEdge = gap; i <= phase; i++)
            {
                paint.setColor(SEGMENT_COLORS[i]);
                if (animProgress != 1.0f && i == phase)
                    paint.setAlpha((int) (alpha * animProgress));
                else
                    paint.setAlpha((int)(alpha * barAlpha));
                rect.set(0, yEdge, barWidth, yEdge + blockSize);
                canvas.drawRoundRect(rect, radius, radius, paint);

                yEdge += blockSize + gap;
            }
            break;
        }
    }

    public void setHeightFromSide(int newHeight)
    {
        // Example: thickness 10 gives gap 2, radius 4 and blockSize 8, so one block plus one gap
        // fills 10.
        gap = (int) (newHeight * 0.2f);
        radius = (int) (newHeight * 0.4f);
        blockSize = newHeight - gap;
    }

    public void setOpacity(float newOpacity)
    {
        // Expects 0 to 1; 0.7 gives 178 after truncation.
        alpha = (int) (255 * newOpacity);
    }

    public void setService(MainService newService)
    {
        service = newService;
    }
}
