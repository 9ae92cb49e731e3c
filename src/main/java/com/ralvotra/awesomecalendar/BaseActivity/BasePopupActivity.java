/*
 * An empty class: no fields, no methods, and no superclass but Object.
 */
package com.ralvotra.awesomecalendar.BaseActivity;

public class BasePopupActivity {
}
