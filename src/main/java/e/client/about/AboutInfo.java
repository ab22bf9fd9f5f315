/*
 * Plain holder for one about-list row: an ID and two text lines.
 */
package e.client.about;

public class AboutInfo {
	
	public int ID;
	
	public String Text1;
	
	public String Text2;

}
