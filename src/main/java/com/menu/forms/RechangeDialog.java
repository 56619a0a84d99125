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
	private int PAGE_COUNT = 5;

	public static int[] count = { 1, 11,
			23, 35, 47, 60, 73, 86, 100, 115,
			130, 231, 264, 299, 336, 375, 416, 459,
			504, 551, 600, 651, 704, 759, 816, 875, 936, 999, 1064, 1131, 1200, };

	public static double[] money = new double[count.length];

	public static String[] itemNames;

	public String[] itemCodes;

	public static TextPanel ingotLabel;

	private int currentPage;

	private void actionDJCZ(final int index) {
		// billing codes are the 1-based item index padded to three digits
		String code = "00" + (index + 1);
		GameInterface.doBilling(UIGameActivity.instance, true, true,
				code.substring(code.length() - 3), "",
				new GameInterface.IPayCallback() {
					@Override
					public void onResult(int resultCode, String resultMessage, Object extra) {
						switch (resultCode) {
						case 1:
							GameController.instance.playerData.ingot += count[index];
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
		itemCodes = new String[count.length];
		itemNames = new String[count.length];
		for (int i = 0; i < count.length; i++) {
			itemNames[i] = count[i] + "";
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public void execClick(int menu, int menuWidget) {
		if (menu == 11) {
			int itemIndex = list.getCurrentPage() * PAGE_COUNT + menuWidget;
			if (itemIndex < itemCodes.length) {
				actionDJCZ(itemIndex);
			}
		} else if (menu == 12) {
			menuManager.clearBox();
			if (!SystemForm.isStart
					&& !StarGameScreen.rechargeAllowed) {
				StarGameScreen.rechargeAllowed = true;
				StarGameScreen.getInstance().retryLevel();
			}
		}
	}

	@Override
	public void execDoubleClick(int menu, int menuWidget) {

	}

	@Override
	public void setFormValue(WidgetGroup box) {
		setCZCT((Box) box);
	}

	private void setCZCT(Box box) {
		money[0] = 0.1;
		for (int k = 1; k < count.length; k++) {
			money[k] = k;
		}
		generateBuyInfo();
		list = (PagerGrid) box.findById(2);
		list.setItemCount(itemCodes.length, PAGE_COUNT);
		list.setCurrentPage(currentPage);
		list.viewWidth = ScreenSize.designWidth * 320 / 640;
		list.dotY = ScreenSize.designHeight * 830 / 960;
		PagerCell[][] cells = list.cells;
		for (int i = 0; i < cells.length; i++) {
			setPanelValue(cells[i][0], i);
		}
	}

	private void setFuncValue(PagerCell cell, int page, int index) {

		ArrayList<Widget> list = cell.getChildren();

		int itemIndex = PAGE_COUNT * page + index;
		for (int i = 0; i < list.size(); i++) {
			Widget widget = list.get(i);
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

			if (cellList.size() == 2) {
				cellList.get(0).x -= 10;
				cellList.get(0).width += 30;

				ArrayList<BitmapImage> temp = new ArrayList<BitmapImage>();
				temp.add(ImageCache.getInstance().getImage("/num/s1.png")
						.scale(0.8f));
				String str = count[itemIndex] + "";
				for (int i = 0; i < str.length(); i++) {
					int index2 = Integer.valueOf(str.substring(i, i + 1));
					temp.add(ImageCache.getInstance()
							.getImage("/num/" + index2 + ".png").scale(0.7f));
				}
				((TextPanel) cellList.get(0)).setIcons(temp);

				cellList.get(1).y -= ScreenSize.designHeight * 0.5 / 96;
				cellList.get(1).height += ScreenSize.designHeight * 1 / 96;
				temp = new ArrayList<BitmapImage>();
				if (itemIndex == 0) {
					str = money[itemIndex] + "";
				} else {
					str = (int) money[itemIndex] + "";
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
				((TextPanel) cellList.get(1)).setIcons(temp);

				if (itemIndex > 0 && itemIndex < 10) {
					((TextPanel) cellList.get(1)).x += ScreenSize.designWidth
							* 1 / 64;
				}
			}
		}

	}

	private void setPanelValue(PagerCell panel, int page) {
		ArrayList<Widget> children = panel.getChildren();
		for (int i = 0; i < PAGE_COUNT; i++) {
			Widget cell = children.get(i);
			if (cell instanceof PagerCell) {
				cell.move(0, (int) (ScreenSize.designHeight * 70 / 960f));
				System.out.println("GameConst.GAME_HEIGHT"
						+ ScreenSize.designHeight * 100 / 960f);
				setFuncValue((PagerCell) cell, page, i);
				int itemIndex = PAGE_COUNT * page + i;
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
