package com.ralvotra.awesomecalendar.EventComponent;

import android.content.DialogInterface;

/**
 * The OK button of a single-choice dialog. Each choice is applied when it is tapped, so OK only
 * closes the dialog.
 */
public class ListDialogPositiveButtonListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
