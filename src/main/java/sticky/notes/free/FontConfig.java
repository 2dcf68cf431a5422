/*
 * Holds the typeface file names and font sizes offered as preferences, indexed by position; the
 * entry at index 0 is null, so code reading fontFiles must handle a null name.
 */
package sticky.notes.free;

public class FontConfig {

	// Available typefaces to choose from when setting preferences
	public static final String[] fontFiles = { null, "Architects_Daughter.ttf", "Flux_Architect_Regular.ttf", "hand_drawn.ttf",
		"ShortStack_Regular.otf", "Pacifico.ttf", "Blokletters_Balpen.ttf", "Calluna-Regular.otf",
		"GoodDog.otf", "junkos_typewriter.ttf", "League_Gothic.otf",
		 "burnstown_dam.otf", "Capture_it.ttf",  "Sofia-Regular.otf",
		 "Ubuntu-Title.ttf", "SCRATCHM.ttf", "COLLEGE.ttf",  "SEASRN__.ttf" } ;
	
	// Available font sizes to choose from when setting preferences
	public static final int[] fontSizes = { 18, 22, 26, 32 } ;
}
