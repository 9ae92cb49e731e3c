package com.ralvotra.awesomecalendar.Note;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class NoteEditText extends EditText
{
	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteEditText(Context context) {
		super(context);
	}

	/**
	 * Keeps the cursor out of [...] image tags. If the last bracket before selStart is '[', the
	 * cursor moves just past the next ']', which collapses the selection there. A cursor at the end
	 * is never moved.
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		
		String text = getText().toString();
		Log.d("TAG", "Selection 1 :" + selStart + "/" + selEnd);
		boolean beginBracket = false;
		if(selStart < text.length()) {
			for(int i = 0 ; i < selStart ; i++) {
				
				if(text.charAt(i) == '[') {
					
					beginBracket = true;
				} else if(text.charAt(i) == ']') {
					
					beginBracket = false;
				}
			}
			
			// Cursor inside an image tag: move it past the closing bracket
			if(beginBracket) {
				
				for(int i = selStart ; i < text.length() ; i++) {
					
					if(text.charAt(i) == ']') {
						
						setSelection(i + 1);
						
						selStart = i + 1;
						selEnd = i + 1;
						break;
					}
				}
			}
		}
		Log.d("TAG", "Selection 2 :" + selStart + "/" + selEnd);
		super.onSelectionChanged(selStart, selEnd);
	}
}
