/*
 * Empty class with no members.
 */
package com.ralvotra.awesomecalendar;

public class PhotoCalendarActivity {
}
