package com.torvevan.modfuts.crop;

import java.io.File;

public class FileUtils {
	protected static boolean deleteDirectory(String folderName) {
		try {
			File f = new File(folderName);

			if (!f.exists()) {
				return false;
			}

			// Deletes only direct children, so a non-empty subfolder makes the folder delete fail,
			// and false is returned.
			File[] fileList = f.listFiles();

			for (File item : fileList) {
				item.delete();
			}
			return f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
