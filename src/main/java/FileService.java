import java.io.File;
import java.util.ArrayList;

public class FileService {

	// files directly in 'path' whose names match 'wildcard' ('*' is any run of characters), null if none
	public static ArrayList<File> getFiles(String path, String wildcard) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		// Every part but '*' is quoted, so "*.h" becomes \Q\E.*\Q.h\E, the dot stays literal and
		// "a.hpp" doesn't match.
		String regex = "\\Q" + wildcard.replace("*", "\\E.*\\Q") + "\\E";
		ArrayList<File> fileList = new ArrayList<File>();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().matches(regex)) {
				fileList.add(files[i]);
			}
		}
		if (fileList.size() == 0) {
			return null;
		}
		return fileList;
	}
}
