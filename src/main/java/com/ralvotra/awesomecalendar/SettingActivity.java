/*
 * Declares an empty settings class with no members or behaviour.
 */
package com.ralvotra.awesomecalendar;

public class SettingActivity {
}
