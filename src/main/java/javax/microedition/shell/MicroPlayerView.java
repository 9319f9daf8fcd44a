/*
 * Hosts a running MIDlet inside an Android view made of two layers: a container holding the
 * current Displayable's view and an OverlayView drawn above it. start registers this view as host,
 * loads and applies the configuration through MicroLoader, adds the virtual keyboard as an overlay
 * layer and launches the first MIDlet through MidletThread. setCurrent records the new Displayable
 * at once, but the child views are swapped later by a SetCurrentEvent processed through
 * ViewHandler. resumeMidlet, pauseMidlet and destroyMidlet return without acting until start has
 * set the started flag. Android key events are mapped to MIDlet codes and posted to the current
 * Canvas.
 */
package javax.microedition.shell;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ViewHandler;
import javax.microedition.lcdui.event.SimpleEvent;
import javax.microedition.lcdui.keyboard.KeyMapper;
import javax.microedition.lcdui.keyboard.VirtualKeyboard;
import javax.microedition.lcdui.overlay.OverlayView;
import javax.microedition.util.ContextHolder;

public class MicroPlayerView extends FrameLayout implements MicroHost {

	/**
	 * Holds both Displayables, so the view swap uses the pair as it was when setCurrent ran, even
	 * if current changes again before processing.
	 */
	public class SetCurrentEvent extends SimpleEvent {
		private final Displayable previous;
		private final Displayable next;
		private SetCurrentEvent(Displayable previous, Displayable next) {
			this.previous = previous;
			this.next = next;
		}
		@Override
		public void process() {
			if (previous != null) {
				previous.clearDisplayableView();
			}
			// For an Alert, gravity, container children and overlay location are all left as they
			// were.
			if (!(next instanceof Alert)) { // do not change screen size for alerts
				Canvas.setScreenGravity(screenGravity);
				if (next instanceof Canvas) {
					((Canvas) next).updateSize();
				}
				
				// Without this, the new view would be stacked on top of the old one in the
				// container.
				container.removeAllViews();
				
				overlayView.setLocation(0, 0);
				
				// A null next leaves the container empty.
				if (next != null) {
					FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					container.addView(next.getDisplayableView(), layout);
				}
			}
		}
	}

	private Runnable exitListener;
	private boolean started;
	private boolean visible; // is midlet visible at the moment
	private Displayable current;
	private MicroLoader microLoader;
	
	private final FrameLayout container;
	private final OverlayView overlayView;
	
	/**
	 * Passed to Canvas whenever a non-Alert Displayable is shown and whenever setScreenGravity is
	 * called.
	 */
	private int screenGravity = 2; // default
	
	public MicroPlayerView(Context context) {
		super(context);
		setFocusable(false);

		// children never take focus; keys are passed to Canvases through deliverKey
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		container = new FrameLayout(context);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(container);

		overlayView = new OverlayView(context, null);
		overlayView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(overlayView);
	}
	
	public void setExitListener(Runnable exitListener) {
		this.exitListener = exitListener;
	}

	public void setScreenGravity(int gravity) {
		this.screenGravity = gravity;
		Canvas.setScreenGravity(screenGravity);
		if (current instanceof Canvas) {
			((Canvas) current).updateSize();
		}
	}

	@Override
	public void onMidletExit() {
		started = false;
		visible = false;
		if (exitListener != null) {
			// post queues the listener on this view's message queue instead of running it inside
			// this call.
			post(exitListener);
		}
	}

	public void start(String configLink, String params) throws Exception {
		// A second call returns here without reloading the configuration or starting another
		// MIDlet.
		if (started) {
			return; // already started
		} else {
			ContextHolder.setHost(this);
		}

		// initialize current configuration
		microLoader = new MicroLoader(getContext(), configLink);

		// When init fails, applyConfiguration is never reached.
		if (!microLoader.init()) { // report error
			throw new Exception("This game has no configuration");
		} else {
			microLoader.applyConfiguration();
		}

		// add virtual keyboard as a layer

		VirtualKeyboard vk = ContextHolder.getVk();
		// Without a virtual keyboard the overlay gets no keyboard layer.
		if (vk != null) {
			vk.setView(overlayView);
			overlayView.addLayer(vk);
		}

		// set overlay size

		overlayView.setLocation(0, 0); // to reset size

		started = true;

		// start first midlet

		LinkedHashMap<String, String> midletList = microLoader.loadMIDletList();

		if (!midletList.isEmpty()) {
			// LinkedHashMap keeps insertion order, so the first entry loaded is the MIDlet that is
			// started.
			MidletThread.create(microLoader, midletList.keySet().iterator().next());
		} else {
			throw new Exception("No MIDlets found");
		}
	}

	public void resumeMidlet() {
		// Calls made before start, or after destroyMidlet or onMidletExit clear started, are
		// ignored.
		if (!started) {
			return;
		}
		visible = true;
		MidletThread.resumeApp();
	}

	public void pauseMidlet() {
		if (!started) {
			return;
		}
		visible = false;
		MidletThread.pauseApp();
	}

	public void destroyMidlet() {
		if (!started) return;
		// Clearing started first makes a repeated destroy call a no-op.
		started = false;
		visible = false;
		MidletThread.destroyApp();
	}

	@Override
	public void setCurrent(Displayable displayable) {
		// The event is built before current is overwritten, so previous is the Displayable being
		// replaced.
		ViewHandler.postEvent(new SetCurrentEvent(current, displayable));	
		// now view of previous displayable will be cleared and the view of new displayable will be added, at next handler loop cycle
		current = displayable;
	}

	@Override
	public Displayable getCurrent() {
		return current;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public OverlayView getOverlayView() {
		return overlayView;
	}
	
	public void showCommandsMenu() {
		if (current instanceof Canvas) {
			Canvas canvas = (Canvas) current;
			canvas.showCommandsMenu();
		}
	}
	
	/**
	 * Returns true only when the key was consumed by a Canvas; otherwise Android keeps handling
	 * it.
	 */
	public boolean deliverKey(KeyEvent event) {
		if (!(current instanceof Canvas)) {
			return false;
		}
		
		int midletCode = KeyMapper.convertAndroidKeyCode(event.getKeyCode(), event);
		// Zero means the key has no MIDlet mapping.
		if (midletCode == 0) {
			return false;
		}

		final Canvas canvas = (Canvas) current;

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// Repeat count zero is the first press; higher counts are auto-repeats while the key
			// is held.
			if (event.getRepeatCount() == 0) {
				canvas.postKeyPressed(midletCode);
			} else {
				canvas.postKeyRepeated(midletCode);
			}
			return true;
		case KeyEvent.ACTION_UP:
			canvas.postKeyReleased(midletCode);
			return true;
		// Any other action is left unconsumed.
		default:
			return false;		
		}
	}
}
