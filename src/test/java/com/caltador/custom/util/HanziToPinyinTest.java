/*
 * Checks that getPinYin turns a name into an upper-case key: Chinese becomes pinyin, Latin letters
 * are kept, everything else is dropped, and null gives an empty string.
 */
package com.caltador.custom.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HanziToPinyinTest {

	/** The sort key of the A-Z bar and the search: upper-case letters only. */
	@Test
	public void sortKeyKeepsPinyinAndLettersAndDropsTheRest() {
		assertEquals("ZHANGSAN", HanziToPinyin.getPinYin("张三"));
		assertEquals("WANGXIAOMINGLILV", HanziToPinyin.getPinYin("王小明(Li 2-吕)"));
		assertEquals("ABC", HanziToPinyin.getPinYin("a1b-2c!"));
		assertEquals("", HanziToPinyin.getPinYin("123 ,.!"));
		assertEquals("", HanziToPinyin.getPinYin(null));
	}
}
