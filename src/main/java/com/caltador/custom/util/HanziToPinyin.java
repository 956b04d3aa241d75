/*
 * Converts a string to uppercase toneless pinyin one character at a time, using a single shared
 * Pinyin4j format set up once in the static block.
 */
package com.caltador.custom.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（Pinyin4j），得到通讯录排序、A-Z 索引与搜索用的 sortkey
 */
public class HanziToPinyin {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, ü is written as V, so 吕 gives "LV".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 大写无声调拼音：汉字取第一个读音，英文字母转大写保留，数字、标点等其他字符去掉，
	 * 例如 "张三 Li-4" 为 "ZHANGSANLI"；什么都不剩（或 null）时为 ""
	 */
	public static String getPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str == null) {
			return "";
		}
		for (char c : str.toCharArray()) {
			// ASCII letters bypass Pinyin4j; every other character goes through it and is dropped
			// when it returns null or an empty array.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(Character.toUpperCase(c));
				continue;
			}
			try {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				if (pinyins != null && pinyins.length > 0) {
					// Characters with several readings take only the first one Pinyin4j lists.
					sb.append(pinyins[0]);
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// Only raised for an invalid format combination; rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}
}
