/*
 * Static helpers that share no state: one collects the files in a directory whose names end with a
 * given string, one builds a compact date-time string from Processing's clock, and one checks
 * whether two text files hold the same lines.
 */
package obvivo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Scanner;

import processing.core.PApplet;

public class Utils {

	/**
	 * Returns only regular files directly inside the directory, not those in subfolders. The
	 * ending is matched case-insensitively, so "PNG" also finds "a.png".
	 */
	public static ArrayList<File> listFiles(String directoryName, String ending){

		ArrayList<File> files = new ArrayList<File>();

		ending = ending.toLowerCase();

		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();
		// listFiles() returns null when the path is not a readable directory: no files then.
		if (fList == null)
			return files;
		for (int i =0; i <fList.length; i++) {
			File file = fList[i];
			if (file.isFile()) {
				String name = file.getName();
				name = name.toLowerCase();
				if(name.endsWith(ending)){
					files.add(file);
				}
			}
		}

		return files;

	}

	/**
	 * Joins the year with month, day, hour, minute and second, each zero-padded by nf to two
	 * digits, and puts a dash between the date part and the time part.
	 */
	public static String timestamp(PApplet p){
		return(""+PApplet.year()+PApplet.nf(PApplet.month(),2)+PApplet.nf(PApplet.day(),2)+"-"+PApplet.nf(PApplet.hour(),2)+PApplet.nf(PApplet.minute(),2)+PApplet.nf(PApplet.second(),2));
	}



	public static boolean isStringsSame(String fileName1, String fileName2){

		int numLinesSame = 0;
		int numLinesDifferent = 0;

		Scanner sc1 = null;
		Scanner sc2 = null;

		try {
			sc1 = new Scanner(new FileReader(fileName1));
			try {
				sc2 = new Scanner(new FileReader(fileName2));

				String line1;
				String line2;

				// Read all lines of both files
				while (sc1.hasNext() && sc2.hasNext()) {
					// The loop tests hasNext, which looks for a token, so lines that hold only
					// whitespace at the end of a file are never read or counted.
					line1 = sc1.nextLine();
					line2 = sc2.nextLine();

					if (line1.equals(line2)) {
						numLinesSame++;
					} else {
						numLinesDifferent++;
					}
				}
				System.out.println("stringComparator / numLinesSame: "+ numLinesSame);
				System.out.println("stringComparator / numLinesDifferent: "+ numLinesDifferent);

				// Any differing line returns false here. If all shared lines match, leftover lines
				// in either file make the next check fail.
				if(numLinesDifferent >0) {
					sc1.close();
					sc2.close();
					return false;
				}

				// check number of lines
				if (sc1.hasNext() || sc2.hasNext()) {
					System.out.println("stringComparator / strings have different number of lines!");
					sc1.close();
					sc2.close();
					return false;
				}

			} catch (FileNotFoundException e) {
				// sc2 was never created, so only sc1 is closed on this path.
				e.printStackTrace();
				sc1.close();
				return false;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		sc1.close();
		sc2.close();

		return true;

	}
	
	
	
}
