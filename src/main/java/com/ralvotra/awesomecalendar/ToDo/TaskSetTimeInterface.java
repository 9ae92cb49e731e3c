/*
 * A single callback: implementers provide a no-argument setTime method.
 */
package com.ralvotra.awesomecalendar.ToDo;

public interface TaskSetTimeInterface {
    public void setTime();

}
