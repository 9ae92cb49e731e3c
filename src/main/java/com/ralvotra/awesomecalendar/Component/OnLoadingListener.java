/*
 * Callback interface with one method, OnLoadingFinished, taking no arguments and returning
 * nothing.
 */
package com.ralvotra.awesomecalendar.Component;

public interface OnLoadingListener
{
	public void OnLoadingFinished();
}
