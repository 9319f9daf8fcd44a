/*
 * Contract for a view that hosts a MIDlet: current screen, visibility, overlay layer and exit
 * notification.
 */
package javax.microedition.shell;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.overlay.OverlayView;

public interface MicroHost {
	void setCurrent(Displayable current);
	Displayable getCurrent();
	boolean isVisible();
	OverlayView getOverlayView();
	void onMidletExit();
}
