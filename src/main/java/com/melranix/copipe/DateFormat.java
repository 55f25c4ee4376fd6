/*
 * Expands date patterns such as yyyy/MM/dd into text for the current time. setFormat stores the
 * pattern and language and must come before replace. replace reads the clock once and calls
 * stackAll per token, which queues the replacement text and overwrites each match in the working
 * buffer with placeholders of the same length. returnStack then writes the queued texts in, newest
 * first, at positions shifted for earlier length changes. The JP and EN lists hold fixed patterns,
 * and getDispFormats renders each of them.
 */
package com.melranix.copipe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class DateFormat{
	
	String format;
	StringBuilder changed;
	ReplaceQueue queue;

	//スタティック
	public static int LANG_EN = 1;
	public static int LANG_JP = 2;
	public static String[] WEEK_EN_FULL = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	public static String[] WEEK_EN_SHORT = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
	public static String[] WEEK_JP_FULL = {"日曜日","月曜日","火曜日","水曜日","木曜日","金曜日","土曜日"};
	public static String[] WEEK_JP_SHORT = {"日","月","火","水","木","金","土"};
	public static String[] MONTH_EN_FULL = {"January","February","March","April","May","June","July","August","September","October","November","December"};
	public static String[] MONTH_EN_SHORT = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	
	/**
	 * LANG_JP adds the weekday-name, era and era-year tokens; LANG_EN and LANG_JP pick different
	 * ampm words, and any other value leaves ampm unreplaced.
	 */
	int lang;

	//フォーマット設定
	public void setFormat(String str, int lang){
		this.format = str;
		this.lang = lang;
		// A fresh buffer on each call, so one instance can render several patterns in turn, as
		// getDispFormats does.
		changed = new StringBuilder(format);
	}

	/**
	 * 日本語向け日付フォーマットの取得
	 * @return
	 */
	public static String[] DefineFormatsJP(){
		String[] formats = {
			"yy/M/d",
			"yyyy/MM/dd",
			"yyyy年MM月dd日（AAA）",
			"yyyy年M月d日",
			"GGGE年M月d日",
			"GGGE年M月d日（AA）",
			"yyyy/M/d HH:mm",
			"HH時mm分",
			"ampm K時m分"
		};
		return formats;
	}
	
	/**
	 * 英語向け日付フォーマットの取得
	 * @return
	 */
	public static String[] DefineFormatsEN(){
		String[] formats = {
			"M/d/yy",
			"NNN,MMMM dd, yyyy",
			"MMM d, yyyy",
			"d, MMM, yyyy",
			"NN, MMM d, yyyy",
			"M/d/yyyy KK:mm ampm",
			"HH:mm",
			"M/d/yyyy HH:mm:ss"
			
		};
		return formats;
	}
	
	/**
	 * 表示用のフォーマットの取得
	 * @return
	 */
	public static String[] getDispFormats(int lang){
		ArrayList<String> ret = new ArrayList<String>();
		String[] formats;
		if(lang == DateFormat.LANG_JP){
			formats = DateFormat.DefineFormatsJP();
		}else{
			formats = DateFormat.DefineFormatsEN();
		}
		DateFormat format = new DateFormat();
		for(int i=0;i<formats.length;i++){
			format.setFormat(formats[i], lang);
			ret.add(format.replace());
		}
		return ret.toArray(new String[0]);
	}
	
	/**
	 * フォーマット文字列から文字列を生成
	 * @return
	 */
	public String replace(){
		queue = new ReplaceQueue();
		Calendar now = Calendar.getInstance();
		String yyyy = String.valueOf(now.get(Calendar.YEAR));
		// Last two digits of the year, e.g. 2024 gives 24.
		String yy = yyyy.substring(2, 4);
		String MM = String.valueOf(now.get(Calendar.MONTH) + 1);
		if(MM.length() == 1){
			MM = "0" + MM;
		}
		String dd = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
		if(dd.length() == 1){
			dd = "0" + dd;
		}
		String HH = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
		String KK = HH;
		// 12-hour value from the 24-hour one: 13 gives 1, and both 0 and 12 give 0, later padded
		// to 00.
		if(Integer.parseInt(KK) >= 12){
			KK = String.valueOf(Integer.parseInt(KK) - 12);
		}
		if(HH.length() == 1){
			HH = "0" + HH;
		}
		if(KK.length() == 1){
			KK = "0" + KK;
		}
		String mm = String.valueOf(now.get(Calendar.MINUTE));
		if(mm.length() == 1){
			mm = "0" + mm;
		}
		String ss = String.valueOf(now.get(Calendar.SECOND));
		if(ss.length() == 1){
			ss = "0" + ss;
		}
		// DAY_OF_WEEK is 1 for Sunday, so this runs 0 for Sunday to 6 for Saturday, matching the
		// WEEK arrays.
		int week = now.get(Calendar.DAY_OF_WEEK) - 1;
		// Order matters: each longer token is replaced before the shorter ones it contains (yyyy
		// before yy, MMMM before MMM, MM and M, ampm before mm and m), because a replaced token's
		// characters become placeholders that no later token can match.
		stackAll("yyyy", yyyy);
		stackAll("yy", yy);
		stackAll("MMMM", MONTH_EN_FULL[Integer.parseInt(MM) - 1]);
		stackAll("MMM", MONTH_EN_SHORT[Integer.parseInt(MM) - 1]);
		stackAll("NNN", WEEK_EN_FULL[week]);
		stackAll("NN", WEEK_EN_SHORT[week]);
		if(lang == LANG_JP){
			if(Integer.parseInt(HH) >= 12){
				stackAll("ampm", "午後");
			}else{
				stackAll("ampm", "午前");
			}
		}else if(lang == LANG_EN){
			if(Integer.parseInt(HH) >= 12){
				stackAll("ampm", "PM");
			}else{
				stackAll("ampm", "AM");
			}
		}
		stackAll("MM", MM);
		stackAll("dd", dd);
		stackAll("M", String.valueOf(now.get(Calendar.MONTH) + 1));
		stackAll("d", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
		stackAll("HH", HH);
		stackAll("H", String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
		stackAll("KK", KK);
		// Parsing drops the padding, so K gives 1 rather than 01.
		stackAll("K", String.valueOf(Integer.parseInt(KK)));
		stackAll("mm", mm);
		stackAll("m", String.valueOf(now.get(Calendar.MINUTE)));
		stackAll("ss", ss);
		stackAll("s", String.valueOf(now.get(Calendar.SECOND)));
		if(lang == LANG_JP){
			stackAll("AAA", WEEK_JP_FULL[week]);
			stackAll("AA", WEEK_JP_SHORT[week]);
			// Heisei up to 2019/4/30, Reiwa from 2019/5/1.
			boolean reiwa = Integer.parseInt(yyyy) * 100 + now.get(Calendar.MONTH) + 1 >= 201905;
			stackAll("GGG", reiwa ? "令和" : "平成");
			stackAll("GG", reiwa ? "令" : "平");
			stackAll("G", reiwa ? "R" : "H");
			// Year minus 2018 in Reiwa (2024 gives 6), minus 1988 in Heisei (2010 gives 22).
			String jyear = String.valueOf(Integer.parseInt(yyyy) - (reiwa ? 2018 : 1988));
			stackAll("EE", jyear);
			stackAll("E", jyear);
		}
		// Replacement texts enter the buffer only here, so letters inside them, such as the d in
		// Monday, are never matched as tokens.
		returnStack();
		return changed.toString();

	}

	
	/**
	 * スタックを置換
	 */
	private void returnStack(){
		Iterator<ReplaceMap> ite = queue.iterator();
		while(ite.hasNext()){
			ReplaceMap map = ite.next();
			// Removes the placeholder run: position plus text length minus offset equals position
			// plus the token's own length, e.g. 4 for yyyy whatever the replacement text.
			changed.delete(map.position, map.position + map.str.length() - map.offset);
			changed.insert(map.position, map.str);
		}
	}
	
	/**
	 * 指定したキーワードすべて置換しスタックする
	 * @param str
	 * @param set
	 */
	private void stackAll(String str, String set){
		int searchStartIndex = 0;
		//すべての該当項目単位で置換
		while(true){
			
			//置換位置
			int start = changed.indexOf(str, searchStartIndex);
			// Searching again from start finds the next occurrence, since the placeholders now at
			// start can't match.
			if(start == -1){
				//見つからなければ抜ける
				break;
			}
			
			//差し引いたオフセット量
			int subOffset = set.length() - str.length();
			
			//キューのオフセットを先に再計算
			queue.addOffset(start, subOffset);
			// Queued entries to the right of this token are applied after it, so addOffset first
			// shifts them by this token's length change; e.g. in "d, MMM" MMM is queued at 3
			// before d at 0, and if d becomes "15", MMM's position moves to 4.
			queue.addReplaceMap(start, set, subOffset);

			//文字を削除
			changed.delete(start, start + str.length());
			// Keeps the buffer length unchanged, so every queued position stays valid until
			// returnStack.
			for(int x=0;x<str.length();x++){
				changed.insert(start + x, '\uFFFD');
			}
			searchStartIndex = start;
		}
	}
	
	/**
	 * Pending replacements, newest at index 0, which is the order returnStack applies them.
	 */
	class ReplaceQueue extends ArrayList<ReplaceMap>{
		private static final long serialVersionUID = 1L;
		public void addReplaceMap(int position, String str, int offset){
			this.add(0, new ReplaceMap(position, str, offset));
		}
		public void addOffset(int position, int subOffset){
			Iterator<ReplaceMap> ite = this.iterator();
			while(ite.hasNext()){
				ReplaceMap r = ite.next();
				// Compares with basePosition, where the entry was found, because position may
				// already have been shifted.
				if(position < r.basePosition){
					r.position = r.position + subOffset;
				}
			}
		}
	}
	
	/**
	 * position starts at basePosition and moves with length changes applied before it; offset is
	 * the replacement's length minus the token's length.
	 */
	class ReplaceMap {
		int basePosition;
		int position;
		String str;
		int offset;
		public ReplaceMap(int position, String str, int offset){
			this.basePosition = position;
			this.position = position;
			this.str = str;
			this.offset = offset;
		}
		public void addOffset(int s){
			this.offset += s;
		}
	}

}
