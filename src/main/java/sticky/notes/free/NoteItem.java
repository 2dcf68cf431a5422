/*
 * Holds one note's fields. A value of -1 in lastModified or createdTime tells addNote to stamp the
 * current time.
 */
package sticky.notes.free;

public class NoteItem {
	public NoteItem() {}
	public Integer id=-1;
	public String content;
	public Integer customIcon;
	public Long lastModified=-1L;
	public Long createdTime=-1L;
	public long reminderTime=-1;
	public Integer reminderEnabled=0;
	public Integer colorId=0;
	public Integer spare=0;	

}
