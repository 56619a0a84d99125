/*
 * Presents a paged list of purchasable ingot amounts and starts a billing request when an item is
 * picked. setFormValue fills the prices and item arrays, then binds the PagerGrid with id 2 and
 * lays out each page's cells with digit images. execClick later reads that grid and those arrays,
 * so it depends on setFormValue having run first.
 */
package com.menu.forms;

import android.widget.Toast;

import app.draw.BitmapImage;

import cn.cmgame.billing.api.GameInterface;

import com.game.engine.GameController;
import com.game.engine.ScreenSize;
import com.game.resource.GameUtils;
import com.game.resource.ImageCache;
import com.menu.control.BaseForm;
import com.menu.ui.Box;
import com.menu.ui.PagerCell;
import com.menu.ui.PagerGrid;
import com.menu.ui.TextPanel;
import com.menu.ui.Widget;
import com.menu.ui.WidgetGroup;
import com.star.act.UIGameActivity;
import com.star.board.StarGameScreen;

import java.util.ArrayList;

public class RechangeDialog extends BaseForm {

	public static final int IN_MAIN = 0;
	public static final int IN_RISE = 1;
	public static final int IN_FUNC = 2;
	public static final int IN_GAME = 3;

	private PagerGrid list;
	private int PAGE_SIZE = 5;

	/**
	 * The position in this array is also the item index used for billing codes, prices and names.
	 */
	public static int[] amounts = { 1, 11,
			23, 35, 47, 60, 73, 86, 100, 115,
			130, 231, 264, 299, 336, 375, 416, 459,
			504, 551, 600, 651, 704, 759, 816, 875, 936, 999, 1064, 1131, 1200, };

	/**
	 * Filled in fillList with 0.1 for item 0 and k for item k, so item 5 has price 5.
	 */
	public static double[] prices = new double[amounts.length];

	public static String[] itemNames;

	public String[] itemCodes;

	public static TextPanel ingotLabel;

	private int currentPage;

	private void buy(final int index) {
		// billing codes are the 1-based item index padded to three digits
		String code = "00" + (index + 1);
		// Example: index 4 gives "005", and index 11 gives "0012", whose last three characters
		// "012" become the code.
		GameInterface.doBilling(UIGameActivity.instance, true, true,
				code.substring(code.length() - 3), "",
				new GameInterface.IPayCallback() {
					@Override
					public void onResult(int resultCode, String resultMessage, Object extra) {
						switch (resultCode) {
						case 1:
							// Result code 1 credits the amount at the same index and saves at
							// once; code 2 shows a short toast, and any other code changes
							// nothing.
							GameController.instance.playerData.ingot += amounts[index];
							GameUtils
									.savePlayerData(GameController.instance.playerData);
							break;
						case 2:
							Toast.makeText(UIGameActivity.instance, "支付失败",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	public void checkMenu(WidgetGroup menu) {
	}

	private void generateBuyInfo() {
		itemCodes = new String[amounts.length];
		itemNames = new String[amounts.length];
		for (int i = 0; i < amounts.length; i++) {
			itemNames[i] = amounts[i] + "";
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void execClick(int actionId, int actionParam) {
		if (actionId == 11) {
			// Maps a cell on the visible page to a global item index, so page 2, cell 3 is 2*5+3 =
			// 13; indices past the last item are ignored.
			int itemIndex = list.getCurrentPage() * PAGE_SIZE + actionParam;
			if (itemIndex < itemCodes.length) {
				buy(itemIndex);
			}
		} else if (actionId == 12) {
			menuManager.clearBox();
			// Closing retries the level only when the start form has not been shown and recharge
			// was not yet allowed; setting the flag first keeps later closes from retrying again.
			if (!SystemForm.isStart
					&& !StarGameScreen.rechargeAllowed) {
				StarGameScreen.rechargeAllowed = true;
				StarGameScreen.getInstance().retryLevel();
			}
		}
	}

	@Override
	public void execDoubleClick(int actionId, int actionParam) {

	}

	@Override
	public void setFormValue(WidgetGroup box) {
		fillList((Box) box);
	}

	private void fillList(Box box) {
		prices[0] = 0.1;
		for (int k = 1; k < amounts.length; k++) {
			prices[k] = k;
		}
		generateBuyInfo();
		list = (PagerGrid) box.findById(2);
		list.setItemCount(itemCodes.length, PAGE_SIZE);
		list.setCurrentPage(currentPage);
		list.viewWidth = ScreenSize.designWidth * 320 / 640;
		list.dotY = ScreenSize.designHeight * 830 / 960;
		PagerCell[][] cells = list.cells;
		for (int i = 0; i < cells.length; i++) {
			// Row i of cells is passed as page i, and its first column is filled with that page's
			// items.
			setPanelValue(cells[i][0], i);
		}
	}

	private void fillItem(PagerCell cell, int page, int index) {

		ArrayList<Widget> list = cell.getChildren();

		int itemIndex = PAGE_SIZE * page + index;
		for (int i = 0; i < list.size(); i++) {
			Widget widget = list.get(i);
			// Every text panel is first blanked with the default font, colour and alignment, so
			// cells past the last item stay empty.
			if (widget instanceof TextPanel) {
				TextPanel label = (TextPanel) widget;
				label.fontIndex = 2;
				label.color = 0x00ff00;
				label.alignMode = 1;
				label.setText("");
			}
		}

		if (itemIndex < itemNames.length) {
			ArrayList<TextPanel> cellList = new ArrayList<TextPanel>();
			for (int i = 0; i < list.size(); i++) {
				Widget widget = list.get(i);
				if (widget instanceof TextPanel) {
					cellList.add((TextPanel) widget);
				}
			}

			// Only cells with exactly two text panels get content: the first shows the amount and
			// the second shows the price.
			if (cellList.size() == 2) {
				cellList.get(0).x -= 10;
				cellList.get(0).width += 30;

				ArrayList<BitmapImage> temp = new ArrayList<BitmapImage>();
				temp.add(ImageCache.getInstance().getImage("/num/s1.png")
						.scale(0.8f));
				String str = amounts[itemIndex] + "";
				// Each decimal digit picks its own image, so 100 becomes images 1, 0, 0 after the
				// s1 prefix.
				for (int i = 0; i < str.length(); i++) {
					int index2 = Integer.valueOf(str.substring(i, i + 1));
					temp.add(ImageCache.getInstance()
							.getImage("/num/" + index2 + ".png").scale(0.7f));
				}
				cellList.get(0).setIcons(temp);

				cellList.get(1).y -= ScreenSize.designHeight * 0.5 / 96;
				cellList.get(1).height += ScreenSize.designHeight * 1 / 96;
				temp = new ArrayList<BitmapImage>();
				// Item 0 keeps its fractional price, so 0.1 is drawn as 0, the s3 image for the
				// point, and 1; other prices are cast to int, so 5.0 draws as just 5.
				if (itemIndex == 0) {
					str = prices[itemIndex] + "";
				} else {
					str = (int) prices[itemIndex] + "";
				}
				for (int i = 0; i < str.length(); i++) {
					String sub = str.substring(i, i + 1);
					if (sub.equals(".")) {
						temp.add(ImageCache.getInstance().getImage("/num/s3.png")
								.scale(0.5f));
					} else {
						int index2 = Integer.valueOf(sub);
						temp.add(ImageCache.getInstance()
								.getImage("/num/" + index2 + ".png").scale(0.6f));
					}
				}
				temp.add(ImageCache.getInstance().getImage("/num/s2.png")
						.scale(0.7f));
				cellList.get(1).setIcons(temp);

				// Items 1 to 9 have single-digit prices, so their price row is shifted right by
				// 1/64 of the design width.
				if (itemIndex > 0 && itemIndex < 10) {
					cellList.get(1).x += ScreenSize.designWidth
							* 1 / 64;
				}
			}
		}

	}

	private void setPanelValue(PagerCell panel, int page) {
		ArrayList<Widget> children = panel.getChildren();
		for (int i = 0; i < PAGE_SIZE; i++) {
			Widget cell = children.get(i);
			if (cell instanceof PagerCell) {
				cell.move(0, (int) (ScreenSize.designHeight * 70 / 960f));
				System.out.println("ScreenSize.designHeight"
						+ ScreenSize.designHeight * 100 / 960f);
				fillItem((PagerCell) cell, page, i);
				int itemIndex = PAGE_SIZE * page + i;
				// With 31 amounts, page 6 covers indices 30 to 34, so only its first cell stays;
				// the other cells are disabled, hidden and have their content cleared.
				if (itemIndex >= itemNames.length) {
					ArrayList<Widget> list = ((PagerCell) cell).getChildren();
					for (int j = 0; j < list.size(); j++) {
						list.get(j).enabled = false;
						list.get(j).visible = false;
					}
					cell.enabled = false;
					((PagerCell) cell).content = null;
					cell.visible = false;
				}
			}
		}
	}
}
