/*
 * Holds one notice's id, date, title and page url as strings, all defaulting to empty.
 */
package app.adapter;

public class NoticeItem {
	public String noticeId = "";
	public String date = "";
	public String title = "";
	public String url = "";
	public NoticeItem(String noticeId, String date, String title, String url)
	{
		this.noticeId = noticeId;
		this.date = date;
		this.title = title;
		this.url = url;
	}
}
