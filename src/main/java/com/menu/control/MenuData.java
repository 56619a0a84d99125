/*
 * Builds menu widget trees from binary asset data and caches the images they use. On first use the
 * single instance reads a comma-separated list of image file names, and widget records refer to
 * images by their position in that list. loadForm seeks to one form in the binary file. readForm
 * decodes that form's widget records in order and loads each image through the shared cache.
 * linkChildren then attaches each widget to its parent and returns the form's root container.
 * clearCache recycles every cached bitmap, including any still held by widgets built earlier.
 */
package com.menu.control;

import android.widget.Toast;

import app.draw.BitmapImage;
import com.game.engine.GameSurfaceView;
import com.game.resource.GameUtils;
import com.menu.ui.Box;
import com.menu.ui.DropPanel;
import com.menu.ui.PageIndicator;
import com.menu.ui.PagerCell;
import com.menu.ui.PagerGrid;
import com.menu.ui.TextLabel;
import com.menu.ui.TextPanel;
import com.menu.ui.MenuButton;
import com.menu.ui.Widget;
import com.menu.ui.WidgetGroup;
import com.star.act.UIGameActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public final class MenuData {
	/**
	 * Maps an image path of the form /menu/img/<name> to its loaded BitmapImage, with one entry
	 * per path whichever widget or form asked for it.
	 */
	public Hashtable cache = new Hashtable();
	private static MenuData instance;
	/**
	 * Image file names, indexed by the int that widget records store for each image slot.
	 */
	private String[] imageNames;

	private MenuData() {
		InputStream is = null;
		try {
			is = GameUtils.openAsset(UIGameActivity.instance,
					"@/menu/data/menu.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			// A single read of up to 1024 chars; the unfilled tail of the buffer stays zero chars
			// and ends up in the last split piece.
			char[] chars = new char[1024];
			isr.read(chars);
			isr.close();
			String ss = String.valueOf(chars);
			String[] imgStr = ss.split(",");
			// Every piece except the last is kept, so each name must be followed by a comma. For
			// example, "a.png,b.png," plus the zero-filled tail splits into three pieces and
			// yields the two names a.png and b.png.
			imageNames = new String[imgStr.length - 1];
			for (int i = 0; i < imgStr.length - 1; i++) {
				imageNames[i] = imgStr[i];
			}
		} catch (Exception e) {
			// If reading fails, imageNames stays null.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached image for a name index and loads it on the first request; an index
	 * outside the list, such as -1, gives null, so a record can leave an image slot empty.
	 */
	private BitmapImage loadImage(int index) {
		if (index >= 0 && index < imageNames.length) {
			String URL = "/menu/img/" + imageNames[index];
			try {
				if (!cache.containsKey(URL)) {
					cache.put(URL, BitmapImage.load(URL));
				}
			} catch (Exception e) {
				// A failed load shows a toast and adds no cache entry, so the method returns null
				// and the next request tries to load again.
				Toast.makeText(UIGameActivity.instance, "图片不存在或图片损坏"
						+ URL, Toast.LENGTH_SHORT).show();
			}
			return (BitmapImage) cache.get(URL);
		}
		return null;
	}

	/**
	 * Works like loadImage but caches a copy scaled by scaleX and scaleY. The cache key is the
	 * path alone, so whichever of the two methods first loads an index decides whether the cached
	 * image is scaled, and later calls return that entry without applying new factors.
	 */
	private BitmapImage loadScaledImage(int index, float scaleX, float scaleY) {
		if (index >= 0 && index < imageNames.length) {
			String URL = "/menu/img/" + imageNames[index];
			try {
				if (!cache.containsKey(URL)) {
					BitmapImage bitmapImage = BitmapImage.load(URL);
					BitmapImage bitmapImage1 = bitmapImage.scaleXY(scaleX,
							scaleY);
					cache.put(URL, bitmapImage1);
				}
			} catch (Exception e) {
				Toast.makeText(UIGameActivity.instance, "图片不存在或图片损坏"
						+ URL, Toast.LENGTH_SHORT).show();
			}
			return (BitmapImage) cache.get(URL);
		}
		return null;
	}

	/**
	 * Each record is a type byte, then x, y, width and height ints, then the id and
	 * parentId bytes (parentId is the id of the containing widget), then type-specific fields.
	 * Fields must be read in exactly this order, or every later record shifts.
	 */
	private WidgetGroup readForm(DataInputStream is, int formIndex) {
		Widget object;
		ArrayList list = new ArrayList();
		try {
			// The form's records follow directly from the stream position that loadForm has set.
			int widgetCount = is.readInt();
			for (int i = 0; i < widgetCount; i++) {
				int type = is.readByte();
				int x = is.readInt();
				int y = is.readInt();
				int width = is.readInt();
				int height = is.readInt();
				int id = is.readByte();
				int parentId = is.readByte();
				int length;
				// Form 2 is stretched along the wide axis: with scale 1.5 on a wide screen a
				// record at x 100 is placed at x 150; otherwise its y is scaled the same way.
				switch (formIndex) {
				case 2:
					if (GameSurfaceView.isWide) {
						x = (int) (x * GameSurfaceView.scale);
					} else {
						y = (int) (y * GameSurfaceView.scale);
					}
					break;
				}
				switch (type) {
				case 4:
					object = new TextPanel();
					((TextPanel) object).x = x;
					((TextPanel) object).y = y;
					((TextPanel) object).width = width;
					((TextPanel) object).height = height;
					((TextPanel) object).id = id;
					((TextPanel) object).parentId = parentId;

					// The text is a signed length byte followed by that many bytes, decoded with
					// the platform default charset. A length byte above 127 reads as negative, so
					// the array allocation throws and reading stops, keeping the widgets read so
					// far.
					length = is.readByte();
					byte[] textBytes = new byte[length];
					if (length > 0) {
						is.read(textBytes, 0, textBytes.length);
					}
					System.out.println("MenuData.readFormfromFile()"
							+ ((TextPanel) object).id);
					((TextPanel) object).text = new String(textBytes);

					((TextPanel) object).color = is.readInt();

					((TextPanel) object).fontIndex = is.readByte();

					((TextPanel) object).textAlign = is.readByte();

					((TextPanel) object).image = loadImage(is.readInt());

					((TextPanel) object).cornerTop = loadImage(is.readInt());

					((TextPanel) object).cornerBottom = loadImage(is.readInt());

					((TextPanel) object).edgeTop = loadImage(is.readInt());

					((TextPanel) object).edgeBottom = loadImage(is.readInt());

					((TextPanel) object).frameColor = is.readInt();

					list.add(object);
					break;
				case 5:
					object = new TextLabel();
					((TextLabel) object).x = x;
					((TextLabel) object).y = y;
					((TextLabel) object).width = width;
					((TextLabel) object).height = height;
					((TextLabel) object).id = id;
					((TextLabel) object).parentId = parentId;
					((TextLabel) object).enabled = true;

					// Uses the same length-prefixed text layout as the TextPanel case.
					length = is.readByte();
					byte[] labelBytes = new byte[length];
					if (length > 0) {
						is.read(labelBytes, 0, labelBytes.length);
					}
					((TextLabel) object).text = new String(labelBytes);

					((TextLabel) object).actionType = is.readInt();

					((TextLabel) object).actionTarget = is.readInt();

					((TextLabel) object).actionParam = is.readInt();

					((TextLabel) object).textColor = is.readInt();

					((TextLabel) object).textAlign = is.readByte();

					((TextLabel) object).image = loadImage(is.readInt());

					((TextLabel) object).startCap = loadImage(is.readInt());

					((TextLabel) object).fillImage = loadImage(is.readInt());

					((TextLabel) object).selectedImage = loadImage(is.readInt());

					// With no selected image, the image scaled by 1.2 is used instead, so 100x40
					// becomes 120x48.
					if (((TextLabel) object).selectedImage == null
							&& ((TextLabel) object).image != null) {
						((TextLabel) object).selectedImage = ((TextLabel) object).image
								.scale(1.2f);
					}

					((TextLabel) object).middleCap = loadImage(is.readInt());

					((TextLabel) object).endCap = loadImage(is.readInt());

					// A label with an image takes its size, replacing the width and height
					// from the record.
					if (((TextLabel) object).image != null) {
						((TextLabel) object).width = ((TextLabel) object).image
								.getWidth();
						((TextLabel) object).height = ((TextLabel) object).image
								.getHeight();
					}

					list.add(object);
					break;
				case 6:
					// A button record has no text: the three action ints and two image indexes
					// follow the common header.
					object = new MenuButton();
					((MenuButton) object).x = x;
					((MenuButton) object).y = y;
					((MenuButton) object).width = width;
					((MenuButton) object).height = height;
					((MenuButton) object).id = id;
					((MenuButton) object).parentId = parentId;

					((MenuButton) object).actionType = is.readInt();

					((MenuButton) object).actionTarget = is.readInt();

					((MenuButton) object).actionParam = is.readInt();

					((MenuButton) object).icon = loadImage(is.readInt());

					((MenuButton) object).background = loadImage(is.readInt());

					((MenuButton) object).enabled = true;

					list.add(object);
					break;
				case 3:
					// Holds only numeric layout fields; linkChildren attaches its cell template, a
					// PagerCell record, later.
					object = new PagerGrid();
					((PagerGrid) object).x = x;
					((PagerGrid) object).y = y;
					((PagerGrid) object).width = width;
					((PagerGrid) object).height = height;
					((PagerGrid) object).id = id;
					((PagerGrid) object).parentId = parentId;

					((PagerGrid) object).pageCount = is.readByte();

					((PagerGrid) object).visiblePages = is.readByte();

					((PagerGrid) object).columns = is.readByte();

					((PagerGrid) object).viewWidth = is.readInt();

					((PagerGrid) object).dotY = is.readInt();

					((PagerGrid) object).startIndex = is.readInt();
					list.add(object);
					break;
				case 0:
					// A DropPanel is stored one pixel above its record's y.
					object = new DropPanel();
					((DropPanel) object).x = x;
					((DropPanel) object).y = y - 1;
					((DropPanel) object).width = width;
					((DropPanel) object).height = height;
					((DropPanel) object).id = id;
					((DropPanel) object).parentId = parentId;
					((DropPanel) object).corner = loadImage(is.readInt());
					((DropPanel) object).cornerBottom = loadImage(is.readInt());
					((DropPanel) object).fillBar = loadImage(is.readInt());
					((DropPanel) object).edge = loadImage(is.readInt());
					((DropPanel) object).bgColor = is.readInt();
					// Only the background is stretched: horizontally by GameSurfaceView.scale on a
					// wide screen, vertically otherwise. With scale 1.25, an 800-wide image
					// becomes 1000 wide.
					if (GameSurfaceView.isWide) {
						((DropPanel) object).background = loadScaledImage(
								is.readInt(), GameSurfaceView.scale, 1.0f);
					} else {
						((DropPanel) object).background = loadScaledImage(
								is.readInt(), 1.0f, GameSurfaceView.scale);
						System.out.println("~~~~~~~GameView.scaleSreen"
								+ GameSurfaceView.scale);
					}
					// A length-prefixed block is read and discarded only to keep the stream
					// aligned with the next record.
					int k = is.readByte();
					byte[] panelExtra = new byte[k];
					if (k > 0) {
						is.read(panelExtra, 0, panelExtra.length);
					}
					list.add(object);
					break;
				case 1:
					object = new Box();
					((Box) object).x = x;
					((Box) object).y = y;
					((Box) object).width = width;
					((Box) object).height = height;
					((Box) object).id = id;
					((Box) object).parentId = parentId;

					((Box) object).corner = loadImage(is.readInt());

					((Box) object).cornerBottom = loadImage(is.readInt());

					((Box) object).fillBar = loadImage(is.readInt());

					((Box) object).edge = loadImage(is.readInt());

					((Box) object).bgColor = is.readInt();

					((Box) object).background = loadImage(is.readInt());

					// Discards the same trailing block as the DropPanel case.
					int j = is.readByte();
					byte[] boxExtra = new byte[j];
					if (j > 0) {
						is.read(boxExtra, 0, boxExtra.length);
					}
					list.add(object);

					break;
				case 2:
					// A PagerCell has the Box's panel fields plus a content image, and no trailing
					// block.
					object = new PagerCell();
					((PagerCell) object).x = x;
					((PagerCell) object).y = y;
					((PagerCell) object).width = width;
					((PagerCell) object).height = height;
					((PagerCell) object).id = id;
					((PagerCell) object).parentId = parentId;

					((PagerCell) object).corner = loadImage(is.readInt());

					((PagerCell) object).cornerBottom = loadImage(is.readInt());

					((PagerCell) object).fillBar = loadImage(is.readInt());

					((PagerCell) object).edge = loadImage(is.readInt());

					((PagerCell) object).bgColor = is.readInt();

					((PagerCell) object).content = loadImage(is.readInt());

					((PagerCell) object).background = loadImage(is.readInt());

					list.add(object);
					break;
				case 7:
					// Only four image indexes follow the header.
					object = new PageIndicator();
					((PageIndicator) object).x = x;
					((PageIndicator) object).y = y;
					((PageIndicator) object).width = width;
					((PageIndicator) object).height = height;
					((PageIndicator) object).id = id;
					((PageIndicator) object).parentId = parentId;

					((PageIndicator) object).trackCapLeft = loadImage(is
							.readInt());

					((PageIndicator) object).trackBody = loadImage(is.readInt());

					((PageIndicator) object).progressCap = loadImage(is
							.readInt());

					((PageIndicator) object).progressBar = loadImage(is
							.readInt());

					list.add(object);
					break;
				default:
					// An unknown type reads no type-specific bytes, so the rest of this record is
					// taken as the next record's header.
					Toast.makeText(UIGameActivity.instance, "未知的控件类型",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		} catch (Exception e) {
			// A read error ends the loop; the widgets decoded before it are still linked and
			// returned.
			e.printStackTrace();
		}
		return linkChildren(list);
	}

	/**
	 * Adds each widget to the WidgetGroup whose id equals the widget's parentId. Returns the last
	 * DropPanel or Box in list order, or null if there is none.
	 */
	private static WidgetGroup linkChildren(ArrayList list) {
		WidgetGroup container = null;
		int formType = 0, formId = 0;
		for (int i = 0; i < list.size(); i++) {
			Widget obj = (Widget) list.get(i);
			if (obj instanceof DropPanel) {
				container = (DropPanel) obj;
				formId = ((DropPanel) container).parentId;
				formType = 0;
			} else if (obj instanceof Box) {
				container = (Box) obj;
				formId = ((Box) container).parentId;
				formType = 1;
			}
			// Each widget is compared with every other, so a form of n widgets costs n*n checks. A
			// widget whose parentId matches several WidgetGroup ids is added to each of them.
			for (int j = 0; j < list.size(); j++) {
				Widget object = (Widget) list.get(j);
				if (object.id == obj.parentId && object instanceof WidgetGroup) {
					// formType and formId come from the last DropPanel (formType 0) or Box (1)
					// at or before this widget, so a container must precede its children.
					// MenuFactory uses formType to pick the form.
					obj.formType = formType;
					obj.formId = formId;
					((WidgetGroup) object).addChild(obj);
				}
			}
		}
		// formType and formId keep their values from the end of the first loop. Any widget whose
		// parentId names a PagerGrid must be a PagerCell, or the cast throws.
		for (int i = 0; i < list.size(); i++) {
			Widget obj = (Widget) list.get(i);
			for (int j = 0; j < list.size(); j++) {
				Widget object = (Widget) list.get(j);
				if (object.id == obj.parentId && object instanceof PagerGrid) {
					obj.formType = formType;
					obj.formId = formId;
					((PagerGrid) object).setTemplate((PagerCell) obj);
				}
			}
		}
		return container;
	}

	/**
	 * Creates the single instance on the first call; the image name list is read then and never
	 * reloaded.
	 */
	public static MenuData getInstance() {
		if (instance == null) {
			instance = new MenuData();
		}
		return instance;
	}

	/**
	 * Opens the binary file, positions the stream at form menuId and decodes it. Returns the root
	 * container, or null when the id is at or past the form count or nothing could be read. The
	 * file starts with the form count, then one int per form holding the byte offset of that form
	 * from the start of the file.
	 */
	public final WidgetGroup loadForm(String filePath, int menuId) {
		InputStream is = null;
		WidgetGroup container = null;
		try {
			is = GameUtils.openAsset(UIGameActivity.instance, filePath);
			DataInputStream dis = new DataInputStream(is);
			int formCount = dis.readInt();
			if (menuId < formCount) {
				// Skips the table entries before this form, 4 bytes each.
				dis.skip(menuId << 2);
				int formSize = dis.readInt();
				// The position is now 4 + (menuId + 1) * 4, because + binds tighter than <<.
				// Skipping the entry minus that position lands on the entry's offset. For menuId 2
				// and entry 100: skip 8, read bytes 12 to 15, then skip 100 - 4 - 12 = 84 to reach
				// byte 100.
				dis.skip(formSize - 4 - (menuId + 1 << 2));
				container = readForm(dis, menuId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The asset stream is closed whether or not decoding succeeded.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return container;
	}

	/**
	 * Recycles every cached bitmap and starts an empty map, so the next load of any path reads the
	 * file again. MenuManager.setActive calls this only when neither a DropPanel nor a Box is
	 * open.
	 */
	public final void clearCache() {
		if (cache != null && cache.size() != 0) {
			Set set = cache.keySet();
			for (Iterator it = set.iterator(); it.hasNext();) {
				Object obj = it.next();
				BitmapImage bitmapImage = (BitmapImage) cache.get(obj);
				bitmapImage.recycle();
			}
			cache = new Hashtable();
		}
	}
}
