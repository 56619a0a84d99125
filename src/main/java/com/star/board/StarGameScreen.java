/*
 * Runs one level of a tap-to-clear star board held in an 8 by 7 grid of Tile objects. draw()
 * advances the integer state field once per frame, and onTouch turns taps and button presses into
 * work for later frames. A tap in state 1 sets pressedCell; resolveMatches flood-fills and scores
 * the same-kind group and removes it. dropCells then packs columns down and empty columns left,
 * and checkNoMoves looks for any adjacent pair. columnFloor, matchedCells and the effect lists
 * carry that work between frames. Hammer, bomb and reshuffle spend progress.ingot; with no pair
 * left, the remaining tiles are cleared one by one for a bonus.
 */
package com.star.board;

import app.draw.BitmapImage;
import app.draw.CanvasPainter;
import app.draw.TextMetrics;
import com.game.anim.ActorManager;
import com.game.anim.Animation;
import com.game.engine.GameController;
import com.game.engine.GameSurfaceView;
import com.game.engine.ScreenSize;
import com.game.engine.TouchEvent;
import com.game.resource.GameUtils;
import com.game.resource.ImageCache;
import com.menu.control.MenuManager;
import com.menu.forms.SystemForm;
import com.menu.phrases.Phrases;
import com.star.act.UIGameActivity;
import com.star.board.state.Square;
import com.star.board.state.UserState;
import com.star.db.SectionDao;
import com.star.sprite.ButtonSprite;
import com.star.sprite.NumberLabel;
import com.star.sprite.Projectile;
import com.star.sprite.Section;
import com.star.sprite.Tile;

import java.util.ArrayList;
import java.util.Iterator;

public final class StarGameScreen {
	/**
	 * Filled lazily by getInstance on its first call.
	 */
	public static StarGameScreen instance;
	/**
	 * The first index is the screen row, 0..7, drawn top to bottom; the second is the screen
	 * column, 0..6, so cells are read as grid[tile.row][tile.col].
	 */
	public Tile[][] grid = new Tile[8][7];
	/**
	 * Frontier of the flood fill in resolveMatches: the tiles found in the last round, replaced
	 * each round by their new same-kind neighbours until a round finds none.
	 */
	private ArrayList pendingCells = new ArrayList();
	/**
	 * Tiles waiting to be removed, filled by a flood fill, a bomb or a hammer tap and emptied over
	 * the following frames. While it is non-empty, dropCells is not reached and new taps in state
	 * 1 are refused. A bomb adds a null entry for each empty cell in its 3 by 3 square.
	 */
	private ArrayList matchedCells = new ArrayList();
	/**
	 * Tiles left when checkNoMoves finds no pair, in row-major order; state 2 removes them front
	 * first.
	 */
	private ArrayList clearQueue = new ArrayList();
	/**
	 * One entry per screen column, indexed by Tile.col: the lowest row cleared there, or
	 * -1 if untouched. checkNoMoves resets all entries to -1, and writes here only reach indexes
	 * 0..6, so entry 7 then stays -1.
	 */
	private int[] columnFloor = new int[8];
	/**
	 * Target of the hammer or bomb: preset to a random tile with no same-kind neighbour, moved by
	 * a tap on another tile, and applied by a second tap on it.
	 */
	private Tile selectedCell;
	/**
	 * Flipped by negation between -1 and 1 on each tool button press; any board tap in states 4 or
	 * 5 puts it back to -1.
	 */
	private int toolToggle = -1; // -1=未选, 1=已选道具
	private BitmapImage[] numberImages = new BitmapImage[10];
	private BitmapImage[] buttonImages = new BitmapImage[4];
	/**
	 * Read and changed every frame in draw; onTouch also reads it to decide what a touch means.
	 */
	public int state = -1; // 游戏状态机
	/* STATE MACHINE

	⚠️[-1]: 检测加载
	✋📝[0]: 等待方块动画结束
	🔍[1]:检测是否有连消
	🧨[2]: 连消逐个消除
	🛒[3]: 关卡结束
	🔨[4]: 锤子使用中
	💣[5]: 炸弹使用中
	🔧🎲[6]: 重组
	🎯[7]: 锤子选中单个星星
	🎯[8]: 炸弹选中单个星星
	*/
	private int centerX = 0;
	private int centerY = 0;
	private Animation hintEffect = ActorManager.getInstance().getAnimation("6"); // 道具提示动画
	public ArrayList effects = new ArrayList(); // 爆炸特效动画
	private ArrayList particles = new ArrayList();
	public ArrayList labels = new ArrayList();
	private ArrayList buttons = new ArrayList();
	/**
	 * Set to 2 after each removal in state 2, so a tile goes every third frame.
	 */
	private int delayFrames = 0; // 延迟计数器
	/**
	 * Tile count when the level ended; it is shown in state 2 but not counted down as tiles go.
	 */
	private int remainingStars; // 剩余可消除星星数
	/**
	 * Indexed by how many tiles state 2 has already removed: the tile removed last adds
	 * scoreTable[bonusIndex]. Ending with 3 tiles adds 480, with 1 adds 500, and with 11 or more
	 * adds 0.
	 */
	private int[] scoreTable = { 500, 495, 480, 455, 420, 375, 320, 255, 180, 95, 0 }; // 剩余星星奖励分值
	private int bonusIndex; // 奖励分值索引
	/**
	 * Bounding box of the non-null tiles in matchedCells, filled by updateBounds and used to place
	 * the bomb blast.
	 */
	private int maxRow;
	private int maxCol;
	private int minRow;
	private int minCol;
	private int drawX;
	private int drawY;
	int boardX = 0;
	int boardY = 0;
	private boolean autoResolve = true;
	/**
	 * Set by dropCells when a tile is given a new row. While either flag is set, checkNoMoves
	 * waits and touches in state 1 are ignored.
	 */
	public boolean columnsShifted; // 列偏移标记
	/**
	 * Set by dropCells when a tile is moved into a column on its left.
	 */
	public boolean rowsShifted; // 行偏移标记
	/**
	 * Cleared by retryLevel when ingots are short for a retry.
	 */
	public static boolean rechargeAllowed = true;
	/**
	 * Player data from GameController: score, ingot balance, tool prices, level index and the
	 * saved board.
	 */
	public UserState progress; // 游戏进度
	private int startScore;
	private BitmapImage cellImage;
	/**
	 * Time of the last touch or idle tick; draw counts one idle tick when more than 1000 ms have
	 * passed since it.
	 */
	private static long lastTickTime;
	private NumberLabel titleText;
	/**
	 * Start tile of the next flood fill, set by a tap in state 1 and cleared by resolveMatches as
	 * soon as the fill begins.
	 */
	private Tile pressedCell; // 当前选中方块
	/**
	 * Tile the hammer strike is aimed at; updateEffects removes it when the strike animation ends.
	 */
	private Tile effectCell;
	/**
	 * Animation "8" is set for a bomb and "9" for a hammer strike; null means a plain clear, and
	 * resolveMatches picks its branch from this.
	 */
	private Animation effectSprite; // 方块爆炸特效
	private BitmapImage backgroundImage;
	private BitmapImage topBarImage;
	/**
	 * Start time of the reshuffle message shown in state 6; the bomb's target preset also writes
	 * it.
	 */
	private static long lastActionTime;
	/**
	 * Whole idle seconds counted in state 1 since the last touch; at 30, a hint prompt shows if a
	 * pair exists.
	 */
	static long idleTicks;

	/**
	 * Creates the shared screen on the first call and returns the same object afterwards.
	 */
	public static StarGameScreen getInstance() {
		if (instance == null) {
			instance = new StarGameScreen();
		}
		return instance;
	}

	/**
	 * Sets the shared Tile layout from the design size. The board starts 4/64 of the width from
	 * the left and 21/96 of the height from the top. Each cell is 8/96 of the height on wide
	 * screens, or 8/64 of the width otherwise. The background is stretched along one axis by
	 * GameSurfaceView.scale.
	 */
	public StarGameScreen() {
		Tile.boardLeft = ScreenSize.designWidth * 4 / 64;
		Tile.boardTop = ScreenSize.designHeight * 21 / 96;
		if (GameSurfaceView.isWide) {
			Tile.cellSize = ScreenSize.designHeight * 8 / 96;
		} else {
			Tile.cellSize = ScreenSize.designWidth * 8 / 64;
		}
		// Leaves progress null when GameController holds no player data.
		if (GameController.instance.playerData != null) {
			progress = GameController.instance.playerData;
		}
		// 加载背景图片
		backgroundImage = ImageCache.getInstance().getImage("/star/bg.png");
		if (GameSurfaceView.isWide) {
			backgroundImage = backgroundImage.scaleXY(GameSurfaceView.scale, 1.0f);
		} else {
			backgroundImage = backgroundImage.scaleXY(1.0f, GameSurfaceView.scale);
		}
		topBarImage = ImageCache.getInstance().getImage("/star/b2.png");
		for (int i = 0; i < numberImages.length; i++) {
			numberImages[i] = ImageCache.getInstance().getImage("/num/" + i + ".png");
		}
		String[] buttonNames = new String[] { "back", "chuizi", "zhadan", "refesh" };
		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = ImageCache.getInstance().getImage("/star/" + buttonNames[i] + ".png");
		}
		// The first argument is the id handleTouch returns: 1 hammer, 2 back, 3 bomb, 4 reshuffle,
		// matching the switch in onTouch.
		buttons.add(new ButtonSprite(2, buttonImages[0], ScreenSize.designWidth * 55 / 64, (int) (ScreenSize.designHeight * 1.5 / 96)));
		buttons.add(new ButtonSprite(1, buttonImages[1], ScreenSize.designWidth * 32 / 64, (int) (ScreenSize.designHeight * 87.5 / 96)));
		buttons.add(new ButtonSprite(3, buttonImages[2], (int) (ScreenSize.designWidth * 20.5 / 64), ScreenSize.designHeight * 87 / 96));
		buttons.add(new ButtonSprite(4, buttonImages[3], ScreenSize.designWidth * 44 / 64, (int) (ScreenSize.designHeight * 87.8 / 96)));
	}

	/**
	 * Handles a board tap while the bomb is active (state 5); with too few ingots it only shows
	 * the top-up prompt. A tap on another tile moves the target. A tap on the current target
	 * queues its 3 by 3 square, marks the columns to drop, adds 567 points and charges funcCost
	 * ingots, raising the next price by one. The bomb animation is prepared on every tap,
	 * confirmed or not.
	 */
	private void tapCell(int touchX, int touchY) {
		toolToggle = -1;
		if (progress.funcCost > progress.ingot) {
			showBuyPrompt();
		} else {
			effectSprite = ActorManager.getInstance().getAnimation("8"); // 炸弹爆炸动画
			// Screen to grid by integer division after removing the board offset, so a touch at
			// boardLeft plus 2.5 cells gives column 2.
			int col = (touchX - Tile.boardLeft) / Tile.cellSize;
			int row = (touchY - Tile.boardTop) / Tile.cellSize;
			if (isCellAt(row, col)) {
				// With no preset target the tool ends without effect and play returns to state 1.
				if (selectedCell == null) { // 未选中方块
					state = 1;
				} else if (grid[row][col] == selectedCell) {
					state = 1;
					// Walks the 3 by 3 square around the target, clipped to rows 0..7 and columns
					// 0..6, so a corner target collects only 4 cells.
					for (int r = row - 1; r <= row + 1; r++) {
						for (int c = col - 1; c <= col + 1; c++) {
							if (c >= 0 && c <= 6 && r >= 0 && r <= 7) {
								matchedCells.add(grid[r][c]);
							}
						}
					}
					// The blast covers rows row−1..row+1; its lowest is row+1, or row when the
					// target is on row 7. That value marks columns col−1..col+1, clipped to 0..6.
					// Example: target row 3, col 0 marks columnFloor[0] and [1] with 4.
					if (selectedCell.row + 1 >= 8) { // 检查最大行索引
						if (selectedCell.col + 1 < 7) {
							columnFloor[selectedCell.col + 1] = selectedCell.row; // 标记相邻上方列的起始行
						}
						columnFloor[selectedCell.col] = selectedCell.row;
						if (selectedCell.col - 1 >= 0) {
							columnFloor[selectedCell.col - 1] = selectedCell.row; // 标记相邻下方列的起始行
						}
					} else {
						if (selectedCell.col + 1 < 7) {
							columnFloor[selectedCell.col + 1] = selectedCell.row + 1; // 标记相邻上方列的起始行
						}
						columnFloor[selectedCell.col] = selectedCell.row + 1;
						if (selectedCell.col - 1 >= 0) {
							columnFloor[selectedCell.col - 1] = selectedCell.row + 1; // 标记相邻下方列的起始行
						}
					}
					// Scoring and payment happen at confirmation, before the blast is shown.
					progress.score += 567;
					progress.ingot -= progress.funcCost;
					progress.funcCost++;
					return;
				} else {
					selectedCell = grid[row][col];
				}
			}
		}
	}

	/**
	 * x and y are grid indexes (Tile.row, Tile.col). Out-of-range, empty, other-kind cells and
	 * cells already in matchedCells or in result are ignored.
	 */
	private void collectConnected(int x, int y, int color, ArrayList result) {
		// Stops early, so grid[x][y] is read only for a filled in-range cell of the wanted kind.
		if (!isCellAt(x, y) || grid[x][y].kind != color) {
			return;
		}

		boolean found = false;
		// matchedCells is searched by coordinates and result by identity; both are linear scans.
		Iterator it = matchedCells.iterator();
		while (it.hasNext()) {
			Tile tile = (Tile) it.next();
			if (tile.row == x && tile.col == y) {
				found = true;
				break;
			}
		}

		if (!found && !result.contains(grid[x][y])) {
			result.add(grid[x][y]);
		}
	}

	/**
	 * Entered when the hammer button turns the tool on. With any pair on the board, it moves to
	 * state 7 and presets the target to a random tile with no same-kind neighbour; if there is
	 * none, the previous target stays. With no pair, it returns to state 1, where checkNoMoves can
	 * end the level.
	 */
	private void selectHammerTarget(boolean hasMatch) {
		if (hasMatch) {
			state = 7;
			ArrayList singles = new ArrayList();
			for (int x = 0; x < grid.length; x++) {
				for (int y = 0; y < grid[x].length; y++) {
					if (grid[x][y] != null) {
						Tile cand = grid[x][y];
						if (!hasMatch(cand)) {
							singles.add(cand);
						}
					}
				}
			}
			if (singles.size() > 0) {
				selectedCell = (Tile) singles.get(GameUtils.random.nextInt(singles.size()));
			}
		} else {
			state = 1;
		}
	}

	/**
	 * True when no row holds a tile in this column; dropCells uses it after packing to find
	 * columns to close up.
	 */
	private boolean isColumnEmpty(int col) {
		boolean isEmpty = true;
		for (int i = 0; i < grid.length; i++) {
			if (grid[i][col] != null) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}

	private boolean isSameColorAt(int x, int y, int color) {
		return isCellAt(x, y) && grid[x][y].kind == color;

	}

	/**
	 * True if any of the four orthogonal neighbours holds a tile of the same kind; diagonals do
	 * not count.
	 */
	private boolean hasMatch(Tile cell) {
		boolean match = false;
		match |= isSameColorAt(cell.row - 1, cell.col, cell.kind);
		match |= isSameColorAt(cell.row + 1, cell.col, cell.kind);
		match |= isSameColorAt(cell.row, cell.col - 1, cell.kind);
		match |= isSameColorAt(cell.row, cell.col + 1, cell.kind);
		return match;
	}

	// 绘制道具提示动画及所需幸运星数量
	private void drawHintText(CanvasPainter canvas) {
		// Nothing is drawn without a target. The cost line is centred at y = 230 minus the text
		// height.
		if (selectedCell != null && hintEffect != null) {
			hintEffect.x = selectedCell.getX() + 30;
			hintEffect.y = selectedCell.getY() + 40;
			hintEffect.looping = true;
			hintEffect.draw(canvas);
			hintEffect.update();
			canvas.setColor(0xffffff);
			String text = "使用道具将消耗" + progress.funcCost + "个幸运星";
			canvas.drawText(text, ScreenSize.designWidth / 2 - (canvas.measureText(text) / 2), 230 - canvas.getTextHeight(), 0);
		}
	}

	/**
	 * Launches six particles from the tile's top-left screen corner. Three use the listed speeds;
	 * the other three negate both the horizontal speed and the fifth argument. The image name
	 * joins the tile kind and a variant number.
	 */
	private void spawnParticles(Tile cell) {
		int[] horizontalVelocity = new int[] { 200, 190, 180 };
		int[] verticalVelocity = new int[] { 130, 145, 160 };
		int[] particleSizes = new int[] { 25, 23, 23, 21 };
		int[] particleTypes = new int[] { 15, 25, 35 };
		int[] colorVariants = new int[] { 1, 3, 2 };
		int screenX = Tile.boardLeft + (cell.col * Tile.cellSize);
		int screenY = Tile.boardTop + (cell.row * Tile.cellSize);

		// 创建正向移动的粒子
		for (int i = 0; i < horizontalVelocity.length; i++) {
			Projectile particle = new Projectile(screenX, screenY, horizontalVelocity[i], verticalVelocity[i], particleSizes[i], particleTypes[i], cell.kind + "xingxing" + colorVariants[i]);
			particles.add(particle);
		}

		// 创建反向移动的粒子
		for (int i = 0; i < horizontalVelocity.length; i++) {
			Projectile particle = new Projectile(screenX, screenY, -horizontalVelocity[i], verticalVelocity[i], -particleSizes[i], particleTypes[i], cell.kind + "xingxing" + colorVariants[i]);
			particles.add(particle);
		}

	}

	/**
	 * Makes the same choice as selectHammerTarget for the bomb, moving to state 8; it also
	 * restarts lastActionTime.
	 */
	private void selectBombTarget(boolean hasMatch) {
		if (hasMatch) {
			state = 8;
			lastActionTime = System.currentTimeMillis();
			ArrayList singles = new ArrayList();
			for (int x = 0; x < grid.length; x++) {
				for (int y = 0; y < grid[x].length; y++) {
					if (grid[x][y] != null) {
						Tile cand = grid[x][y];
						if (!hasMatch(cand)) {
							singles.add(cand);
						}
					}
				}
			}
			if (singles.size() > 0) {
				selectedCell = (Tile) singles.get(GameUtils.random.nextInt(singles.size()));
			}
		} else {
			state = 1;
		}
	}

	/**
	 * Bounds are 8 rows by 7 columns; also false for an empty cell, so callers can index
	 * grid[x][y] after it.
	 */
	private boolean isCellAt(int x, int y) {
		return x >= 0 && x < 8 && y >= 0 && y < 7 && grid[x][y] != null;
	}

	private void drawButtons(CanvasPainter canvas) {
		for (int i = 0; i < buttons.size(); i++) {
			((ButtonSprite) buttons.get(i)).draw(canvas);
		}
	}

	static void resetIdleTicks() {
		idleTicks = 0;
	}

	/**
	 * Draws the tiles in row-major order, skipping empty cells.
	 */
	private void drawCells(CanvasPainter canvas) {
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] != null) {
					grid[i][j].draw(canvas);
				}
			}
		}
	}

	/**
	 * Runs every frame in states 1, 4 and 5, and when a tool is cancelled. If a tap left
	 * pressedCell set, it grows the group in rounds, marks each column's lowest cleared row and
	 * scores groups of two or more. It then removes queued tiles along the bomb, hammer or plain
	 * path. For the bomb and plain paths, dropCells runs here once matchedCells is empty; for the
	 * hammer, updateEffects calls it.
	 */
	private void resolveMatches() {
		if (pressedCell != null) {
			pendingCells.add(pressedCell);
			pressedCell = null;
			// Each round adds the frontier to matchedCells first, so collectConnected will not
			// return those tiles again, and the loop ends when a round finds no new neighbour.
			while (pendingCells.size() > 0) {
				matchedCells.addAll(pendingCells);
				ArrayList next = new ArrayList();
				Iterator it = pendingCells.iterator();
				while (it.hasNext()) {
					Tile tile = (Tile) it.next();
					collectConnected(tile.row - 1, tile.col, tile.kind, next);
					collectConnected(tile.row + 1, tile.col, tile.kind, next);
					collectConnected(tile.row, tile.col - 1, tile.kind, next);
					collectConnected(tile.row, tile.col + 1, tile.kind, next);
				}
				pendingCells = next;
			}
			// 为每列记录最大爆破高度
			for (int i = 0; i < matchedCells.size(); i++) {
				// columnFloor starts at -1 after checkNoMoves, so this keeps the largest row per
				// column: a group on rows 2 and 4 of column 3 gives columnFloor[3] = 4.
				Tile tile = (Tile) matchedCells.get(i);
				columnFloor[tile.col] = Math.max(columnFloor[tile.col], tile.row);
			}
			// A lone tile scores nothing and is not removed, though its column mark from above
			// stays set for dropCells.
			if (matchedCells.size() > 1) {
				for (int i = 0; i < matchedCells.size(); i++) {
					Tile cell = (Tile) matchedCells.get(i);
					spawnParticles(cell);
					int startX = Tile.boardLeft + (cell.col * Tile.cellSize);
					int startY = Tile.boardTop + (cell.row * Tile.cellSize);
					// Each tile shows a label of 7, 14, 21 and so on by its position in the group.
					NumberLabel tag = new NumberLabel(((i + 1) * 7) + "", startX, startY, ScreenSize.designWidth / 2, 100, 24);
					tag.prepare(false);
					tag.fading = true;
					labels.add(tag);
				}
				int matchCount = matchedCells.size();
				// Picks a cheer phrase by group size: 4, 5, 6, and 7 or more map to entries 0 to
				// 3. Groups of 2 or 3 get index 4, which shows no phrase.
				int cheerIndex;
				if (matchCount == 4) {
					cheerIndex = 0;
				} else if (matchCount == 5) {
					cheerIndex = 1;
				} else if (matchCount == 6) {
					cheerIndex = 2;
				} else if (matchCount > 6) {
					cheerIndex = 3;
				} else {
					cheerIndex = 4;
				}
				if (cheerIndex == 4) {
					GameController.instance.showMessage(matchCount + "连消" + ((matchCount * matchCount) * 7) + "分");
				} else {
					GameController.instance.showMessage(matchCount + "连消" + ((matchCount * matchCount) * 7) + "分" + "   " + Phrases.cheers[cheerIndex]);
				}
				// A group of n tiles scores n squared times 7, so 5 tiles give 175.
				progress.score += (matchCount * matchCount) * 7;

			} else {
				matchedCells = new ArrayList();
			}
			pendingCells = new ArrayList();
		}

		// Bounds are refreshed every frame, so the bomb blast is placed over what is still queued.
		updateBounds();

		if (effectSprite != null) {
			effectSprite.looping = false;
			// Bomb path: queued tiles leave the grid and the list, and one blast is placed in the
			// bounding box; effectSprite then becomes null and later frames take the plain path.
			// With columns 2..4, x is boardLeft plus cellSize times (2 + 3/2) = 3 cells, the left
			// edge of the middle column.
			if (effectSprite.resourcePath.equals("8")) {
				if (matchedCells.size() > 0) {
					for (int i = 0; i < matchedCells.size(); i++) {
						Tile cell = (Tile) matchedCells.get(i);
						if (cell != null) {
							effectSprite.x = Tile.boardLeft + (minCol * Tile.cellSize) + (Tile.cellSize * ((maxCol - minCol + 1) / 2));
							effectSprite.y = Tile.boardTop + (minRow * Tile.cellSize) + (Tile.cellSize * ((maxRow - minRow + 1) / 2));
							spawnParticles(cell);
							grid[cell.row][cell.col] = null;
						}
						matchedCells.remove(i);
					}
					// One blast for the whole block.
					effects.add(effectSprite);
					effectSprite = null;
					GameController.instance.soundManager.playEffect();
				}
				if (matchedCells.size() == 0) {
					dropCells();
				}
			} else if (effectSprite.resourcePath.equals("9")) {
				if (matchedCells.size() > 0) {
					Tile cell = (Tile) matchedCells.get(0);
					if (cell != null) {
						effectSprite.x = Tile.boardLeft + (cell.col * Tile.cellSize) + (Tile.cellSize / 2);
						effectSprite.y = Tile.boardTop + (cell.row * Tile.cellSize) + (Tile.cellSize / 2);
						effectCell = cell;

					}
					// Called every frame while the strike plays; the animation is listed once.
					if (!effects.contains(effectSprite)) {
						effects.add(effectSprite);
					}
				}
			}
		} else {
			// Plain path, used after a tap-made group: tiles are removed over the frames until
			// matchedCells is empty, then the board is packed.
			if (matchedCells.size() > 0) {
				for (int i = 0; i < matchedCells.size(); i++) {
					Tile cell = (Tile) matchedCells.get(i);
					if (cell != null) {
						spawnParticles(cell);
						grid[cell.row][cell.col] = null;
					}
					matchedCells.remove(i);
				}
				GameController.instance.soundManager.playEffect();
			}
			if (matchedCells.size() == 0) {
				dropCells();
			}
		}
	}

	/**
	 * Draws and advances every running effect, particle and label, then drops the finished ones.
	 * They are gathered during the loop and removed after it, so indexes do not shift while
	 * iterating. A hammer strike that ends here removes effectCell, packs the board once the queue
	 * is empty and clears effectSprite.
	 */
	private void updateEffects(CanvasPainter canvas) {
		ArrayList completedEffects = new ArrayList();
		for (int i = 0; i < effects.size(); i++) {
			Animation effect = (Animation) effects.get(i);
			if (effect != null) {
				effect.draw(canvas);
				effect.update();
				if (effect.ended) {
					if (effect.resourcePath.equals("9")) {
						if (matchedCells.size() > 0) {
							spawnParticles(effectCell);
							grid[effectCell.row][effectCell.col] = null;
							matchedCells.remove(0);
						}
						if (matchedCells.size() == 0 && autoResolve) {
							dropCells();
						}
						effectSprite = null;
						GameController.instance.soundManager.playEffect();
					}
					completedEffects.add(effect);
				}
			}
		}
		Iterator it = completedEffects.iterator();
		while (it.hasNext()) {
			Animation effect = (Animation) it.next();
			effects.remove(effect);
		}
		ArrayList completedParticles = new ArrayList();
		for (int i = 0; i < particles.size(); i++) {
			Projectile particle = (Projectile) particles.get(i);
			particle.update(canvas);
			if (particle.finished) {
				completedParticles.add(particle);
			}
		}
		Iterator particleIt = completedParticles.iterator();
		while (particleIt.hasNext()) {
			Projectile particle = (Projectile) particleIt.next();
			particles.remove(particle);
		}
		ArrayList completedLabels = new ArrayList();
		for (int i = 0; i < labels.size(); i++) {
			NumberLabel label = (NumberLabel) labels.get(i);
			label.draw(canvas);
			if (label.finished) {
				completedLabels.add(label);
			}
		}
		Iterator labelIt = completedLabels.iterator();
		while (labelIt.hasNext()) {
			NumberLabel label = (NumberLabel) labelIt.next();
			labels.remove(label);
		}
	}

	private boolean hasAnyMatch() {
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] != null) {
					if (hasMatch(grid[i][j])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Target score of level progress.section + 1, read from the section table. Past the table's
	 * last row it grows by 1500 a level: with 20 rows, level 22 gives the last score plus 3000. It
	 * opens and closes a SectionDao on each call, and draw calls it every frame.
	 */
	private int getTargetScore() {
		SectionDao sectionDao = new SectionDao(UIGameActivity.instance);
		Section section = sectionDao.getSection(progress.section + 1);
		int sectionCount = sectionDao.getAllSections().size();
		int lastSectionScore = ((Section) sectionDao.getAllSections().get(sectionCount - 1)).getScore();
		sectionDao.close();
		if (sectionCount < progress.section + 1) {
			return lastSectionScore + (progress.section + 1 - sectionCount) * 1500;
		} else {
			return section.getScore();
		}
	}

	/**
	 * Computes the row and column bounds over the non-null tiles in matchedCells.
	 */
	private void updateBounds() {

		if (matchedCells.size() > 0) {
			for (int i = 0; i < matchedCells.size(); i++) {
				Tile cell = (Tile) matchedCells.get(i);
				if (cell != null) {
					// Seeds all four bounds from a listed cell so the min/max pass starts inside
					// the set; an empty list leaves the old values.
					maxRow = minRow = cell.row;
					maxCol = minCol = cell.col;
				}
			}

			for (int i = 0; i < matchedCells.size(); i++) {
				Tile cell = (Tile) matchedCells.get(i);
				if (cell != null) {
					maxRow = Math.max(maxRow, cell.row);
					minRow = Math.min(minRow, cell.row);
					maxCol = Math.max(maxCol, cell.col);
					minCol = Math.min(minCol, cell.col);

				}
			}
		}
	}

	/**
	 * After resetting the column marks, ends play only if nothing is pending: no particles, no
	 * shift flag and no adjacent same-kind pair. Ending queues every remaining tile and moves to
	 * state 2.
	 */
	private void checkNoMoves() {
		for (int i = 0; i < columnFloor.length; i++)
			columnFloor[i] = -1;

		if (particles.size() == 0 && !columnsShifted && !rowsShifted && !hasAnyMatch()) {
			state = 2;
			for (int x = 0; x < grid.length; x++) {
				for (int y = 0; y < grid[x].length; y++) {
					if (grid[x][y] != null) {
						Tile tile = grid[x][y];
						clearQueue.add(tile);
					}
				}
			}
			remainingStars = clearQueue.size();
		}
	}

	/**
	 * Offers an ingot top-up; the answer goes to ConfirmExitListener.
	 */
	private void showBuyPrompt() {
		String message = " 您需要补充更多的幸运星才能使用此道具，是否补充？";
		GameController.instance.showPrompt(message, new ConfirmExitListener(this));
	}

	// 只检查第一个非空方块
	private boolean isAnyCellAnimating() {
		// draw uses this to hold state 0 and to pause the idle count.
		boolean isAnyCellAnimating = false;
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] != null) {
					if (grid[i][j].animating)
						isAnyCellAnimating = true;
					return isAnyCellAnimating;
				}
			}
		}
		return isAnyCellAnimating;
	}

	/**
	 * Packs each marked column downward, closes up emptied marked columns to the left, then calls
	 * checkNoMoves, which resets the marks. Example: a column floor of 5 with tiles on rows 4, 3,
	 * 1 and 0 gathers them bottom-up and puts them on rows 5, 4, 3 and 2; rows 1 and 0 end empty.
	 */
	private void dropCells() {
		boolean dropped = false;
		for (int col = 0; col < columnFloor.length; col++) {
			int startRow = columnFloor[col];
			if (startRow != -1) {
				dropped = true;
				ArrayList column = new ArrayList();
				for (int i = startRow; i >= 0; i--) {
					if (grid[i][col] != null) {
						column.add(grid[i][col]);
						grid[i][col] = null;
					}
				}
				// 方块下落效果
				for (int i = 0; i < column.size(); i++) {
					Tile tile = (Tile) column.get(i);
					// Only destRow and the grid slot change here; tile.row still holds the old
					// row, which is how a move is detected.
					tile.destRow = startRow - i;
					grid[tile.destRow][col] = tile;
					if (tile.destRow != tile.row) {
						columnsShifted = true;
					}
				}
			}
		}
		// The drop sounds only after a clear marked a column; state 1 passes here every frame.
		if (dropped) {
			GameController.instance.soundManager.playEffect();
		}
		// 列移动效果
		ArrayList emptyCols = new ArrayList();
		for (int col = 0; col < columnFloor.length; col++) {
			if (columnFloor[col] != -1 && isColumnEmpty(col)) {
				emptyCols.add(Integer.valueOf(col));
			}
		}
		// Closing up starts at the first empty column. With empty columns 1 and 3, columns 2, 4, 5
		// and 6 move to 1, 2, 3 and 4, and the right end is left empty.
		if (emptyCols.size() > 0) {
			int firstEmpty = ((Integer) emptyCols.get(0)).intValue();
			for (int row = 0; row < grid.length; row++) {
				int writeCol = firstEmpty;
				for (int col = firstEmpty + 1; col < grid[row].length; col++) {
					// contains boxes col to an Integer, so it matches the entries added above.
					if (emptyCols.contains(col)) {
						continue;
					}
					// An empty source cell still clears the target slot and advances writeCol,
					// keeping columns aligned across rows.
					if (grid[row][col] == null) {
						grid[row][writeCol] = null;
					} else {
						grid[row][col].destCol = writeCol;
						grid[row][writeCol] = grid[row][col];
						grid[row][col] = null;
						rowsShifted = true;
					}
					writeCol++;
				}
			}
		}
		checkNoMoves();
	}

	/**
	 * Renders one frame and advances the state machine. It draws the background and checkerboard,
	 * runs the idle hint and draws the score, ingots, target, level number and buttons. It then
	 * draws the tiles and runs the current state's step, and finally the effects and the
	 * end-of-level bonus text.
	 */
	public final void draw(CanvasPainter canvas) {
		// 绘制背景
		canvas.drawImageAligned(backgroundImage, 0, 0, 0);
		canvas.drawImageAligned(topBarImage, (int) (ScreenSize.designWidth * 1.1 / 64), ScreenSize.designHeight * 19 / 96, 0);
		// 初始绘制位置
		drawX = Tile.boardLeft;
		drawY = Tile.boardTop;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 7; j++) {
				// Checkerboard: cells where row + column is even use b4, the others b5; the
				// backing square is hidden under a moving tile.
				if (i % 2 == 0) {
					if (j % 2 == 0) {
						cellImage = ImageCache.getInstance().getImage("/star/b4.png");
					} else {
						cellImage = ImageCache.getInstance().getImage("/star/b5.png");
					}
				} else {
					if (j % 2 == 0) {
						cellImage = ImageCache.getInstance().getImage("/star/b5.png");
					} else {
						cellImage = ImageCache.getInstance().getImage("/star/b4.png");
					}
				}
				if (grid[i][j] == null || !grid[i][j].animating) {
					// 绘制方块背景
					canvas.drawImageAligned(cellImage, drawX + (j * Tile.cellSize), drawY, 0);
				}
			}
			drawY += Tile.cellSize;
			drawX = Tile.boardLeft;
		}

		// Counts whole idle seconds only while state 1 is still. The prompt fires when the count
		// reaches exactly 30 and a pair exists, and onTouch resets the count.
		if (!isAnyCellAnimating() && state == 1 && System.currentTimeMillis() - lastTickTime > 1000) {
			idleTicks++;
			lastTickTime = System.currentTimeMillis();
			if (idleTicks == 30 && hasAnyMatch()) {
				ReturnListener listener = new ReturnListener(this);
				String message = "  还有可消除的……";
				GameController.instance.showPrompt(message, listener);
			}
		}
		// 绘制分数
		canvas.setColor(0xfffacd);
		canvas.setFont(TextMetrics.ofSize(32));
		String scoreText = this.progress.score + "";
		int digitImageWidth = 0;
		BitmapImage digitImage;
		// 计算文本总宽度
		for (int i = 0; i < scoreText.length(); i++) {
			// The first pass sums 90% of each scaled digit's width so the second pass can centre
			// the number.
			digitImage = ImageCache.getInstance().getImage("/num/" + scoreText.substring(i, i + 1) + ".png").scale(0.7f);
			digitImageWidth = (int) (digitImageWidth + digitImage.getWidth() * 0.9);
		}
		// 绘制分数
		for (int i = 0; i < scoreText.length(); i++) {
			digitImage = ImageCache.getInstance().getImage("/num/" + scoreText.substring(i, i + 1) + ".png").scale(0.7f);
			canvas.drawImageAligned(digitImage, ScreenSize.designWidth / 2 - digitImageWidth / 2 + (int) (digitImage.getWidth() * i * 0.9), (int) (ScreenSize.designHeight * 2.5 / 96), 0);
		}

		// 绘制幸运星数
		canvas.setColor(0xffffff);
		canvas.setFont(TextMetrics.ofSize(26));
		canvas.drawText(this.progress.ingot + "", (int) (ScreenSize.designWidth * 7.9 / 64), (int) (ScreenSize.designHeight * 92.5 / 96), 0);

		// 绘制提示文本
		canvas.setColor(0xffff00);
		canvas.setFont(TextMetrics.ofSize(33));
		String stageInfo = "目标分数：" + getTargetScore();
		canvas.drawText(stageInfo, ScreenSize.designWidth / 2 - (canvas.measureText(stageInfo) / 2), ScreenSize.designHeight * 7 / 96, 0);

		// Levels 1 to 9 use one digit image; from level 10, each digit of the level number is
		// drawn 3.5/64 of the width apart.
		if (this.progress.section < 9) {
			canvas.drawImageAligned(numberImages[this.progress.section + 1], ScreenSize.designWidth * 6 / 64, (int) (ScreenSize.designHeight * 4.5 / 96), 0);
		} else {
			String levelText = this.progress.section + 1 + "";
			for (int i = 0; i < levelText.length(); i++) {
				canvas.drawImageAligned(numberImages[Integer.valueOf(levelText.substring(i, i + 1)).intValue()], (int) (ScreenSize.designWidth * (5 + 3.5 * i) / 64), (int) (ScreenSize.designHeight * 4.5 / 96), 0);
			}
		}
		// 绘制按钮
		drawButtons(canvas);
		// 游戏状态机实现
		if (state == -1) {
			// 加载过程
			if (titleText.finished) {
				// The title label must finish first; a restored board skips this and starts in
				// state 0.
				state = 0;
			}
		} else { // 绘制所有格子
			drawCells(canvas);
			switch (state) {
				case 0: // 初始加载
					if (!isAnyCellAnimating()) {
						state = 1;
					}
					break;
				case 1: // 检测是否有连消
					resolveMatches();
					break;
				case 2: // 消除效果
					// One tile goes every third frame while the bonus table lasts; after 11
					// removals delayFrames stays 0 and the rest go one per frame.
					if (delayFrames != 0) {
						delayFrames--; // 帧倒计时
					} else if (clearQueue.size() > 0) { // 有可消除方块
						int bonus = 0; // 剩余奖励
						Tile cell = (Tile) clearQueue.get(0); // 获取首个方块
						spawnParticles(cell); // 生成特效
						grid[cell.row][cell.col] = null; // 清除方块
						clearQueue.remove(0); // 移除队列
						GameController.instance.soundManager.playEffect();
						if (bonusIndex < scoreTable.length) { // 按已清除数量取奖励
							bonus = scoreTable[bonusIndex];
							delayFrames = 2;
						}
						// Only the last removal adds its bonus; an empty queue reaches state 3
						// without any bonus.
						if (clearQueue.size() == 0) { // 最后消除，累计奖励
							progress.score += bonus;
						}
						bonusIndex++;
					} else {
						// State 3 leaves the board idle. The dialog opens only when no menu box is
						// showing, and maxScore is raised only on a pass.
						state = 3;
						if (MenuManager.instance.getBox() == null) {
							if (progress.score >= getTargetScore()) {
								progress.maxScore = Math.max(progress.maxScore, progress.score);
								StageClickListener listener = new StageClickListener(this); // 下一关
								GameController.instance.showInfo("success_title", "dialog_back1", "next", "cancel", listener);
							} else {
								PauseMenuListener listener = new PauseMenuListener(this);
								GameController.instance.showInfo("fail_title", "again", "dialog_back2", "cancel2", listener);
							}
						}
					}
					break;
				case 4: // 锤子效果状态
					drawHintText(canvas);
					resolveMatches();
					break;
				case 5: // 炸弹效果状态
					drawHintText(canvas);
					resolveMatches();
					break;
				case 6: // 棋盘重组
					// Shows the reshuffle cost for one second from lastActionTime, then resumes
					// play.
					if (System.currentTimeMillis() - lastActionTime < 1000) {
						canvas.setColor(0xfffacd);
						canvas.drawText("使用道具消耗2个幸运星", ScreenSize.designWidth / 2 - (canvas.measureText("使用道具消耗2个幸运星") / 2), 230 - canvas.getTextHeight(), 0);
					} else {
						state = 1;
					}
					break;
				case 7: // 单个方块选择
					// States 7 and 8 last one frame: with the tool still on, they move to the
					// targeting state; otherwise play resumes at once.
					if (toolToggle == 1) { // 锤子已选中
						state = 4;
					} else {
						state = 1;
						resolveMatches();
					}
					break;
				case 8: // 炸弹单个方块选择
					if (toolToggle == 1) {
						state = 5;
					} else {
						state = 1;
						resolveMatches();
					}
					break;
			}
		}

		updateEffects(canvas);
		if (state == 2) {
			// 绘制清除状态信息
			int bonus = bonusIndex < scoreTable.length ? scoreTable[bonusIndex] : 0;
			// Shows the bonus the next removal would add, or 0 once the table is used up.
			String infoText = "剩余" + remainingStars + "个怪物";
			String bonusText = "奖励" + bonus + "分";
			canvas.setColor(0xfffacd);
			canvas.setFont(TextMetrics.ofSize(32));
			canvas.drawText(infoText, ScreenSize.designWidth / 2 - (canvas.measureText(infoText) / 2), ScreenSize.designHeight * 13 / 96, 0);
			canvas.drawText(bonusText, ScreenSize.designWidth / 2 - (canvas.measureText(bonusText) / 2), (int) (ScreenSize.designHeight * 16.5 / 96), 0);
		}
	}

	/**
	 * Handles a touch; it is ignored in state 1 while a shift flag is set, and in states 2 and 3.
	 * The first button hit handles it and returns. Otherwise the position goes to state 1 to start
	 * a flood fill, or to hammer or bomb targeting in states 4 and 5.
	 */
	public final void onTouch(TouchEvent event) {
		lastTickTime = System.currentTimeMillis();
		idleTicks = 0;

		// 方块移动中不响应触摸
		if (state != 1 || !columnsShifted && !rowsShifted) {
			// 关卡结算时不响应触摸
			if (state != 2 && state != 3) {
				// 检查是否有满足条件的星星
				boolean hasAnyMatch = false;
				// Same test as hasAnyMatch, computed once for the tool buttons.
				for (int i = 0; i < grid.length; i++) {
					for (int j = 0; j < grid[i].length; j++) {
						hasAnyMatch |= grid[i][j] != null && hasMatch(grid[i][j]);
					}
				}
				// 遍历检查所有按钮
				for (int k = 0; k < buttons.size(); k++) {
					int buttonId = ((ButtonSprite) buttons.get(k)).handleTouch(event);
					if (buttonId != -1) {
						switch (buttonId) {
							case 1: // 锤子按钮
								// A second press turns the tool off and returns to state 1.
								toolToggle = -toolToggle;
								if (toolToggle == 1) {
									selectHammerTarget(hasAnyMatch);
								} else {
									state = 1;
								}
								return;
							case 2: // 返回按钮
								// The board is encoded before saving, so the stored player data
								// holds the current tiles.
								progress.encodeBoard(grid);
								GameUtils.savePlayerData(progress);
								GameController.instance.showMenu(-3);
								return;
							case 3: // 炸弹按钮
								toolToggle = -toolToggle;
								if (toolToggle == 1) {
									selectBombTarget(hasAnyMatch);
								} else {
									state = 1;
								}
								return;
							case 4: // 重置按钮
								// Reshuffle is offered only while a pair exists; otherwise the
								// touch just returns to state 1.
								if (hasAnyMatch) {
									if (progress.ingot < 2) { // 购物提示
										showBuyPrompt();
									} else {
										progress.ingot -= 2; // 扣除幸运星
										lastActionTime = System.currentTimeMillis();
										state = 6; // 进入重组状态
										// The tiles below are rebuilt from progress.grid after
										// encodeBoard, keeping each position and redrawing only
										// the kind. boardSaved is cleared afterwards so startLevel
										// does not restore this snapshot.
										progress.encodeBoard(grid);
										ArrayList kinds = new ArrayList(); // 所有方块种类
										for (int i = 0; i < grid.length; i++) {

											for (int j = 0; j < grid[i].length; j++) {
												Square entry = this.progress.grid[i][j];
												if (entry != null) {
													kinds.add(Integer.valueOf(entry.kind));
												}
											}
										}
										// 随机打乱顺序
										int[] randomOrder = GameUtils.randomIndices(kinds.size(), kinds.size());
										// Each rebuilt tile takes the kind at randomOrder[index]
										// from the row-major list of kinds, so positions stay and
										// kinds are redealt.
										int index = 0;
										for (int i = 0; i < grid.length; i++) {
											for (int j = 0; j < grid[i].length; j++) {
												Square square = this.progress.grid[i][j];
												if (square != null) {
													grid[i][j] = new Tile(square.row, square.col, ((Integer) kinds.get(randomOrder[index])).intValue());
													grid[i][j].animating = false;
													index++;
												}
											}
										}
										this.progress.boardSaved = false; // 重置标记
									}
								} else {
									state = 1;
									return;
								}
								return;
							default:
								return;
						}
					}
				}
				int touchX = event.getPosX();
				int touchY = event.getPosY();
				// In state 1, a new group may start only when the previous clear and any shift are
				// finished.
				if (state == 1) {
					// 无待处理的点击时检测点击
					if (pressedCell == null && !columnsShifted && !rowsShifted && matchedCells.size() == 0) {
						int col = (touchX - Tile.boardLeft) / Tile.cellSize;
						int row = (touchY - Tile.boardTop) / Tile.cellSize;
						if (isCellAt(row, col) && isSameColorAt(row, col, grid[row][col].kind)) {
							pressedCell = grid[row][col];
						} else {
							pressedCell = null;
						}
					}
				} else if (state == 4) { // 锤子已选状态
					toolToggle = -1;
					if (progress.funcCost > progress.ingot) { // 不足购物
						showBuyPrompt();
					} else {
						// The strike animation is prepared on every tap here, confirmed or not.
						effectSprite = ActorManager.getInstance().getAnimation("9"); // 锤子特效动画
						int col = (touchX - Tile.boardLeft) / Tile.cellSize;
						int row = (touchY - Tile.boardTop) / Tile.cellSize;
						if (isCellAt(row, col)) {
							if (selectedCell == null) {
								state = 1;
							} else if (grid[row][col] == selectedCell) {// 重复点击返回状态1
								state = 1;
								matchedCells.add(grid[row][col]);

								// Only the target's column is marked, with its row as that
								// column's floor.
								columnFloor[selectedCell.col] = selectedCell.row;

								// The hammer scores 7 and charges funcCost, raising the next price
								// by one, as the bomb does.
								progress.score += 7;
								progress.ingot -= progress.funcCost;
								progress.funcCost++;
								return;
							} else {
								selectedCell = grid[row][col];
							}
						}
					}
				} else if (state == 5) {
					tapCell(touchX, touchY); // 炸弹点击
				}
			}
		}
	}

	/**
	 * Prepares a level. It restores the saved board once if progress.boardSaved is set; otherwise
	 * it deals a new board from the section table and shows the title. checkNoMoves then runs, so
	 * a board with no adjacent pair moves straight to state 2.
	 */
	public final void startLevel() {
		UIGameActivity.backKeyMode = -1;
		SystemForm.isStart = false;
		centerX = ScreenSize.designWidth / 2;
		centerY = ScreenSize.designHeight / 2;
		particles = new ArrayList();
		labels = new ArrayList();
		// boardSaved chooses between restoring progress.grid and dealing a new board; clearing it
		// makes the restore happen once.
		if (progress.boardSaved) {
			if (progress.grid == null) {
				progress.grid = progress.parseGrid(progress.savedBoard);
			}
			// 按存档恢复网格
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[i].length; j++) {
					Square square = progress.grid[i][j];
					if (square != null) {
						grid[i][j] = new Tile(square.row, square.col, square.kind);
						grid[i][j].animating = false;
					}
				}
			}
			progress.boardSaved = false;
			state = 0;
		} else {
			// 创建并初始化数据库访问对象
			SectionDao section = new SectionDao(UIGameActivity.instance);
			Section currentSection = section.getSection(progress.section + 1);
			String element = "";
			if (currentSection != null) {
				element = currentSection.getInfo();
			}
			int index = -1;
			// Section info is a comma-separated list of kinds in row-major order, stored one
			// higher than Tile kinds; a level past the table gets random kinds 0 to 4.
			for (int i = 0; i < grid.length; i++) {
				for (int j = 0; j < grid[i].length; j++) {
					// 检查数据库中是否有该关卡
					if (section.getAllSections().size() >= progress.section + 1) {
						index++;
						grid[i][j] = new Tile(i, j, Integer.valueOf(element.split(",")[index]).intValue() - 1);
					} else {
						grid[i][j] = new Tile(i, j, GameUtils.random.nextInt(5)); // 随机生成星星
					}
				}
			}
			section.close();
			String levelMessage = "第" + (progress.section + 1) + "关" + "\n" + "目标 " + getTargetScore();
			titleText = new NumberLabel(levelMessage, ScreenSize.designWidth - 200, ScreenSize.designHeight / 2 - 32, ScreenSize.designWidth / 2 - TextMetrics.ofSize(32).measureText(levelMessage) / 2 - 30,
					ScreenSize.designHeight / 2 - 42, 42);
			titleText.prepare(true);
			titleText.holdFrames = 20;
			labels.add(titleText);
			state = -1; // 等待标题动画
		}
		checkNoMoves();
		bonusIndex = 0;
		// retryLevel restores score to this value before calling startLevel, so points from a
		// failed attempt are dropped and the value stays the same across retries.
		startScore = progress.score;
	}

	/**
	 * Restarts the level for riseCost ingots, with the score put back to its value at level start.
	 * When ingots are short, it turns off rechargeAllowed and offers a top-up.
	 */
	public final void retryLevel() {
		if (progress.ingot >= progress.riseCost) { // 判断幸运星是否充足
			MenuManager.instance.clearBox();
			progress.ingot -= progress.riseCost;
			// Each retry costs riseCost and raises the next by 1.
			progress.riseCost++;
			progress.score = startScore;
			startLevel();
		} else {
			rechargeAllowed = false;
			System.out.println("StarManager.riseMoneyDialog()");
			GameController.instance.showPrompt("您需要补充更多的幸运星才能重新开始，是否补充？", new ExitDialogListener(this));
		}
	}
}
