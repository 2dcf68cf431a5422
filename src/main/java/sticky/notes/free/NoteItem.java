package sticky.notes.free;

/**
 * A value of -1 in lastModified or createdTime means unset. addNote stores the current time in its
 * place.
 */
public class NoteItem {
	public NoteItem() {}
	public Integer id=-1;
	public String content;
	public Integer customIcon;
	public Long lastModified=(long)-1;
	public Long createdTime=(long)-1;
	public long reminderTime=-1;
	public Integer reminderEnabled=0;
	public Integer colorId=0;
	public Integer spare=0;	

}
