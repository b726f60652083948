/*
 * Lets a window report and set whether a resize is in progress.
 */
package music.cpp.client;

public interface ResizableWindow
{
	boolean isResizing();
	void setResizing(boolean resizing);
}
