/*
 * Fits a fixed design size to the screen, draws the game into an off-screen bitmap of that size,
 * and scales the bitmap onto the surface from a separate drawing thread. On the first
 * surfaceCreated the short and long sides are measured, one design side is stretched to match the
 * screen's aspect ratio, and the bitmap, its painter and the GameController are built. Each frame
 * of about 30 ms clears the bitmap, has the controller draw, posts the scaled bitmap, then drains
 * queued touches. Touches arrive on the UI thread and are queued under a lock on the queue, while
 * gesture callbacks go straight to the menu manager with coordinates scaled to design units.
 */
package com.game.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;

import java.util.LinkedList;
import java.util.Queue;

/*
 *	Class: Game Surface View.
 *  ------------------------
 *
 *	This class provide a drawing surface, establish a canvas object
 *	and create a game instance.
 */

public final class GameSurfaceView extends SurfaceView implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, Runnable {

	/* variables */

	// screen size
	public static int screenWidth;
	public static int screenHeight;
	public static boolean isWide;
	public static float scale;
	
	/**
	 * Guards the one-time sizing, bitmap and controller setup, so a surface created again keeps
	 * the design size it already adjusted and the same controller.
	 */
	private boolean needInit = true;

	// touch event
	private Queue eventQueue = new LinkedList();
	private GestureDetector gestureDetector = null;
	
	private SurfaceHolder holder;
	private Canvas canvas;
	private Thread thread;
	/**
	 * Written by surfaceCreated and surfaceDestroyed, read by the drawing loop on its own thread.
	 */
	private volatile boolean running;
	/**
	 * Everything is drawn into this design-sized bitmap through graphics, and only the scaled
	 * result reaches the real canvas.
	 */
	private BitmapImage image;
	private CanvasPainter graphics;
	
	private GameController controller;

	/* construction method */

	public GameSurfaceView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(this);
		
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		
	}
	
	/* method for handles events in the events stack */

	private void processEvents() {
		// Same lock as onTouchEvent, so events cannot be added while the queue is drained.
		synchronized (eventQueue) {
			while (!eventQueue.isEmpty()) {
				try {
					TouchEvent e = (TouchEvent) eventQueue.poll();
					// Every event reaches onPress first; an ACTION_UP is passed to the stage only
					// when the menu manager is not dirty, otherwise the flag is cleared and the
					// stage never sees that release.
					controller.menuManager.onPress(e);

					switch (e.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						if (!controller.menuManager.isDirty()) {
							controller.stage.onTouch(e);
						} else {
							controller.menuManager.clearDirty();
						}
						break;
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/* methods for gesture detection*/

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		TouchEvent e = new TouchEvent(event);
		controller.menuManager.onDoubleTap(e);
		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		TouchEvent e = new TouchEvent(event);
		controller.menuManager.onHover(e);
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent first, MotionEvent second, float rawVelocityX,
			float rawVelocityY) {
		TouchEvent e1 = new TouchEvent(first);
		TouchEvent e2 = new TouchEvent(second);
		// Velocities are turned from screen pixels into design units; with a 1080 px wide screen
		// and a design width of 640, 1080 px/s becomes 640.
		float velocityX = rawVelocityX * ScreenSize.designWidth / screenWidth;
		float velocityY = rawVelocityY * ScreenSize.designHeight / screenHeight;
		controller.menuManager.dragEnd(e1, e2, velocityX, velocityY);
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
	}

	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent second,
			float rawDistanceX, float rawDistanceY) {
		TouchEvent e1 = new TouchEvent(first);
		TouchEvent e2 = new TouchEvent(second);
		float distanceX = rawDistanceX * ScreenSize.designWidth / screenWidth;
		float distanceY = rawDistanceY * ScreenSize.designHeight / screenHeight;
		controller.menuManager.drag(e1, e2, distanceX, distanceY);
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		TouchEvent e1 = new TouchEvent(event);
		controller.menuManager.onRelease(e1);
		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	
	/* method of handling touch event */

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		TouchEvent e = new TouchEvent(event);
		synchronized (eventQueue) {
			// At most 10 events wait; further ones are dropped until the drawing thread drains the
			// queue, though the gesture detector below still sees them.
			if (eventQueue.size() < 10) {
				eventQueue.add(e);
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return gestureDetector.onTouchEvent(event);
	}

	/* methods for thread managing */
	
	@Override
	public final void run() {

		// After drawing, the loop yields until the frame's 30 ms are up; a frame that took 12 ms
		// yields for the remaining 18.
		final int frameMillis = 30;
		while (running) {
			long frameEnd = System.currentTimeMillis() + frameMillis;

			synchronized (holder) {

				if (canvas == null) {
					canvas = holder.lockCanvas();
				}
				if (canvas != null && holder != null) {
					try {
						graphics.setColor(0x000000);
						graphics.fillRect(0, 0, screenWidth, screenHeight);
						
						controller.draw(graphics);
						
						if(image!=null){
							Matrix matrix = new Matrix();
							matrix.reset();
							
							// Both factors are almost equal because surfaceCreated stretched one
							// design side to the screen's aspect ratio, so the picture keeps its
							// proportions.
							matrix.postScale((float)screenWidth / ScreenSize.designWidth, (float)screenHeight / ScreenSize.designHeight);
							canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
							canvas.drawColor(0xFF000000);
							canvas.drawBitmap(image.getBitmap(), matrix, new Paint());
						}
						// Queued touches are handled after the frame is posted, still under the
						// holder lock, so their effects show from the next frame.
						processEvents();
					}  catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when drawing threw, so the canvas is always posted and reset
						// to null, and the next frame locks a fresh one.
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
							canvas = null;
						}
					}
				}
			}
			while (frameEnd > System.currentTimeMillis()) {
				Thread.yield();
			}
		}
	}
	
	/* methods for callback function */
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		thread = null;
		
		if(needInit) {
			// Width is taken as the shorter side and height as the longer, whatever the view's
			// orientation is when created.
			screenWidth = Math.min(this.getWidth(), this.getHeight());
			screenHeight = Math.max(this.getWidth(), this.getHeight());
			float rateW = (float) screenWidth / ScreenSize.designWidth;
			float rateH = (float) screenHeight / ScreenSize.designHeight;
			
			// A screen 1080 by 1920 gives rateW 1.6875 and rateH 2.0, so the tall branch applies;
			// 1536 by 2048 gives 2.4 and about 2.13, so the wide branch applies.
			if (rateW >= rateH) {
				isWide = true;
				// For 1536 by 2048 the design width becomes 1536 / (2048 / 960) = 720, and scale
				// is 720 / 640 = 1.125.
				scale = (float) screenWidth / (screenHeight / (float) ScreenSize.designHeight) / (float) ScreenSize.designWidth;
				ScreenSize.designWidth = (int) ((float) screenWidth / (screenHeight / (float) ScreenSize.designHeight));
				
			} else {
				isWide = false;
				scale = (float) screenHeight / (screenWidth / (float) ScreenSize.designWidth) / (float) ScreenSize.designHeight;
				// For 1080 by 1920 the design height becomes 1920 / 1.6875, about 1137.8, cut to
				// 1137, and scale is about 1.185.
				ScreenSize.designHeight = (int) ((float) screenHeight / (screenWidth / (float) ScreenSize.designWidth));
			}
			needInit = false;
			image = BitmapImage.createBlank(ScreenSize.designWidth, ScreenSize.designHeight);
			graphics = image.getPainter();
			// The controller is built only after the design size is final, since its drawing
			// centres text on ScreenSize.designWidth.
			controller = new GameController();
		}
		
		// thread was set to null above, so every surfaceCreated starts a new drawing thread.
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// The loop ends after its current frame, and the thread is joined so that it no longer
		// draws once the surface is gone, nor runs beside the next surface's thread.
		running = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		thread = null;
	}

}
