/*
 * Turns event messages into string maps. Every message-based entry point first calls
 * extractLastChange, which reads the LastChange argument's text, rewrites an unclosed
 * CurrentTrackMetaData element as self-closing and puts each element on its own line; a null
 * message or one without LastChange yields null. parseXmlPayload then reads that text as DOM two
 * levels below the root, while parsePlayListInfo and parseRenderingState scan it with regular
 * expressions for fixed tag names. The regexes rely on the line splitting, because their greedy
 * (.*) cannot cross a line break.
 */
package com.galsaza.service.parser;

import android.util.Log;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.teleal.cling.c.n.b_2;
import org.teleal.cling.c.r.a_2;
import org.teleal.cling.transport.spi.UnsupportedDataException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResponseParser
{
    public static Map<String, String> parseXmlPayload(b_2 actionMessage)
    {
        String xmlText = extractLastChange(actionMessage);
        if (xmlText == null) 
            return null;

        return parseXml(xmlText);
    }

    public static Map<String, String> parseXml(String xml)
    {
        try
        {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setNamespaceAware(true);
            try
            {
                // Rejecting DOCTYPE declarations stops DTD and entity processing in the event
                // text; where the platform parser lacks the feature, parsing continues without it.
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException ignored)
            {
                // not every platform parser supports this feature
            }

            Document doc = builderFactory.newDocumentBuilder().parse(
            		new InputSource(new StringReader(xml)));

            Element root = getRootElement(doc);

            return getChildValues(root);
        }
        catch (Exception e)
        {
            // Any parse or configuration failure becomes Cling's unchecked
            // UnsupportedDataException, so callers get an exception, never null or a partial map.
            throw new UnsupportedDataException("Can't transform message payload: " + e.getMessage(), e);
        }
    }

	public static Map<String,String> parsePlayListInfo(b_2 bmessage)
	{
		
		String xml = extractLastChange(bmessage);
        if (xml == null) 
            return null;

		// Tag names must match exactly as written here; each match maps the tag to its val text,
		// and a tag repeated later overwrites the earlier value.
		Pattern pt = Pattern.compile("\\s*<(CurretPlayListName|LoopMpde|CurrentIndex)\\s+val=\"(.*)\"/>");
		Matcher mt = pt.matcher(xml);
		Map<String, String> pipePairs = new HashMap<String, String>();
		while (mt.find()) {
			String property = mt.group(1);
			String value = mt.group(2);
			pipePairs.put(property, value);
			
		}
		
		// The online and userinfo keys differ from the three tag names above, so putAll only adds
		// entries.
		Map<String, String> result = parseOnlineInfo(xml);
		pipePairs.putAll(result);
		return pipePairs;
	}

	public static Map<String, String> parseRenderingState(b_2 bmessage)
	{
		String xml = extractLastChange(bmessage);
        if (xml == null) 
            return null;

		// Group 1 is the tag, group 2 the optional channel="Master" or action prefix, group 3 the
		// action value and group 4 the val; <Volume channel="Master" val="30"/> yields Volume
		// mapped to 30, with group 3 null.
		Pattern pt = Pattern
				.compile("<(Mute|Channel|Equaluzer|Volume|PresetNameList|Slave|network|SlaveMask|TimeStamp|DeviceName|GroupName)\\s+(channel=\"Master\"\\s+|action=\"(.*)\"\\s+)?val=\"(.*)\"/>");
		Matcher mt = pt.matcher(xml);
		Map<String, String> pipePairs = new HashMap<String, String>();
		try {
			while (mt.find()) {
				String strLbl = mt.group(1);
				String property = mt.group(1);
				String value = mt.group(4);
				// Mute, Channel, Volume, Equaluzer, PresetNameList and TimeStamp are stored under
				// their tag names.
				if (strLbl.equals("Mute")) {
					pipePairs.put(property, value);

				} else if (strLbl.equals("TimeStamp")) {
					pipePairs.put(property, value);

				} else if (strLbl.equals("Channel")) {
					pipePairs.put(property, value);

				} else if(strLbl.equals("Volume")){
					pipePairs.put(property, value);
				}else if(strLbl.equals("Equaluzer")){
					pipePairs.put(property, value);
					
				}else if(strLbl.equals("PresetNameList")){
					pipePairs.put(property, value);
					
				}else if (strLbl.equals("Slave")) {
					// rm and add store the value under slave_rm and slave_add, while volumechange
					// and channelchange split it into UUID, level and timestamp. A Slave tag with
					// no action attribute leaves group 3 null, and equals then throws into the
					// catch below.
					String action = mt.group(3);
					if (action.equals("rm")) {
						pipePairs.put("slave_rm", value);
					} else if (action.equals("add")) {
						pipePairs.put("slave_add", value);
					} else if (action.equals("volumechange")) {
						// Spaces are stripped so the quote and keyword searches line up; "u1"
						// SlaveVolume="25" TimeStamp="99" becomes
						// "u1"SlaveVolume="25"TimeStamp="99", giving slaveUUID u1, volumechange 25
						// and volumechangeTimeStamp 99.
						value = value.replace(" ", "");

						int begin = 0;
						if (value.startsWith("\"")) {
							int end = value.indexOf("\"", 1);
							String slavUUID = value.substring(1, end);
							begin = value.indexOf("SlaveVolume");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strVolume = value.substring(begin, end);
							begin = value.indexOf("TimeStamp");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strTimeStamp = "";
							// A timestamp with no closing quote runs to the end of value.
							if (end == -1)
								strTimeStamp = value.substring(begin);
							else
								strTimeStamp = value.substring(begin, end);
							pipePairs.put("slaveUUID", slavUUID);
							pipePairs.put(action, strVolume);
							pipePairs.put(action + "TimeStamp", strTimeStamp);
						}

						else {
							// Without a leading quote, the UUID is everything before the first
							// quote; if the value has no quote at all, indexOf returns -1 and
							// substring throws.
							begin = 0;
							int end = value.indexOf("\"", begin);
							String slavUUID = value.substring(begin, end);
							begin = value.indexOf("SlaveVolume");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strVolume = value.substring(begin, end);
							begin = value.indexOf("TimeStamp");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strTimeStamp = "";
							if (end == -1)
								strTimeStamp = value.substring(begin);
							else
								strTimeStamp = value.substring(begin, end);
							pipePairs.put("slaveUUID", slavUUID);
							pipePairs.put(action, strVolume);
							pipePairs.put(action + "TimeStamp", strTimeStamp);
						}
					} else if (action.equals("channelchange")) {
						// Parsed like volumechange but keyed on SlaveChannel; the number goes
						// under channelchange and the timestamp under channelchangeTimeStamp.
						value = value.replace(" ", "");

						int begin = 0;
						if (value.startsWith("\"")) {
							int end = value.indexOf("\"", 1);
							String slavUUID = value.substring(1, end);
							begin = value.indexOf("SlaveChannel");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strVolume = value.substring(begin, end);
							begin = value.indexOf("TimeStamp");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strTimeStamp = "";
							if (end == -1)
								strTimeStamp = value.substring(begin);
							else
								strTimeStamp = value.substring(begin, end);
							pipePairs.put("slaveUUID", slavUUID);
							pipePairs.put(action, strVolume);
							pipePairs.put(action + "TimeStamp", strTimeStamp);
						}

						else {
							begin = 0;
							int end = value.indexOf("\"", begin);
							String slavUUID = value.substring(begin, end);
							begin = value.indexOf("SlaveChannel");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strVolume = value.substring(begin, end);
							begin = value.indexOf("TimeStamp");
							begin = value.indexOf("\"", begin) + 1;
							end = value.indexOf("\"", begin);
							String strTimeStamp = "";
							if (end == -1)
								strTimeStamp = value.substring(begin);
							else
								strTimeStamp = value.substring(begin, end);
							pipePairs.put("slaveUUID", slavUUID);
							pipePairs.put(action, strVolume);
							pipePairs.put(action + "TimeStamp", strTimeStamp);
						}

					}
					// The Slave value is kept under Slave too; for volumechange and channelchange
					// it is the space-stripped text.
					pipePairs.put(strLbl, value);

				} else if (strLbl.equals("network")) {
					String action = mt.group(3);
					if (action.equals("disconnect")) {

					} else if (action.equals("connect")) {

					}

				} else if(strLbl.equals("SlaveMask")){
					pipePairs.put("SlaveMask", value);
					
				}else if(strLbl.equals("DeviceName")){
					pipePairs.put("DeviceName", value);
					
				}else if(strLbl.equals("GroupName")){
					pipePairs.put("GroupName", value);
				}
				Log.v("pattern", "parse ok:label=" + strLbl + "==>value="
						+ value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards every pair gathered so far, so the caller gets null instead
			// of a partial map.
			pipePairs = null;
		}
		return pipePairs;
	}
	   
	 protected static Element getRootElement(Document doc)
	    {
	        return doc.getDocumentElement();
	    }
	    
	    /**
	     * Reads only the root's grandchildren: each element under each element child maps its
	     * local name to its val attribute, or to empty text if val is missing. Deeper levels are
	     * ignored and a repeated name keeps the last value; <E><I><Volume val="30"/></I></E> gives
	     * Volume mapped to 30.
	     */
	    protected static Map<String, String> getChildValues(Element rootElement)
	    {
	        NodeList childNodes = rootElement.getChildNodes();
	        Map<String, String> valueMap = new HashMap<String, String>();
	        int index = 0;

	        for (; index < childNodes.getLength(); index++)
	        {
	            Node childNode = childNodes.item(index);

	            // Type 1 is Node.ELEMENT_NODE, so text nodes such as the whitespace between
	            // elements are skipped.
	            if (childNode.getNodeType() != 1) 
	                continue;

	            NodeList childNodeNodes = childNode.getChildNodes();

	            for (int i = 0; i < childNodeNodes.getLength(); i++)
	            {
	                Node item = childNodeNodes.item(i);

	                if (item.getNodeType() != 1) 
	                    continue;

	                String localName = getLocalName(item);
	                Node val = item.getAttributes().getNamedItem("val");

	                valueMap.put(localName, val != null ? val.getNodeValue() : "");
	            }
	        }

	        return valueMap;
	    }
	  protected static String getLocalName(Node node)
	    {
	        if (node.getPrefix() != null)
	        {
	            // The prefix and its colon are dropped, so ns:Volume becomes substring(3), which
	            // is Volume.
	            return node.getNodeName().substring(node.getPrefix().length() + 1);
	        }
	        else
	        {
	            return node.getNodeName();
	        }
	    }
	    
	    private static Map<String,String> parseOnlineInfo(String xml){
	    	Map<String,String> online = new HashMap<String, String>();
	    	// Matches online and userinfo tags in the same one-element-per-line form used by
	    	// parsePlayListInfo.
	    	Pattern pt = Pattern.compile("\\s*<(online|userinfo)\\s+val=\"(.*)\"/>");
	    	Matcher mt = pt.matcher(xml);
	    	while(mt.find()){
	    		String label = mt.group(1);
	    		String value = mt.group(2);
	    		online.put(label, value);
	    	}
	    	return online;
	    }
	    
    private static String extractLastChange(b_2 actionMessage)
    {
        if (actionMessage == null) 
            return null;

        Map msgArguments = actionMessage.e();

        if (!msgArguments.containsKey("LastChange"))
            return null;

        // Only the LastChange entry of the e() map is read; its value is cast to a_2 and turned
        // into text through b().toString().
        a_2 valueJunk = (a_2) msgArguments.get("LastChange");
        String xml = valueJunk.b().toString();
        if(xml.contains("<CurrentTrackMetaData")){
			// Turn the first unclosed CurrentTrackMetaData element into a self-closing one
			Pattern pt = Pattern.compile("<CurrentTrackMetaData val=\"(.*)\">");
			Matcher mt = pt.matcher(xml);
			while (mt.find()) {
				// The greedy match runs to the last "> on the line, so realval always ends with
				// ">; if the element already contains /> after index 0, only the line split is
				// applied and the loop stops.
				String wrong = mt.group(0);
				String realval = wrong.replaceAll("<CurrentTrackMetaData val=\"", "");
				if(realval.indexOf("/>")>0){
					xml = xml.replaceAll("/><", "/>\r\n<");
					break;
				}
				int k = realval.lastIndexOf(">");
				// <CurrentTrackMetaData val="abc"> gives realval abc"> and is rewritten as
				// <CurrentTrackMetaData val="abc"/>; any other "> inside the value is removed as
				// well.
				if (k >= 0) {
					String right = "<CurrentTrackMetaData val=\""
							+ realval.replaceAll("\">", "") + "\"/>";
					// replace is literal and changes every identical copy of the matched text, not
					// just this one.
					xml = xml.replace(wrong, right);
					break;
				}
			}
		}
		// One element per line keeps the greedy val patterns inside a single tag; without the
		// split, <Mute val="0"/><Volume val="30"/> would give Mute the text 0"/><Volume val="30.
		xml = xml.replaceAll("/><", "/>\r\n<");
        return xml;
    }
    
    	
   
}
