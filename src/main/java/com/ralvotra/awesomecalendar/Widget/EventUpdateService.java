/*
 * Gives the collection widget a StackRemoteViewsFactory built from the application context and the
 * binding intent.
 */
package com.ralvotra.awesomecalendar.Widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class EventUpdateService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new StackRemoteViewsFactory(this.getApplicationContext(),intent)); 
	}
}
