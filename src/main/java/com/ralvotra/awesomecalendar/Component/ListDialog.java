/*
 * Dialog subclass whose constructor passes only the context on to Dialog.
 */
package com.ralvotra.awesomecalendar.Component;

import android.app.Dialog;
import android.content.Context;

public class ListDialog extends Dialog {

	public ListDialog(Context context, String title, int listResId) {
		super(context);
	}

}
