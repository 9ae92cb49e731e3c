package com.ralvotra.awesomecalendar.hoststandin;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in for a device's ViewAnimator (every run, robolectric.properties): it shadows none of
 * the class's methods, so the framework's own ViewAnimator code runs as on a device. Robolectric's
 * own shadow keeps an index apart from the real one and does not wrap an index past the last child
 * to the first.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
