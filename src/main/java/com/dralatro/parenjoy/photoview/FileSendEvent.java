/*
 * Event object that carries one int position, set through its constructor.
 */
package com.dralatro.parenjoy.photoview;

public class FileSendEvent {

	public int position = 0;
	public FileSendEvent(int vale)
	{
		this.position = vale;
	}

}
