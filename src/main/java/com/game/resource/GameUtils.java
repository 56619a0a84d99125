package com.game.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Xml;

import com.star.act.UIGameActivity;
import com.star.db.SectionDao;
import com.star.sprite.Section;
import com.star.board.state.UserState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 *	Class: Game Utilities.
 *  ----------------------
 *
 *	Game utilities for the font, assets, the section table,
 *	the player data and random helpers.
 */

public final class GameUtils {

	private static Typeface typeface;
	public static Random random = new Random();

	/**
	 * Loaded once and shared; UIGameActivity.instance must be set first.
	 */
	public static Typeface getTypeface() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(UIGameActivity.instance
					.getAssets(), "menu/font/tf.ttf");
		}
		return typeface;
	}

	/*
	 * static method for get a asset file
	 */
	public static InputStream openAsset(Context context, String path) {
		// Drops the first character, or two when the path contains "@"; "/sound/bg.mp3" opens
		// "sound/bg.mp3". Returns null when opening fails.
		InputStream is = null;
		String pathName = null;
		if (path.contains("@")) {
			pathName = path.substring(2);
		} else {
			pathName = path.substring(1);
		}

		try {
			is = context.getResources().getAssets().open(pathName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/*
	 * Load the star table from XML into the section database
	 */
	public static void loadStarTable(Context context) {

		SectionDao section = new SectionDao(context);
		XmlPullParser xmlPullParser = Xml.newPullParser();
		String[] xmls = new String[] { "star.xml" };
		int i = 0;
		try {
			while (i < xmls.length) {
				InputStream table = UIGameActivity.instance.getInputStream("/xml/" + xmls[i]);
				xmlPullParser.setInput(table, "UTF-8");
				int eventType = xmlPullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					// Only the first file's "table" tags are stored, with attributes read by
					// position: id, info, score.
					case XmlPullParser.START_TAG:
						if ("table".equals(xmlPullParser.getName())) {
							if (i == 0) {
								int sectionId = Integer
										.valueOf(xmlPullParser.getAttributeValue(0));
								String sectionInfo = xmlPullParser.getAttributeValue(1);
								int sectionScore = Integer.valueOf(xmlPullParser.getAttributeValue(2));
								
								section.insertSection(new Section(sectionId,sectionInfo,sectionScore));
							}
						} 
						break;
					}
					eventType = xmlPullParser.next();
				}
				table.close();
				i++;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Save player data to the shared preferences
	 */
	public static void savePlayerData(UserState player) {
		// Keys must match loadPlayerData; commit writes before returning.
		SharedPreferences.Editor editor = UIGameActivity.share.edit();
		editor.putInt("section", player.getSection());
		editor.putInt("soccer", player.getScore());
		editor.putInt("maxSoccer", player.getMaxScore());
		editor.putInt("ingot", player.getIngot());
		editor.putInt("funcCost", player.getFuncCost());
		editor.putInt("riseCost",player.getRiseCost());
		editor.putBoolean("isNodeReback",player.isBoardSaved());
		editor.putString("node",player.getSavedBoardTrimmed());
		editor.commit();
	}
	
	/**
	 * An empty array gives false.
	 */
	public static boolean containsInt(int value, int[] indexes) {
		boolean flag = false;
		for(int i = 0; i < indexes.length; i++) {
			if(value == indexes[i]) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Values are drawn from 0 to ranges-1. When dimension exceeds ranges, it returns 0 to ranges-1
	 * in order, only ranges entries long.
	 */
	public static int[] randomIndices(int ranges, int dimension){
		int[] result = new int[dimension];
		if(dimension > ranges){
			result = new int[ranges];
			for(int i = 0; i < ranges; i++){
				result[i] = i;
			}
			return result;
		}
		for(int i = 0; i < result.length; i++){
			result[i] = random.nextInt(ranges);
			
			// on a duplicate, step back so the slot is drawn again
			if(i > 0){
				for(int j = (i - 1) ; j >= 0; j--){
					if(result[i] == result[j]){
						i--;
					}
				}
			}
		}
		return result;
	}
	
	/*
	 * Load player data from the shared preferences
	 */
	public static UserState loadPlayerData() {
		// First-run defaults: 20 ingots, costs 2 and 3, everything else 0, false or empty.
		UserState player = new UserState();
		player.setSection(UIGameActivity.share.getInt("section", 0));
		player.setScore(UIGameActivity.share.getInt("soccer", 0));
		player.setMaxScore(UIGameActivity.share.getInt("maxSoccer", 0));
		player.setIngot(UIGameActivity.share.getInt("ingot", 20));
		player.setFuncCost(UIGameActivity.share.getInt("funcCost", 2));
		player.setRiseCost(UIGameActivity.share.getInt("riseCost", 3));
		player.setBoardSaved(UIGameActivity.share.getBoolean("isNodeReback", false));
		// savePlayerData stores the saved board without its trailing comma; it is put back so that
		// savedBoard reads as encodeBoard writes it and the next save trims only that comma.
		String savedBoard = UIGameActivity.share.getString("node", "");
		player.setSavedBoard(savedBoard.length() != 0 ? savedBoard + "," : savedBoard);
		System.out.println("user~~~"+player.toString());
		return player;
	}

}
