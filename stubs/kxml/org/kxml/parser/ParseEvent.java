package org.kxml.parser;

/**
 * Stand-in for kXML 1's parse event, which no registry serves: one event of XmlParser, with only
 * the members the SDK calls. A tag event has a name and no text; a text event has text and no
 * name.
 */
public class ParseEvent
{
	public static final int ELEMENT = org.xmlpull.v1.XmlPullParser.START_TAG;
	public static final int END_ELEMENT = org.xmlpull.v1.XmlPullParser.END_TAG;
	
	private int iType;
	private String strName;
	private String strText;
	
	ParseEvent(int iType, String strName, String strText)
	{
		this.iType = iType;
		this.strName = strName;
		this.strText = strText;
	}
	
	public int getType()
	{
		return iType;
	}
	
	public String getName()
	{
		return strName;
	}
	
	public String getText()
	{
		return strText;
	}
}
