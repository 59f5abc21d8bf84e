/*
 * File filter that accepts a name only when its text from the second-to-last dot onward is exactly
 * .xpiano.txt, compared case-sensitively.
 */
package com.pelveza.piano;

import java.io.File;
import java.io.FilenameFilter;

final class ProjectFileFilter implements FilenameFilter {

	private Main activity;

	ProjectFileFilter(Main activity) {
		this.activity = activity;
	}

	@Override
	public final boolean accept(File dir, String name) {
		int loc1 = name.lastIndexOf('.');
		// For song.xpiano.txt this finds the dot before xpiano; a name with fewer than two dots
		// yields -1 here and is rejected.
		int loc2 = name.lastIndexOf('.', loc1 - 1);
		if (loc2 == -1)
			return false;

		String fileType = name.substring(loc2);

		if (fileType.equals(".xpiano.txt"))
			return true;

		return false;
	}

}
