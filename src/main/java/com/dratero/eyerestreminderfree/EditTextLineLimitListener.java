package com.dratero.eyerestreminderfree;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class EditTextLineLimitListener implements View.OnKeyListener
{
    final AutoFillTextView autoFillView;

    EditTextLineLimitListener(AutoFillTextView newAutoFillView)
    {
        autoFillView = newAutoFillView;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
    	if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP)
    		return false;
    	
    	// keep the text to at most two lines by dropping the newly entered line break
    	String text = ((TextView)v).getText().toString();
    	// split drops trailing empty strings, so a final line break counts only after text follows
    	// it. For example, "a\nb\nc\n" gives 3 and is cut back to "a\nb\nc".
    	if (text.split("\\n").length >= 3)
    	{
			int index = text.lastIndexOf("\n");
			text = text.substring(0, index);
			((TextView)v).setText("");
			((TextView)v).append(text);
    	}
    	
        // false lets the view handle the key as usual.
        return false;
    }
}
