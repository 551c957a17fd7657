package org.kxml.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for kXML 1's parser, which no registry serves. It hands the tokenizing on to the
 * platform's XML pull parser and gives its start tags, end tags and text as ParseEvents. A parser
 * error and a read past the end of the document throw IOException.
 */
public class XmlParser
{
	private XmlPullParser xpp;
	private ParseEvent peNext;
	
	public XmlParser(Reader reader) throws IOException
	{
		try
		{
			xpp = Xml.newPullParser();
			xpp.setInput(reader);
		}
		catch(XmlPullParserException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	private ParseEvent peek() throws IOException
	{
		if(peNext == null)
		{
			try
			{
				int iType = xpp.next();
				if(iType == XmlPullParser.END_DOCUMENT)
					throw new IOException("read past the end of the document");
				peNext = new ParseEvent(iType, xpp.getName(), iType == XmlPullParser.TEXT ? xpp.getText() : null);
			}
			catch(XmlPullParserException e)
			{
				throw new IOException(e.toString());
			}
		}
		return peNext;
	}
	
	/**
	 * Passes over the whitespace before the next element.
	 */
	public void skip() throws IOException
	{
		while(peek().getType() == XmlPullParser.TEXT && peek().getText().trim().length() == 0)
			read();
	}
	
	public ParseEvent read() throws IOException
	{
		ParseEvent pe = peek();
		peNext = null;
		return pe;
	}
	
	/**
	 * Reads the next event, which must be of that type and name.
	 */
	public ParseEvent read(int iType, String strNamespace, String strName) throws IOException
	{
		ParseEvent pe = read();
		if(pe.getType() != iType || (strName != null && !strName.equals(pe.getName())))
			throw new IOException("expected " + strName + ", found " + pe.getName());
		return pe;
	}
}
