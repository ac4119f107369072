/*
 * Loads the game's text into static fields: load reads the lines and hands them out in file order,
 * in blocks through next and as single lines, then drops the array. The blocks take 60 lines
 * (7+3+4+3+3+4, then 20 help lines, then 6+6+4) and the single lines take 15 more, 75 in all, so
 * the order of these statements must match the order of the file.
 */
package unnamed;

/*
 * The game's text, read from /text.txt (ISO-8859-1, lines end in CR LF).
 */
public class SoundEffects {

	private static final int HELP_PAGE_LINES = 5;

	public static String[] menuItems;
	public static String[] optionLabels;
	public static String[] keyboardRows;
	public static String[] keyboardButtons;
	public static String[] classNames;
	public static String[] helpTitles;
	public static String[][] helpPages;
	public static String[] introLines;
	public static String[] storyLines;
	public static String[] aboutLines;
	public static String creditsLine1, creditsLine2, creditsLine3, creditsLine4;
	public static String classSelectTitle, newGameTitle, loadGameTitle;
	public static String loadingText, pressKeyText, skipHint, emptySlotText;
	public static String newGamePromptTop, newGamePromptBottom;
	public static String overwritePromptTop, overwritePromptBottom;

	public static String optionSeparator = ": ";
	public static String labelSeparator = " ";
	public static char namePlaceholder = '_';

	private static String[] lines;
	private static int lineIndex;

	public static void load() {
		lines = GameCanvas.readLines("/text.txt", 75);
		lineIndex = 0;
		menuItems = next(7);
		optionLabels = next(3);
		keyboardRows = next(4);
		keyboardButtons = next(3);
		classNames = next(3);
		helpTitles = next(4);
		// One page per help title, so 4 pages of 5 lines each.
		helpPages = new String[helpTitles.length][];
		for (int i = 0; i < helpPages.length; i++) {
			helpPages[i] = next(HELP_PAGE_LINES);
		}
		introLines = next(6);
		storyLines = next(6);
		aboutLines = next(4);
		creditsLine1 = lines[lineIndex++];
		creditsLine2 = lines[lineIndex++];
		creditsLine3 = lines[lineIndex++];
		creditsLine4 = lines[lineIndex++];
		classSelectTitle = lines[lineIndex++];
		newGameTitle = lines[lineIndex++];
		loadGameTitle = lines[lineIndex++];
		loadingText = lines[lineIndex++];
		pressKeyText = lines[lineIndex++];
		skipHint = lines[lineIndex++];
		emptySlotText = lines[lineIndex++];
		newGamePromptTop = lines[lineIndex++];
		newGamePromptBottom = lines[lineIndex++];
		overwritePromptTop = lines[lineIndex++];
		overwritePromptBottom = lines[lineIndex++];
		lines = null;
	}

	/**
	 * Copies the next count lines and moves lineIndex past them. System.arraycopy throws if fewer
	 * lines remain, so this works only inside load, while lines is set.
	 */
	private static String[] next(int count) {
		String[] dst = new String[count];
		System.arraycopy(lines, lineIndex, dst, 0, count);
		lineIndex += count;
		return dst;
	}
}
