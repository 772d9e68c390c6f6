/*
 * Tests the dashboard file cleanup helpers, the top-N sorting of counts and the wrap of minute
 * slots, using a temporary folder that JUnit deletes after each test.
 */
package com.lanverix.dashboard.util;

import static org.junit.Assert.*;

import com.lanverix.constant.dashboard.DashboardConstant;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DashboardUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void removeExpiredFileKeepsNewerFilesAndDropsEmptyFolders() throws Exception {
		File old = new File(folder.newFolder("logs"), "1000.txt");
		File newer = new File(folder.getRoot(), "logs/3000.txt");
		File empty = folder.newFolder("empty");
		File notes = folder.newFile("notes.txt");
		assertTrue(old.createNewFile() && newer.createNewFile());
		// The constructor does the removal itself, since the test checks right after it with no
		// thread started; 1000.txt is older than the 2000 limit and 3000.txt is not.
		new RemoveExpiredFile(folder.getRoot(), 2000);
		assertFalse(old.exists());
		assertTrue(newer.exists() && notes.exists());
		assertFalse(empty.exists());
	}

	@Test
	public void removeAllFilesKeepsFolders() throws Exception {
		File sub = folder.newFolder("a", "b");
		File top = folder.newFile("top.txt");
		File deep = new File(sub, "deep.txt");
		assertTrue(deep.createNewFile());
		RemoveAllFiles remover = new RemoveAllFiles(folder.getRoot());
		remover.start();
		// RemoveAllFiles is a thread, so join waits for it to finish before the checks.
		remover.join();
		assertFalse(top.exists() || deep.exists());
		assertTrue(sub.isDirectory());
	}

	@Test
	public void sortedTopContainerHighestFirstAtMostN() {
		Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
		counts.put("a", 1);
		counts.put("b", 5);
		counts.put("c", 3);
		// Values 5, 3 and 1 with a limit of 2 give b then c, and a is cut.
		Vector<Map.Entry> top = DashboardUtil.getSortedTopContainer(counts, 2);
		assertEquals(2, top.size());
		assertEquals("b", top.get(0).getKey());
		assertEquals("c", top.get(1).getKey());
	}

	@Test
	public void nextMinuteWrapsAtTheContainerSize() {
		MinuteCounter counter = MinuteCounter.getInstance();
		int last = DashboardConstant.getInstance().CONTAINER_SIZE - 1;
		// The slot after the last one, CONTAINER_SIZE minus 1, is 01, and slots are two-digit
		// text.
		assertEquals("01", counter.nextMinute(counter.formatMinute(last)));
		assertEquals("02", counter.nextMinute("01"));
	}
}
