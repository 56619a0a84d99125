/*
 * Owns the menu on screen: at most one full-screen DropPanel, plus one Box drawn above it over a
 * dimmed layer. setActive loads a form by index through MenuData and opens its controller with
 * MenuFactory. For a DropPanel it also starts a ScreenTransition from a snapshot of the previous
 * panel; negative indexes instead reset the menu or drop the Box. draw paints the panel, or the
 * running transition, then the Box each frame. Touch handlers send widget actions to the factory
 * or to setActive, then pass the raw event to the Box if one is open, otherwise to the DropPanel.
 */
package com.menu.control;

import android.view.MotionEvent;

import app.draw.CanvasPainter;
import com.game.engine.ScreenSize;
import com.game.engine.TouchEvent;
import com.menu.ui.Box;
import com.menu.ui.DropPanel;
import com.menu.ui.MenuButton;
import com.menu.ui.TextLabel;
import com.menu.ui.Widget;
import com.menu.ui.WidgetGroup;

public final class MenuManager {
	public static MenuManager instance;

    public static int touchAction = -1;		//最近一次触摸事件的动作

    private MenuData data;
    public MenuFactory factory;
    private ScreenTransition transition;
    private DropPanel dropPanel;
    private Box box;
    private boolean dirty; //脏标志
    /**
     * Values for state: 1 while a DropPanel is being switched and 2 for a Box; draw skips the kind
     * of container being switched.
     */
    private final byte stateNone;
    /**
     * 65535 marks that no form switch is pending; setActive restores it after each load.
     */
    private int pendingIndex = 65535;
    private final byte stateDrop;
    private final byte stateBox;
    public byte state = 0;			// 正在切换的窗体类型，0 表示无
    /**
     * ignoreClick suppresses widget actions for one ACTION_UP and is cleared at the end of every
     * onPress. reopen makes the next DropPanel load use style 2 instead of 3, then is cleared.
     */
    public static boolean ignoreClick = false, reopen = false;

	public MenuManager() {
		this.stateNone = 0;
		this.stateDrop = 1;
		this.stateBox = 2;
		this.state = 0;
		this.dirty = false;
		this.data = MenuData.getInstance();
		this.factory = new MenuFactory(this);
		this.transition = new ScreenTransition();
		instance = this;
	}

	/**
	 * Commands: -1 resets the whole menu, -2 drops the Box, -3 and other negative values only
	 * reset state, and 0 or above loads that form from menu.bin. Every path that returns normally
	 * sets state back to 0. If an exception escapes after state became 1 or 2, draw keeps skipping
	 * that kind of container until the next call.
	 */
	private synchronized void setActive(int index) {
		System.out.println("MenuManager.setActiveContainer()" + index);
		switch (index) {
		case -3: {
			this.state = 0;
			break;
		}
		case -2:
			this.state = 2;
			this.box = null;
			System.out.println("MenuManager.setActiveContainer()" + this.box);
			System.out.println("MenuManager.setActiveContainer()" + this.dropPanel);
			this.state = 0;
			break;
		case -1:
			this.state = 1;
			reset();
			this.state = 0;
			break;
		default:
			if (index < 0) {
				this.state = 0;
				break;
			}
			// The image cache is emptied only when no form is open, because the widgets of an open
			// form still hold the cached bitmaps.
			if ((this.dropPanel == null) && (this.box == null)) {
				this.data.clearCache();
			}
			WidgetGroup form = this.data.loadForm("@/menu/data/menu.bin",index);
			if (form instanceof DropPanel) {
				this.state = 1;
				if (this.dropPanel != null) {
					// The outgoing panel is snapshotted so the transition can slide it out while
					// the new one slides in.
					this.transition.captureOld(this.dropPanel);
				}
				this.dropPanel = ((DropPanel) form);
				if (this.dropPanel != null) {
					this.factory.open(this.dropPanel, 0);
				}

				// Style 2 brings the new panel in from the left and pushes the old one right;
				// style 3 does the opposite. Without any earlier snapshot, ScreenTransition falls
				// back to no animation.
				if (reopen) {
					this.transition.start(2, this.dropPanel);
					reopen = false;
				} else {
					this.transition.start(3, this.dropPanel);
				}

			} else if (form instanceof Box) {
				this.state = 2;
				this.box = ((Box) form);
				if (this.box != null) {
					this.factory.open(this.box, 1);
				}
				if (this.box != null) {
					// The arguments are the offset from the box's position to a centered one. With
					// design width 800, a box 200 wide at x 50 gets 400 - 100 - 50 = 250, which
					// puts its left edge at 300.
					this.box.move(ScreenSize.designWidth / 2
							- this.box.width / 2 - this.box.x,
							ScreenSize.designHeight / 2
									- this.box.height / 2 - this.box.y);
				}
			}
			// If loadForm returned null, neither branch ran and the current forms stay on screen.
			this.state = 0;
			this.pendingIndex = 65535;
		}
	}

	/**
	 * Drops only the DropPanel and closes the main form, leaving the Box. Unlike reset, it takes
	 * no snapshot for the next transition.
	 */
	public final synchronized void clear() {
		if (this.dropPanel != null)
			this.dropPanel = null;
		if (this.factory != null)
			this.factory.closeMainForm();
	}

	public final void open(int index) {
    	// Maps n to setActive(-n - 1): open(0) resets, open(1) drops the Box, and a negative n
    	// loads a form, so open(-3) loads form 2.
    	setActive(index * -1 - 1);
	}

    public final synchronized void draw(CanvasPainter painter) {
        // A pending switch is applied at the start of a frame, under the same lock as drawing. The
        // methods that switch or drop forms take that lock too, since touches and the back key
        // reach them on the UI thread.
        if (pendingIndex != 65535) {
            setActive(pendingIndex);
        }
        if (dropPanel != null && state != stateDrop) {
            // While the transition draws a frame, advance returns true and the live panel is not
            // drawn; after the last step it returns false every frame. checkForm runs during the
            // animation too.
            if (!transition.advance(painter)) {
                dropPanel.draw(painter);
            }
            factory.checkForm(dropPanel);
        }
        if (box != null && state != stateBox) {
            // The dim layer is drawn after the panel, so the Box appears over a darkened panel.
            painter.pushColor(0x88000000);
            painter.fillRect(0, 0, ScreenSize.designWidth, ScreenSize.designHeight);
            painter.popColor();
            box.draw(painter);
            factory.checkForm(box);
        }
    }

    public final void onPress(TouchEvent event) {
        if (box != null || dropPanel != null) {
            dirty = true;			//有窗体时收到触摸事件即置脏标志
        }
        // Only ACTION_UP triggers widget actions. touchAction keeps the latest action for other
        // readers.
        if ((touchAction = event.getAction()) == MotionEvent.ACTION_UP) {
            if (Widget.hitHovered(event) && !ignoreClick) {
                Widget hovered = Widget.hovered;
                if (hovered instanceof TextLabel) {
                    // actionType 0 runs a form action and 1 switches form.
                    int actionType = ((TextLabel) hovered).actionType;
                    int target = ((TextLabel) hovered).actionTarget;
                    int param = ((TextLabel) hovered).actionParam;
                    // Hover is cleared before the action, which may replace the form the label
                    // belongs to.
                    hovered.hover = false;
                    switch (actionType) {
                        default:
                            break;
                        case 0:
                            factory.runAction(hovered.formType, target, param);
                            break;
                        case 1:
                            try {
                                setActive(target);
                            } catch (Exception e) {
                            	e.printStackTrace();
                                System.out.println("MenuManager.touchButton()");
                            }
                            break;
                    }
                } else if (hovered instanceof MenuButton) {
                    // A button fires here only when it is not selected; a selected button fires
                    // when released, in onRelease.
                    if (!((MenuButton) hovered).isSelected() && !((MenuButton) hovered).pressed) {
                        int actionType = ((MenuButton) hovered).actionType;
                        int target = ((MenuButton) hovered).actionTarget;
                        int param = ((MenuButton) hovered).actionParam;
                        switch (actionType) {
                            case 0:
                                factory.runAction(hovered.formType, target, param);
                                break;
                            case 1:
                                setActive(target);
                                break;
                        }
                        dirty = true;
                    }
                }
            }
        }
        // The raw event is forwarded after any action, so it reaches the container the action left
        // open, with the Box taking priority.
        ignoreClick = false;
        if (box != null) {
            box.onPress(event);
        } else if (dropPanel != null) {
            dropPanel.onPress(event);
        }
    }

    public final void drag(TouchEvent first, TouchEvent second, float deltaX, float deltaY) {
        if (box != null) {
            box.onDrag(first, second, deltaX, deltaY);
        } else if (dropPanel != null) {
            dropPanel.onDrag(first, second, deltaX, deltaY);
        }
    }

    /**
     * Runs the action of a selected, unpressed MenuButton under the release point; labels and
     * unselected buttons act in onPress instead.
     */
    public final void onRelease(TouchEvent event) {
        if (Widget.hitHovered(event)) {
            Widget hovered = Widget.hovered;
            if (hovered instanceof MenuButton && ((MenuButton) hovered).isSelected() && !((MenuButton) hovered).pressed) {
                int actionType = ((MenuButton) hovered).actionType;
                int target = ((MenuButton) hovered).actionTarget;
                int param = ((MenuButton) hovered).actionParam;
                switch (actionType) {
                    case 0:
                        factory.runAction(hovered.formType, target, param);
                        break;
                    case 1:
                        setActive(target);
                }
            }
        }
    }

    public final void onDoubleTap(TouchEvent event) {
        if (Widget.hitHovered(event)) {
            Widget hovered = Widget.hovered;
            // Any unpressed button runs its double-tap action with its actionTarget and
            // actionParam, whatever its actionType.
            if ((hovered instanceof MenuButton) && !((MenuButton) hovered).pressed) {
                int target = ((MenuButton) hovered).actionTarget;
                int param = ((MenuButton) hovered).actionParam;
                factory.runDoubleAction(hovered.formType, target, param);
            }
        }
    }

    public final void dragEnd(TouchEvent first, TouchEvent second, float deltaX, float deltaY) {
        if (box != null) {
            box.onDragEnd(first, second, deltaX, deltaY);
        } else if (dropPanel != null) {
            dropPanel.onDragEnd(first, second, deltaX, deltaY);
        }
    }

	/**
	 * Drops both containers and the hover target and disposes the form opened last. The DropPanel
	 * is snapshotted first so the next DropPanel load can slide from it.
	 */
	public final synchronized void reset() {
		this.dirty = true;
		if (Widget.hovered != null) {
			Widget.hovered = null;
		}
		if (this.box != null)
			this.box = null;
		if (this.dropPanel != null) {
			this.transition.captureOld(this.dropPanel);
			this.dropPanel = null;
		}
		if (this.factory != null)
			this.factory.disposeCurrent();
	}

	/**
	 * Frees the cached menu images.
	 */
	public final void release() {
		this.data.clearCache();
	}

	public final synchronized void clearBox() {
		this.box = null;
	}

	public final void onHover(TouchEvent event) {
		if (this.box != null) {
			this.box.onHover(event);
			return;
		}
		if (this.dropPanel != null) {
			this.dropPanel.onHover(event);
			return;
		}
	}

	/**
	 * dirty is set by touches while a form is open, by button actions and by reset, and is cleared
	 * only through clearDirty.
	 */
	public final boolean isDirty() {
		return this.dirty;
	}

	public final DropPanel getDropPanel() {
		return this.dropPanel;
	}

	public final Box getBox() {
		return this.box;
	}

	public final void clearDirty() {
		this.dirty = false;
	}
}
