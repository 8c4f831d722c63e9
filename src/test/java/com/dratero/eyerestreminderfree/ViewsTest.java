/*
 * Draws the two custom views off-screen at fixed sizes and inspects their pixels and text size. A
 * bare MainService, never created, only holds the shared fields the views read while drawing:
 * phase, side and the alphas.
 */
package com.dratero.eyerestreminderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest
{
    /**
     * Built with new rather than through Robolectric, so no onCreate, timer or window runs.
     */
    MainService service = new MainService();

    /**
     * An unattached view has no size, so it is measured exactly and laid out before it is drawn
     * into an ARGB bitmap.
     */
    static Bitmap draw(View view, int width, int height)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int opaquePixels(Bitmap bitmap)
    {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0)
                    count++;
        return count;
    }

    float fittedSize(String text)
    {
        AutoFillTextView view = new AutoFillTextView(RuntimeEnvironment.getApplication());
        view.setService(service);
        view.setText(text);
        // The size is read only after a full measure, layout and draw at 300x200.
        draw(view, 300, 200);
        return view.getTextSize();
    }

    @Test
    public void autoFillTextFitsItsViewAndDrawsWithCoverAlpha()
    {
        // One line may take 24% of the height, each of two lines 14%.
        float oneLine = fittedSize("Rest");
        float twoLines = fittedSize("Rest\nRest");
        assertTrue(oneLine > twoLines);
        // Even empty text gets a size above 2 px.
        assertTrue(fittedSize("") > 2f);

        AutoFillTextView view = new AutoFillTextView(RuntimeEnvironment.getApplication());
        view.setService(service);
        view.setText("9");
        service.coverAlpha = 0;
        // The text's alpha follows coverAlpha: 0 draws no pixel, and 1 draws well over 100.
        assertEquals(0, opaquePixels(draw(view, 300, 200)));
        service.coverAlpha = 1;
        assertTrue(opaquePixels(draw(view, 300, 200)) > 100);

        // Made editable, a third line break is dropped on Enter's release.
        AutoFillTextView editable = new AutoFillTextView(RuntimeEnvironment.getApplication());
        editable.setEditable(true);
        editable.setText("a\nb\nc\n");
        // Only the key's release is sent; the trailing newline goes and the first two stay.
        editable.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("a\nb\nc", editable.getText().toString());
    }

    @Test
    public void blocksDrawOnePerPhaseOnEachSideAndFadeInTheNewest()
    {
        ProgressBlocksView bar = new ProgressBlocksView(RuntimeEnvironment.getApplication());
        bar.setService(service);
        bar.setHeightFromSide(50);
        service.phase = 3;
        service.barAlpha = 1;
        // Phase 3's fade-in is over.
        bar.drawnPhase = 3;
        bar.animProgress = 1;
        // Block centres 20, 70 and 120 px from the edge; the first block of sides 2 and 3 is
        // phase 1, one gap in; sides 1 and 4 start at the edge with the highest phase.
        int[][] phaseAt = {{}, {3, 2, 1}, {1, 2, 3}, {1, 2, 3}, {3, 2, 1}};
        for (int side = 1; side <= 4; side++)
        {
            service.barSide = side;
            boolean columns = side <= 2;
            // Sides 1 and 2 lay their blocks along x in a 200x100 bitmap, and sides 3 and 4 lay
            // them along y in a 100x200 one; every sample sits on the middle line at 50.
            Bitmap bitmap = columns ? draw(bar, 200, 100) : draw(bar, 100, 200);
            int shift = (side == 2 || side == 3) ? 10 : 0;
            for (int block = 0; block < 3; block++)
            {
                int along = shift + 20 + block * 50;
                int pixel = columns ? bitmap.getPixel(along, 50) : bitmap.getPixel(50, along);
                int expected = ProgressBlocksView.SEGMENT_COLORS[phaseAt[side][block]];
                // 178 of 255 is about 70% opacity with barAlpha 1; only the green channel is
                // compared with the segment colour, within 2.
                assertEquals(178, Color.alpha(pixel), 1);
                assertEquals(Color.green(expected), Color.green(pixel), 2);
            }
            int past = shift + 20 + 3 * 50;
            // The spot of a fourth block, 170 px plus the shift in, stays transparent, because
            // phase 3 draws three blocks.
            assertEquals(0, Color.alpha(columns ? bitmap.getPixel(past, 50) : bitmap.getPixel(50, past)));
        }

        // A rising phase starts the new block invisible and brings it in over 2 s.
        service.barSide = 2;
        service.phase = 2;
        draw(bar, 200, 100);
        service.phase = 3;
        assertEquals(0, Color.alpha(draw(bar, 200, 100).getPixel(130, 50)));
        // Moves the last frame 1 s back, half of the 2 s fade-in. The new block at 130 px (10 + 20
        // + 2*50) should then be near half of 178, about 89, and the range 60 to 120 allows for
        // timing.
        bar.lastFrameTime -= 1000;
        int fading = Color.alpha(draw(bar, 200, 100).getPixel(130, 50));
        assertTrue(fading > 60 && fading < 120);
    }
}
