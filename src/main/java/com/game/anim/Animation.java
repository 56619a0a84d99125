/*
 * Plays one loaded animation. It reads the frame entries of a .bin file under /ani into AnimFrame
 * objects, steps through the current frame's step list once per update, and draws the selected
 * cell at (x, y) with the flip flags. ActorManager keeps one parsed instance per name and hands
 * out copies that share the frames array but keep their own playback state.
 */
package com.game.anim;

import app.draw.CanvasPainter;

import com.game.resource.GameUtils;
import com.star.act.UIGameActivity;

import java.io.DataInputStream;
import java.io.IOException;

public final class Animation {

	public int x; // 绘制坐标x
	public int y; // 绘制坐标y
	public short sequenceId;

	public AnimFrame[] frames; // 帧数组

	public int animIndex; // 当前播放序列索引
	public int cursor;

	public int partIndex; // 当前部件索引
	public int elapsed; // 已播放时长（tick）
	public int partCount; // 总部件数

	public int cellIndex; // 当前部件对应的图块组索引

	public boolean ended; // 播放结束标志
	public boolean atLastFrame; // 是否在最后一帧/部件

	public int extraA;
	public int extraB;
	public int extraC;
	public boolean flipX; // 水平翻转
	public boolean flipY; // 垂直翻转
	public boolean loaded;

	public boolean looping = true; // 循环播放标志
	public boolean visible = true;
	public boolean active = true;
	public boolean loopFinished;
	public boolean paused = false;
	public int[] eventIds = new int[0];

	public int[] pointBuffer = new int[4];

	public int[] eventParams = new int[0];

	public boolean hasPending = false;
	public int offset = 0;

	public boolean autoStart = true;
	public boolean autoRestart = true;
	public boolean mirrored = false;
	public int hitWidth = 10;
	public int hitHeight = 10;
	public String resourcePath; // 资源名
	public int resourceIndex; // 资源索引
	public static int loadCount = 0;
	public static int drawLimit = 0;

	public Animation() {
	}

	public Animation(final String name, final int resourceIndex) {
		// Load errors are printed and swallowed, so frames can be left null or partly filled.
		try {
			this.resourcePath = name;
			this.resourceIndex = resourceIndex;
			this.load(name);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.loaded = false;
	}

	private void load(final String name) throws IOException {
		final StringBuffer stringBuffer = new StringBuffer();
		// A leading slash gives /ani plus the name, otherwise /ani/ plus the name, followed by
		// .bin.
		if (!name.startsWith("/")) {
			stringBuffer.append("/ani/");
		} else {
			stringBuffer.append("/ani");
		}
		stringBuffer.append(name).append(".bin");
		DataInputStream dataInputStream = new DataInputStream(
				UIGameActivity.instance.getInputStream(stringBuffer.toString()));
		this.frameCount = dataInputStream.readInt();
		final int[] indices = new int[this.frameCount];
		// indices holds every entry from 0 to frameCount - 1, and the loop stops after the entry
		// equal to its last value; each entry is preceded by 4 skipped bytes.
		for (int i = 0; i < this.frameCount; ++i) {
			indices[i] = i;
		}
		this.frames = new AnimFrame[this.frameCount];
		for (int j = 0; j < this.frameCount; ++j) {
			dataInputStream.skip(4L);
			if (GameUtils.containsInt(j, indices)) {
				try {
					this.frames[j] = new AnimFrame(dataInputStream);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// read past the entry without keeping it
				try {
					new AnimFrame(dataInputStream, (byte) 0);
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
				this.frames[j] = null;
			}
			if (j >= indices[indices.length - 1]) {
				break;
			}
		}
		dataInputStream.close();
	}

	int frameCount;

	public final void update() {
		this.atLastFrame = false;
		// Only sequence 0 of the current frame's duration table is played.
		this.partCount = this.frames[this.animIndex].durations[0].length;
		++this.elapsed;
		// upper bits hold the tick count, the lower 10 bits the cell index
		if (this.frames[this.animIndex] == null
				|| this.animIndex >= this.frames.length
				|| this.partIndex >= this.frames[this.animIndex].durations[0].length
				|| this.elapsed < (0xFFFF & this.frames[this.animIndex].durations[0][this.partIndex]) >> 10) {
			return;
		}
		// An advance happens when elapsed reaches the tick count of the current step; elapsed then
		// restarts at 0, so a step of 0x0C05 is left on the third update after it was entered.
		++this.partIndex;
		if (this.partIndex == this.frames[this.animIndex].durations[0].length - 1) {
			this.atLastFrame = true;
		}
		// Past the last step, ended is set; looping wraps to step 0, otherwise partIndex steps
		// back and the last cell keeps being selected.
		if (this.partIndex >= this.frames[this.animIndex].durations[0].length) {
			this.ended = true;
			if (this.looping) {
				this.partIndex = 0;
			} else {
				--this.partIndex;
			}
		}
		// cellIndex takes the lower 10 bits of the new step, 5 for 0x0C05.
		this.cellIndex = (this.frames[this.animIndex].durations[0][this.partIndex] & 0x3FF);
		this.elapsed = 0;
	}

	/**
	 * The cell drawn is cellIndex, which is 0 until the first advance.
	 */
	public final void draw(final CanvasPainter canvasPainter) {
		this.frames[this.animIndex].draw(canvasPainter, this.x, this.y,
				this.flipX, this.flipY, this.cellIndex, 1.0f);
	}

	public final void drawScaled(final CanvasPainter canvasPainter,
			final float scale) {
		// A scale other than 1 sends every part through AnimFrame's temporary-bitmap path.
		this.frames[this.animIndex].draw(canvasPainter, this.x, this.y,
				this.flipX, this.flipY, this.cellIndex, scale);
	}

	public final Animation copy() {
		// frames is shared with the source, animIndex restarts at 0 and the three int arrays are
		// duplicated; frameCount, partCount, offset and the auto and pending flags keep their
		// field defaults.
		final Animation animation = new Animation();
		animation.sequenceId = this.sequenceId;
		animation.frames = this.frames;
		animation.animIndex = 0;
		animation.cursor = this.cursor;
		animation.partIndex = this.partIndex;
		animation.cellIndex = this.cellIndex;
		animation.elapsed = this.elapsed;
		animation.looping = this.looping;
		animation.ended = this.ended;
		animation.atLastFrame = this.atLastFrame;
		animation.extraA = this.extraA;
		animation.extraB = this.extraB;
		animation.extraC = this.extraC;
		animation.flipX = this.flipX;
		animation.flipY = this.flipY;
		animation.visible = this.visible;
		animation.loaded = this.loaded;
		animation.active = this.active;
		animation.loopFinished = this.loopFinished;
		animation.paused = this.paused;
		animation.x = this.x;
		animation.y = this.y;
		animation.hitWidth = this.hitWidth;
		animation.hitHeight = this.hitHeight;
		animation.mirrored = this.mirrored;
		System.arraycopy(this.eventIds, 0,
				animation.eventIds = new int[this.eventIds.length], 0,
				this.eventIds.length);
		System.arraycopy(this.pointBuffer, 0,
				animation.pointBuffer = new int[this.pointBuffer.length], 0,
				this.pointBuffer.length);
		System.arraycopy(this.eventParams, 0,
				animation.eventParams = new int[this.eventParams.length], 0,
				this.eventParams.length);
		animation.resourcePath = this.resourcePath;
		animation.resourceIndex = this.resourceIndex;
		return animation;
	}

	public final int getWidth() {
		final AnimFrame animFrame = this.frames[this.animIndex];
		// The size is that of the part in the first entry of cell 0, not of the cell being drawn.
		return animFrame.parts[0xFFFF & animFrame.cells[0][0]].getWidth();
	}

	public final int getHeight() {
		final AnimFrame animFrame = this.frames[this.animIndex];
		return animFrame.parts[0xFFFF & animFrame.cells[0][0]].getHeight();
	}

	private static final int[] shiftTable = { 0, 1, 2, 3, 4, 5, 12 };
	private static final int[] stepTable = { 0, 1 };
}
