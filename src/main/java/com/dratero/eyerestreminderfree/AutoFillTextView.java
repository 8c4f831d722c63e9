/*
 * Draws its text as a filled outline path, sized so that the longest line fits the view, with
 * translucent strokes layered behind it. The TextView's own glyphs are made transparent, so only
 * the path from onDraw shows. Every size or text change reruns fitText, which stores the path and
 * the stroke unit that onDraw then reads. onDraw reads coverAlpha from the service, so setService
 * must be called before the first draw.
 */
package com.dratero.eyerestreminderfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AutoFillTextView extends TextView {
	
	public AutoFillTextView(Context context) {
        super(context);
        initPaint();
    }
    /**
     * Reads only the attribute whose raw name is widthFillRate, falling back to 1 if it is not
     * found. Without that attribute the field keeps its initial 0.55.
     */
    public AutoFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attributeCount = attrs.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String attr = attrs.getAttributeName(i);
            if (attr != null) {
            	if (attr.equals("widthFillRate")) {
                    widthFillRate = attrs.getAttributeFloatValue(i, 1f);
                }
            }
        }
        initPaint();
    }
    private void initPaint() {
    	// Hides the TextView's own text. The view still lays the text out and supplies the line
    	// height used in fitText.
    	setTextColor(Color.TRANSPARENT);
    	
    	paint.setTypeface(Typeface.DEFAULT_BOLD);
    	// FILL_AND_STROKE makes the stroke widths set in onDraw thicken the glyphs outward.
    	paint.setStyle(Paint.Style.FILL_AND_STROKE);
    	
    	setOnKeyListener(new EditTextLineLimitListener(this));
    }
    // Picks the largest text size that fits the view and builds the outline path of every line.
    private void fitText(String text, int width, int height) {
    	// Also covers calls made before layout, such as from onTextChanged while getWidth() is
    	// still 0, so nothing is sized against a zero width.
    	if (width <= 0) {
            return;
        }
    	// Finds the line with the most characters, which is then used as the widest line for
    	// sizing. split drops trailing empty parts, so "a\n" counts as one line.
    	int longestLength = -1;
    	String longerPart = null;
    	int lineCount = 0;
    	for (String part : text.split("\n")) {
    		lineCount += 1;
    		if (longestLength < part.length()) {
    			longestLength = part.length();
    			longerPart = part;
    		}
    	}
        float rate;
    	// A single line (its longest part is the whole text) may take 24% of the height. With
    	// several lines, each may take only 14%. For example, "AB\nC" picks "AB", whose length 2
    	// differs from 4, so the rate is 0.14.
    	if (longerPart == null || longerPart.length() == text.length()) {
    		longerPart = text;
    		rate = 0.24f;
    	} else {
    		rate = 0.14f;
    	}
    	// Empty text is measured as "0" so that the search still has a glyph to size.
    	if (longerPart.length() == 0) {
    		longerPart = "0";
    	}
    	final int maxTextWidth = (int) (width * widthFillRate);
        final int maxTextHeight = (int) (height * rate);
    	// Bisects the size between 2 and 500 px until the gap is under 0.5. low always holds a
    	// size that fit, or 2 if none did, so the result errs small. For example, with width 400
    	// and rate 0.55, the bounds must stay strictly under 220 px.
    	float high = 500f;
        float low = 2f;
        while ((high - low) > 0.5f) {
        	final float trySize = (high + low)/2f;
            paint.setTextSize(trySize);
        	paint.getTextBounds(longerPart, 0, longerPart.length(), textBounds);
        	if ((Math.abs(textBounds.width()) < maxTextWidth) &&
				(Math.abs(textBounds.height()) < maxTextHeight)) {
            	low = trySize;
            } else {
            	high = trySize;
            }
        }
        // Applies the chosen size so that getLineHeight below matches it.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
        float textBaseline;
        float textLineHeight = getLineHeight();
       	// Centres the block of lines vertically. For example, with height 200, 3 lines and line
       	// height 40: 100 + (-1.5 + 1) * 40 = 80, minus the bottom padding and 4. height / 2 is
       	// integer division.
       	textBaseline = height / 2 + (lineCount * -0.5f + 1f) * textLineHeight - getPaddingBottom() -
       		(0.1f * textLineHeight);
       	float textRight;
       	Paint.Align textAlign;
       	// Right gravity anchors the lines at the right edge. Any other gravity centres them on
       	// width / 2.
       	if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
       		textAlign = Paint.Align.RIGHT;
       		textRight = width;
       	} else {
       		textAlign = Paint.Align.CENTER;
       		textRight = width / 2;
       	}
       	// The stroke widths in onDraw are multiples of one twentieth of the text size.
       	strokeUnit = low / 20f;
       	paint.setTextAlign(textAlign);
       	paint.setAntiAlias(false);
       	paint.setTextSize(low);
    	fillPath.reset();
    	glyphPath.reset();
    	int count = 0;
    	// Each line's outline is appended to fillPath, one line height lower than the previous
    	// line.
    	for (String part : text.split("\n")) {
    		paint.getTextPath(part, 0, part.length(), textRight, count * textLineHeight + textBaseline, glyphPath);
    		glyphPath.close();
    		fillPath.addPath(glyphPath);
    		count++;
    	}
    	fillPath.close();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the same path five times: three widening dark strokes at alphas 128, 64 and 32
        // form a shadow, then a thin white stroke and a plain fill go on top. Every alpha scales
        // with coverAlpha, so at 0.5 the last pass uses 127.
        final float coverAlpha = service.coverAlpha;
        paint.setAntiAlias(true);
        paint.setARGB((int) (128 * coverAlpha), 0, 0, 0);
        paint.setStrokeWidth(strokeUnit * 2f);
    	canvas.drawPath(fillPath, paint);
    	paint.setARGB((int) (64 * coverAlpha), 0, 0, 0);
        paint.setStrokeWidth(strokeUnit * 3f);
    	canvas.drawPath(fillPath, paint);
    	paint.setARGB((int) (32 * coverAlpha), 0, 0, 0);
        paint.setStrokeWidth(strokeUnit * 4f);
    	canvas.drawPath(fillPath, paint);
    	paint.setARGB((int) (128 * coverAlpha), 255, 255, 255);
        paint.setStrokeWidth(strokeUnit * 1f);
    	canvas.drawPath(fillPath, paint);
    	paint.setARGB((int) (255 * coverAlpha), 255, 255, 255);
        paint.setStrokeWidth(0f);
    	canvas.drawPath(fillPath, paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Fits against the spec sizes, then keeps the dimensions that super.onMeasure chose.
    	final int height = MeasureSpec.getSize(heightMeasureSpec);
    	final int width = MeasureSpec.getSize(widthMeasureSpec);
    	fitText(getText().toString(), width, height);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
    		fitText(getText().toString(), w, h);
        }
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
    	// Uses the current view size. Before layout this is 0, and fitText returns without doing
    	// anything.
    	fitText(text.toString(), getWidth(), getHeight());
    }
    public void setEditable(boolean editable) {
    	setFocusable(editable);
        setClickable(editable);
        setCursorVisible(editable);
        setLongClickable(editable);
    }
    public void setService(MainService s) {
    	service = s;
    }
    
    private Paint paint = new Paint();
    Path fillPath = new Path();
    Path glyphPath = new Path();
    Rect textBounds = new Rect();
    MainService service;
    float strokeUnit;
    float widthFillRate = 0.55f;
}
