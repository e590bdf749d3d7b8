package nl.ixvanex.tcpconns.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import com.migcomponents.migbase64.Base64;

public class XMLFileStore
{
	public XMLFileStore()
	{
		fRootElement.setTag("SETTINGS");
		fVersion = "1.0";
		fEncoding = "UTF-8";
	}
	
	public XMLFileStore(String aRootTag)
	{
		fRootElement.setTag("SETTINGS");
		fVersion = "1.0";
		fEncoding = "UTF-8";
		getRootElement().setTag(aRootTag);
	}
	
	public XMLFileStore(String aRootTag, String aRootComment)
	{
		fRootElement.setTag("SETTINGS");
		fVersion = "1.0";
		fEncoding = "UTF-8";
		getRootElement().setTag(aRootTag);
		getRootElement().setComment(aRootComment);
	}
	
	public static class Element
	{
		public static class Attribute
		{
			private String fDescription = "";
			public String getDescription(){return fDescription;}
			public void setDescription(String someDescription){fDescription = someDescription;}
			private String fValue = "";
			public String getValue(){return fValue;}
			public void setValue(String someValue){fValue = someValue;}
		}
		private int fLevel = 0;
		public int getLevel(){return fLevel;}
		public void setLevel(int aLevel){fLevel = aLevel;}
		private XMLFileStore.Element fParent = null;
		public XMLFileStore.Element getParent(){return fParent;}
		public void setParent(XMLFileStore.Element aParentReference){fParent = aParentReference;}
		private String fComment = null;
		public String getComment(){return fComment;}
		public void setComment(String aComment){fComment = aComment;}
		public boolean hasComment()
		{
			if (fComment == null){return false;}
			if (fComment.equals("")){return false;}
			return true;
		}
		private String fTag = null;
		public String getTag(){return fTag;}
		public void setTag(String aTag){fTag = aTag;}
		private String fValue = null;
		public static final String DATA_TYPE = "DATA_TYPE";
		public static final String DATA_TYPE_STRING = "STRING";
		public static final String DATA_TYPE_SHORTINTEGER = "SHORT [-32768 .. +32767]";
		public static final String DATA_TYPE_INTEGER = "INTEGER [-2147483648 .. +2147483647]";
		public static final String DATA_TYPE_LONGINTEGER = "LONG [-9223372036854775808 .. +9223372036854775807]";
		public static final String DATA_TYPE_BYTE = "BYTE [0..255]";
		public static final String DATA_TYPE_BOOLEAN = "BOOLEAN [TRUE || FALSE]";
		public static final String DATA_TYPE_BOOLEAN_VALUE_TRUE = "TRUE";
		public static final String DATA_TYPE_BOOLEAN_VALUE_FALSE = "FALSE";
		public static final String DATA_TYPE_BASE64 = "BASE64";
		public static final String DATA_TYPE_HEXADECIMAL = "HEXADECIMAL";
		public static final String DATA_TYPE_FLOAT = "FLOAT [32 BITS IEEE 754]";
		public static final String DATA_TYPE_DOUBLE = "DOUBLE [64 BITS IEEE 754]";
		public String getValue(){return fValue;}
		public String getValueAsString(){return fValue;}
		public short getValueAsShortInteger()
		{
			return Short.parseShort(fValue);
		}
		public int getValueAsInteger()
		{
			return Integer.parseInt(fValue);
		}
		public long getValueAsLongInteger()
		{
			return Long.parseLong(fValue);
		}
		public float getValueAsFloat()
		{
			return Float.parseFloat(fValue);
		}
		public double getValueAsDouble()
		{
			return Double.parseDouble(fValue);
		}
		/**
		 * True for any text starting with "true" in any case. Anything else, including "1", is
		 * false. A null value throws.
		 */
		public boolean getValueAsBoolean()
		{
			// handle toString of boolean values
			if (fValue.toUpperCase().startsWith(DATA_TYPE_BOOLEAN_VALUE_TRUE))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		/**
		 * Stored as 0..255; values 128 and up map back to negative bytes, e.g. "133" gives -123.
		 */
		public byte getValueAsByte()
		{
			int value = getValueAsInteger();
			if (value >= 128)
			{
				value = value - 256;
			}
			return (byte)value;
		}
		/**
		 * Returns null if the value is null or cannot be decoded.
		 */
		public byte[] getDecodedBase64ValueAsByteArray()
		{
			byte[] value = null;
			try
			{
				byte[] encodedBase64Value = fValue.getBytes("UTF-8");
				value = Base64.decode(encodedBase64Value);
			}
			catch(Exception E)
			{
				value = null;
			}
			return value;
		}
		public String getDecodedBase64ValueAsString()
		{
			String value = null;
			try
			{
				byte[] encodedBase64Value = getDecodedBase64ValueAsByteArray();
				value = new String(encodedBase64Value,"UTF-8");
			}
			catch(Exception E)
			{
				value = null;
			}	
			return value;
		}
		public byte[] getDecodedHexValue()
		{
			return Utils.decodeHex(fValue);
		}
		/**
		 * Setting a raw value also removes any DATA_TYPE attribute, so the saved element no longer
		 * claims a type.
		 */
		public void setValue(String aValue)
		{
			fValue = aValue;
			// check if overwriting previous datatype attribute!
			if (getAttribute(DATA_TYPE) != null)
			{
				XMLFileStore.Element.Attribute oldAttribute = getAttribute(DATA_TYPE);
				getAttributes().remove(oldAttribute);
			}
		}
		public void setValueAsString(String aString)
		{
			fValue = aString;
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_STRING);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_STRING;
			}
		}
		public void setValueAsShortInteger(short aShortInteger)
		{
			fValue = "" + aShortInteger;
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_SHORTINTEGER);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_SHORTINTEGER;
			}
		}
		public void setValueAsInteger(int anInteger)
		{
			fValue = "" + anInteger;
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_INTEGER);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_INTEGER;
			}
		}
		public void setValueAsLongInteger(long aLong)
		{
			fValue = "" + aLong;
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_LONGINTEGER);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_LONGINTEGER;
			}
		}
		public void setValueAsFloat(float aFloat)
		{
			fValue = Float.toString(aFloat);
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_FLOAT);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_FLOAT;
			}
		}
		public void setValueAsDouble(double aDouble)
		{
			fValue = Double.toString(aDouble);
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_DOUBLE);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_DOUBLE;
			}
		}
		public void setValueAsBoolean(boolean aBoolean)
		{
			// toString for boolean values
			if (aBoolean == true)
			{
				fValue = DATA_TYPE_BOOLEAN_VALUE_TRUE;
			}
			else
			{
				fValue = DATA_TYPE_BOOLEAN_VALUE_FALSE;
			}
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE, DATA_TYPE_BOOLEAN);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_BOOLEAN;
			}
		}
		/**
		 * Writes the unsigned form; e.g. -123 + 256 is saved as "133".
		 */
		public void setValueAsByte(byte aByte)
		{
			int value = aByte;
			if (aByte < 0)
			{
				value = value + 256;
			}
			this.fValue = "" + value;
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE,DATA_TYPE_BYTE);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_BYTE;
			}
		}
		/**
		 * If the conversion to UTF-8 fails, the element is left unchanged.
		 */
		public void setValueAsBase64(String aString)
		{
			try
			{
				byte[] stringAsByteArray = aString.getBytes("UTF-8");
				setValueAsBase64(stringAsByteArray);
			}
			catch(Exception E)
			{}
		}
		/**
		 * Encodes without line breaks. On any failure the old value and type are kept.
		 */
		public void setValueAsBase64(byte[] aByteArray)
		{
			try
			{
				byte[] value = Base64.encodeToByte(aByteArray, false);
				fValue = new String(value,"UTF-8");
				if (getAttribute(DATA_TYPE) == null)
				{
					addAttribute(DATA_TYPE,DATA_TYPE_BASE64);
				}
				else
				{
					getAttribute(DATA_TYPE).fValue = DATA_TYPE_BASE64;
				}
			}
			catch(Exception E)
			{
			}
		}
		public void setValueAsHex(byte[] aByteArray)
		{
			fValue = Utils.toHex(aByteArray);
			if (getAttribute(DATA_TYPE) == null)
			{
				addAttribute(DATA_TYPE,DATA_TYPE_HEXADECIMAL);
			}
			else
			{
				getAttribute(DATA_TYPE).fValue = DATA_TYPE_HEXADECIMAL;
			}
		}
		public boolean hasValue()
		{
			if (fValue == null){return false;}
			if (fValue.equals("")){return false;}
			return true;
		}
		private List<Attribute> fAttributes = new LinkedList<>();
		public List<XMLFileStore.Element.Attribute> getAttributes(){return fAttributes;}
		public boolean hasAttributes()
		{
			if (fAttributes == null){return false;}
			if (fAttributes.size() == 0){return false;}
			return true;
		}
		private List<XMLFileStore.Element> fChildren = new LinkedList<>();
		public List<XMLFileStore.Element> getElements(){return fChildren;}
		public boolean hasElements()
		{
			if (fChildren == null){return false;}
			if (fChildren.size() == 0){return false;}
			return true;
		}
		/**
		 * The level is one more than this element's level and is used only for indentation on
		 * save. setValue here also removes nothing, because a new child has no attributes.
		 */
		public XMLFileStore.Element addElement(String aTag, String aString, String aComment)
		{
			XMLFileStore.Element child = new XMLFileStore.Element();
			child.setTag(aTag);
			child.setLevel(getLevel()+1);
			child.setValue(aString);
			child.setComment(aComment);
			getElements().add(child);
			return child;
		}
		public XMLFileStore.Element addElement(String aTag, String aString)
		{
			return addElement(aTag,aString,null);
		}
		public XMLFileStore.Element addElement(String aTag)
		{
			return addElement(aTag,null,null);
		}
		public XMLFileStore.Element addSection(String aTag, String aComment)
		{
			return addElement(aTag,null,aComment);
		}
		public XMLFileStore.Element addSection(String aTag)
		{
			return addElement(aTag);
		}
		public XMLFileStore.Element getSection(String aTag)
		{
			return getElement(aTag);
		}
		public XMLFileStore.Element.Attribute addAttribute(String aDescription, String aValue)
		{
			XMLFileStore.Element.Attribute attribute = new Attribute();
			attribute.setDescription(aDescription);
			attribute.setValue(aValue);
			getAttributes().add(attribute);
			return attribute;
		}
		/**
		 * Returns the first direct child with this tag, or null. A child with a null tag throws.
		 */
		public XMLFileStore.Element getElement(String aTag)
		{
			Element child;
			for(int i=0; i<=getElements().size()-1; i++)
			{
				child = getElements().get(i);
				if ((child.getTag().equals(aTag)))
				{
					return child;
				}
			}
			return null;
		}
		public boolean isElement(String aTag)
		{
			if (getElement(aTag) == null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		public boolean isSection(String aTag)
		{
			return isElement(aTag);
		}
		public Element[] getElements(String aTag)
		{
			XMLFileStore.Element[] childArray = new XMLFileStore.Element[0];
			List<XMLFileStore.Element> children = new LinkedList<>();
			Element child;
			for(int i=0; i<=getElements().size()-1; i++)
			{
				child = getElements().get(i);
				if ((child.getTag().equals(aTag)))
				{
					children.add(child);
				}
			}
			return children.toArray(childArray);
		}
		public Attribute getAttribute(String aDescription)
		{
			for(int i=0; i<=getAttributes().size()-1; i++)
			{
				XMLFileStore.Element.Attribute attribute = getAttributes().get(i);
				if (attribute.getDescription().equals(aDescription))
				{
					return attribute;
				}
			}
			return null;
		}
	}
	public XMLFileStore.Element getElement(String aTag)
	{
		return getRootElement().getElement(aTag);
	}
	public XMLFileStore.Element addElement(String aTag)
	{
		return getRootElement().addElement(aTag);
	}
	public XMLFileStore.Element getSection(String aTag)
	{
		return getElement(aTag);
	}
	public XMLFileStore.Element addSection(String aTag)
	{
		return addElement(aTag);
	}
	private Element fRootElement = new Element();
	private String fVersion;
	private String fEncoding;
	public Element getRootElement()
	{
		return fRootElement;
	}
	/**
	 * Replaces the tree with the parsed file. On any failure the tree is reset to an empty Element
	 * and false is returned. The finally block closes the file even when opening it failed; any
	 * exception from that close is ignored.
	 */
	public boolean loadFromFile(String anXmlFileName)
	{
		fRootElement = new Element();
		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(anXmlFileName,"r");
			loadHeader(raf);
			// RandomAccessFile pointer is at position just after the '>' of the '<?xml version="1.0" encoding="UTF-8" ?>' declaration !
			// start of comment or root element <TAGNAME> or </ROOTTAGNAME>
			parseDocument(raf);
			return true;
		}
		catch(Exception E)
		{
			fRootElement = new Element();
			return false;
		}
		finally
		{
			try
			{
				raf.close();
			}
			catch(Exception E)
			{}
		}
	}
	/**
	 * Reads the <?xml ... ?> declaration and leaves the file pointer just after "?>". The returned
	 * text describes the outcome but is not used by loadFromFile. fVersion and fEncoding are only
	 * kept when the version is 1.0 and the encoding is UTF-8.
	 */
	private String loadHeader(RandomAccessFile raf) throws IOException
	{
		long start = -1;
		long stop = -1;
		// <?xml...?> required! Maximum size measured from start of xml of 2048 bytes
		if (pos("<?xml ",raf,2048)==-1)
		{
			raf.seek(0); // the failed search moved the pointer, and the root element starts the file
			fVersion = null;
			fEncoding = null;
			return "NO HEADER PRESENT";
		}
		// start is the offset of the last byte of "<?xml"; e.g. a declaration at offset 0 gives
		// start 4, and headerBytes begins at offset 5.
		start = pos("<?xml",raf)+5-1;
		if (pos("?>",raf,2048)==-1)
		{
			fVersion = null;
			fEncoding = null;
			return "NO HEADER PRESENT";
		}
		// stop is the byte just before "?>". Seeking to stop+1 then places the pointer on the '?',
		// and the parser skips it while looking for the next '<'.
		stop = pos("?>",raf)-2;
		// read everything between "<?xml" and "?>" in bytearray
		byte[] headerBytes = new byte[(int)(stop - start) + 1];
		// jump to start of header -> "<?xml version"
		//                                 ^
		raf.seek(start+1);
		// read all "<xml version=""UTF-8"" text encoding ""UTF-8"" ?>
		raf.read(headerBytes);
		// jump to position just after the '>' of the '<?xml version="1.0" encoding="UTF-8" ?>' declaration !
		raf.seek(stop + 1);
		// try to parse the values of the version and encoding attributes
		try
		{
			String version;
			String encoding;
			String versionDescription;
			String encodingDescription;
			String header = new String(headerBytes, "UTF-8");
			// decode header
			header = decode(header);
			// trim header
			header = header.trim();
			// The parse expects the form name="value" name="value". The +2 offsets skip over '="'
			// and '" '; any other spacing lands in the catch block.
			versionDescription = header.substring(0,header.indexOf("="));
			header = header.substring(header.indexOf("=")+2);
			version = header.substring(0,header.indexOf("\""));
			header = header.substring(header.indexOf("\"")+2);
			encodingDescription = header.substring(0,header.indexOf("="));
			header = header.substring(header.indexOf("=")+2);
			encoding = header.substring(0,header.indexOf("\""));
			if ((!versionDescription.toUpperCase().equals("VERSION")) || (!version.equals("1.0")) || (!encodingDescription.toUpperCase().equals("ENCODING")) || (!encoding.toUpperCase().equals("UTF-8")))
			{
				fVersion = null;
				fEncoding = null;
				return "UNRECOGNIZED HEADER - TRYING ANYWAYS";
			}
			fVersion = version;
			fEncoding = encoding;
			return decode(new String(headerBytes, "UTF-8")).trim();
		}
		catch(Exception E)
		{
			fVersion = null;
			fEncoding = null;
			return "UNRECOGNIZED HEADER";
		}
	}
	/**
	 * Removes at most one of each wrapper, in this order: "<!--", "-->", "<", ">", "/>", ">". Any
	 * fragment that is only a wrapper becomes "".
	 */
	private static String strip(String someString) {
		// [<!--STR-->]
		if (someString.startsWith("<!--"))
		{
			if (someString.length() <= 4)
			{
				return "";
			}
			else
			{
				someString = someString.substring(4);
			}
		}
		// [STR-->]
		if (someString.endsWith("-->"))
		{
			if (someString.length() <= 3)
			{
				return "";
			}
			else
			{
				someString = someString.substring(0,someString.length()-3);
			}
		}
		// [<STR]
		if (someString.startsWith("<"))
		{
			if (someString.length() <= 1)
			{
				return "";
			}
			else
			{
				someString = someString.substring(1);
			}
		}
		// [>STR]
		if (someString.startsWith(">"))
		{
			if (someString.length() <= 1)
			{
				return "";
			}
			else
			{
				someString = someString.substring(1);
			}
		}
		// [STR/>]
		if (someString.endsWith("/>"))
		{
			if (someString.length() <= 2)
			{
				return "";
			}
			else
			{
				someString = someString.substring(0,someString.length()-2);
			}
		}
		// [STR>]
		if (someString.endsWith(">"))
		{
			if (someString.length() <= 1)
			{
				return "";
			}
			else
			{
				someString = someString.substring(0,someString.length()-1);
			}
		}
		// nothing changed or small string
		return someString;
	}
	/**
	 * Reads the inclusive byte range partStart..partStop. It then strips the wrappers, decodes the
	 * entities and trims the result. The file pointer ends just after partStop.
	 */
	private String loadPart(long partStop, long partStart, RandomAccessFile raf) throws IOException
	{
			raf.seek(partStart);
			int partLength = (int)(partStop - partStart + 1);
			byte[] partBytes = new byte[partLength];
			raf.read(partBytes);
			String partString = new String(partBytes,"UTF-8");
			partString = strip(partString);
			partString = decode(partString);
			partString = partString.trim();
			return partString;
	}
	/**
	 * Recursive descent over the byte range positionStart..positionStop. When isRoot is true, the
	 * parsed tag fills getRootElement() directly and only one element is read. Element text is
	 * stored only when the range holds no '<' at all. Any exception ends the parse, and loadFromFile
	 * then returns false.
	 */
	private void parseChildElements(RandomAccessFile raf, long positionStop, long positionStart, Element parent, boolean isRoot) throws IOException
	{
		try
		{
			Element element = null;
			raf.seek(positionStart);
			long partStart = -1;
			long partStop = -1;
			long contentStart = -1;
			long contentStop = -1;
			int numberOfElements = 0;
			while (raf.getFilePointer()<=positionStop)
			{
				// reinitialise local element holder variable
				if (isRoot)
				{
					element = getRootElement();
				}
				else
				{
					element = new Element();
					element.setLevel(parent.getLevel()+1);
				}
				// scan for start of tag '<' or comment '<!--'
				partStart = pos("<",raf,positionStop-raf.getFilePointer()+1);
				if (partStart == -1) // if end of content reached saveValue
				{
					if (isRoot) // missing root element!
					{
						throw new IOException("NO DEFINITION OF ROOT ELEMENT WAS FOUND");
					}
					else if (parent.getElements().size() > 0)
					{
						// only white space or text follows the last child element
						return;
					}
					else
					{
						// The whole range becomes the parent's value, and setValueAsString marks
						// it with DATA_TYPE=STRING, whatever type was written.
						String contents = loadPart(positionStop, positionStart, raf);
						parent.setValueAsString(contents);
						return;
					}
				}
				else
				{
					// jump to the '<' character
					raf.seek(partStart);
					// encountered comment string AFTER an '<' !
					String comment = null;
					// A comment just before an element is attached to that element, not to the
					// parent.
					if (pos("<!--",raf,4)==partStart)
					{
						partStop = pos("-->",raf,(positionStop-raf.getFilePointer()+1));
						if (partStop==-1)
						{
							throw new IOException("UNTERMINATED COMMENT STRING");
						}
						comment = loadPart(partStop+2, partStart, raf);
						// jump past the '-->' string and start searching for the '<' string of the next element or content value
						raf.seek(partStop+3);
						element.setComment(comment);
					}
					else
					{
						// jump back to the recently found element start '<' position
						raf.seek(partStart);
					}
					String tag = null;
					partStart = pos("<",raf,positionStop-raf.getFilePointer()+1);
					// an end tag '</' here means no element could be parsed
					if (pos("</",raf,3)==partStart)
					{
						throw new IOException("UNEXPECTED END TAG");
					}
					if (partStart != -1)
					{						
						raf.seek(partStart);
					}
					if (partStart==-1)
					{
						throw new IOException("UNEXPECTED EMPTY CHILD ELEMENT LIST OR NOT ROOT ELEMENT");
					}
					else
					{
						// first element parsed encountered is for example e.g. <PAYLOAD_LENGTH/>
						// partStart == '<' -> the begin of the potential tag found
						// partStop == '/>' or '>' or ' ' end of tag, or array element was found before end of tag
						partStop = pos(">","/>"," ",raf,positionStop-raf.getFilePointer()+1); 
						if (partStop == -1)
						{
							throw new IOException("MALFORMED XML");
						}
						tag = loadPart(partStop, partStart, raf);
						if (tag.endsWith("/"))
						{
							tag = tag.substring(0,tag.length()-1);
						}
						// apply tag
						element.setTag(tag);
						// add element as new child
						if (isRoot == false)
						{
							parent.getElements().add(element);
						}
						// if there are attributes directly after the end of the tag string e.g. <TAG x="y"> or <TAG x="y"/>
						raf.seek(partStart);
						partStop = pos(">","/>"," ",raf,positionStop-raf.getFilePointer()+1);
						if (pos(" ",raf,2)==partStop)
						{
							partStart = partStop; // attribute string starts at the space after the tag name
							partStop = pos(">","/>",raf,positionStop-raf.getFilePointer()+1);
							String attributeString = loadPart(partStop, partStart, raf);
							// [attributeString] = [ {SPACE} ATTRIBUTE_DESCR {SPACE} = {SPACE} [''] ATTRIBUTE_VALUE [''] ]*
							processAttributeString(attributeString,element);
						}
						// is it a <TAG[{SPACE}ATT_DESCR{SPACE}={SPACE}['']ATTRIBUTE_VALUE[''] ...{SPACE}]/> format TAG?
						raf.seek(partStop);
						partStop = pos(">","/>",raf,positionStop-raf.getFilePointer()+1);
						if (pos("/>",raf,2)==partStop)
						{
							// skip past the '/>' string into the next bit
							raf.seek(partStop+1);
							continue;
						}
						else
						{
							raf.seek(partStop);
							// <TAG[{SPACE}ATT_DESCR{SPACE}={SPACE}['']ATTRIBUTE_VALUE[''] ...{SPACE}]> format TAG
					    	// the '>' adds a +1 to the length of this TAG, contents start here, so we skip the '>'
							contentStart = pos(">",raf,2) + 1;
							String endtag = "</"+tag+">";
							int count = 1;
							// scan until the matching end tag, keeping track of nested tags with the same name
							while(count>0)
							{
								// starts searching from position '>' then: '</TAGNAME>' or '<TAGNAME>' or '<TAGNAME '
								partStop = pos(endtag,"<"+tag,raf,positionStop-raf.getFilePointer()+1);
								if (partStop == -1) // no end tag found for the opened element
								{
									throw new IOException("MALFORMED XML PARTSTOP");
								}
								else
								{
									if (pos(endtag,raf,3)==partStop)
									{
										// potential other closing element tags exist, decrease count to keep track of opening / closing tags
										partStop = partStop + 1; // add 1 to detect the next starting tag sequence
										count = count - 1;
									}
									else
									{
										// jump back to position partStop -> '<TAGNAME>' or '<TAGNAME'
										raf.seek(partStop);
										// encountered another starting ELEMENT tag, increase count of potential ending tag(s) '</TAGNAME>"
										if (pos("<"+tag+">",raf,5)==partStop)
										{
											partStop = partStop + 1; // add 1 to detect the next starting tag sequence
											count = count + 1;
										}
										else
										{
											// check if <TAGNAME .. /> format END TAG
											raf.seek(partStop);
											long q = pos(">","/>",raf,positionStop-raf.getFilePointer()+1);
											if (pos("/>",raf,2)!=q)
											{
												// '<TAGNAME ...>' opens one more element of the same name, a longer name such as '<TAGNAMES' does not
												raf.seek(partStop+("<"+tag).getBytes("UTF-8").length);
												if (Character.isWhitespace(raf.read()))
												{
													count = count + 1;
												}
											}
											partStop = partStop + 1; // add 1 to detect the next starting tag sequence
										}
									}
								}
								// set scan to current location
								raf.seek(partStop);
							}
							// the content ends just before the matching end tag
							contentStop = raf.getFilePointer() - 1 - 1;
							// Jump past the END TAG, and add an extra +1 for the '>' character of the ending tag
							partStart = pos(">", raf,positionStop-raf.getFilePointer()+1)+1;
							// parse all remaining text in this element (nested elements or text)
							parseChildElements(raf,contentStop,contentStart,element,false);
							// jump back to the file pointer marker just after the end tag of this element
							raf.seek(partStart);
							// stop when no room for another element, the shortest being '<A/>', is left in the content
							if (raf.getFilePointer()+3 > positionStop)
							{
								break;
							}
							else
							{
								// the root element has no siblings
								if (isRoot == true)
								{
									break;
								}
								else
								{
									// a new possible sibling element follows
									numberOfElements++;
								}
							}
						}
					}
				}
			}
		}
		catch(Exception E)
		{
			throw new IOException(E);
		}
	}
	/**
	 * Parses from the current pointer, just after the header, to the last byte of the file. The
	 * root element is then rebuilt in place.
	 */
	private void parseDocument(RandomAccessFile raf) throws IOException
	{
		    fRootElement = new Element(); // drop the current tree
		    long positionStart;
			long positionStop;	
			// remember start position for relative positioning
			positionStart = raf.getFilePointer();
			positionStop = raf.length()-1;
			parseChildElements(raf,positionStop,positionStart,null,true);
	}
	/**
	 * Parses name=value pairs into new Attributes. Values may be enclosed in single or double
	 * quotes. The name keeps any spaces before the '='.
	 */
	private static void processAttributeString(String attributeString, Element element)
	{
	    // [attributeString] = [ {SPACE} ATTRIBUTE_DESCR {SPACE} = {SPACE} [''] ATTRIBUTE_VALUE [''] ]*
		attributeString = attributeString.trim();
		if (attributeString.equals(""))
		{
			// nothing to process
			return;
		}
		else
		{
			String attributeName = null;
			String value = null;
	    	while(attributeString.contains("="))
			{
	    		attributeName = attributeString.substring(0,attributeString.indexOf("="));
	    		if (attributeString.length() > attributeName.length()+1)
	    		{
	    			attributeString = attributeString.substring(attributeString.indexOf("=")+1);
	    		}
	    		else
	    		{
	    			attributeString = "";
	    		}
	    		value = null;
	    		// does the string begin with ''? Then extract the string enclosed and set it as value string
	    		if (attributeString.indexOf("'")==0)
	    		{
	    			value = attributeString.substring(1);
		    		attributeString = attributeString.substring(1);
		    		value = value.substring(0,value.indexOf("'"));
		    		if (attributeString.length() > value.length()+1)
		    		{
		    			attributeString = attributeString.substring(attributeString.indexOf("'")+1);
		    			attributeString = attributeString.trim();
		    		}
		    		else
		    		{
		    			attributeString = "";
		    		}
	    		}
	    		else if (attributeString.indexOf("\"")==0)
	    		{
	    			value = attributeString.substring(1);
		    		attributeString = attributeString.substring(1);
		    		value = value.substring(0,value.indexOf("\""));
		    		if (attributeString.length() > value.length()+1)
		    		{
		    			attributeString = attributeString.substring(attributeString.indexOf("\"")+1);
		    			attributeString = attributeString.trim();
		    		}
		    		else
		    		{
		    			attributeString = "";
		    		}
	    		}
	    		if (!attributeName.equals(""))
	    		{
		    		Element.Attribute attribute = new Element.Attribute();
		    		attribute.setDescription(attributeName);
		    		attribute.setValue(value);
		    		// apply value of found attribute to element
		    		element.getAttributes().add(attribute);
	    		}
			}
		}
	}
	/**
	 * These overloads pass the same string more than once when fewer than three targets are
	 * needed. A max of -1 means the search is unlimited.
	 */
	private static long pos(String ch, RandomAccessFile raf)
	{
		return pos(ch,ch,ch,raf,-1);
	}
	private static long pos(String ch1, String ch2, RandomAccessFile raf)
	{
		return pos(ch1,ch2,ch2,raf,-1);
	}
	private static long pos(String ch1, String ch2, String ch3, RandomAccessFile raf)
	{
		return pos(ch1,ch2,ch3,raf,-1);
	}
	private static long pos(String ch, RandomAccessFile raf, long max)
	{
		return pos(ch,ch,ch,raf,max);
	}
	private static long pos(String ch1, String ch2, RandomAccessFile raf, long max)
	{
		return pos(ch1,ch2,ch2,raf,max);
	}
	// returns the position of the first of the three strings found from the current file pointer, or -1
	private static long pos(String aTargetString1, String aTargetString2, String aTarget3, RandomAccessFile raf, long max)
	{
		String help;
		// make the first search string at least as long as the others
		if (aTargetString1.length() < aTarget3.length())
		{
			help = aTargetString1;
			aTargetString1 = aTarget3;
			aTarget3 = help;
		}
		if (aTargetString1.length() < aTargetString2.length())
		{
			help = aTargetString1;
			aTargetString1 = aTargetString2;
			aTargetString2 = help;
		}
		byte[] actualBytesRead = new byte[16384];
		// first value
		byte[] searchContent1 = aTargetString1.getBytes();
		byte[] actualContent1 = new byte[searchContent1.length];
		// second value
		byte[] searchContent2 = aTargetString2.getBytes();
		byte[] actualContent2 = new byte[searchContent2.length];
		// third value byte[]
		byte[] searchContent3 = aTarget3.getBytes();
		byte[] actualContent3 = new byte[searchContent3.length];
		try
		{
			// indicate what the original position is
			long originalPos = raf.getFilePointer();
			for(;;)
			{
				long currentPos = raf.getFilePointer();
				int numberOfBytesRead = raf.read(actualBytesRead);
				if (numberOfBytesRead == -1)
				{
					return -1;
				}
				else
				{
					for(int i=0; i<=numberOfBytesRead-1; i++)
					{
						// check if max length has been searched
						if ((max > 0)&&((currentPos+i)-originalPos>=max))
						{
							return -1;
						}
						// first byte comparison
						if ((actualBytesRead[i]==searchContent1[0]))
						{
							// check boundary conditions before trying the System.arraycopy
							if (i + searchContent1.length - 1 <= numberOfBytesRead - 1)
							{
								System.arraycopy(actualBytesRead, i, actualContent1, 0, searchContent1.length);
								if (Arrays.equals(searchContent1,actualContent1))
								{
									// at exact position
									currentPos = currentPos + i;
									raf.seek(currentPos);
						        	return currentPos;
								}
							}
						}
						// second byte comparison
						if ((actualBytesRead[i]==searchContent2[0]))
						{
							// check boundary conditions before trying the System.arraycopy
							if (i + searchContent2.length - 1 <= numberOfBytesRead - 1)
							{
								System.arraycopy(actualBytesRead, i, actualContent2, 0, searchContent2.length);
								if (Arrays.equals(searchContent2,actualContent2))
								{
									// at exact position
									currentPos = currentPos + i;
									raf.seek(currentPos);
						        	return currentPos;
								}
							}
						}
						// third byte comparison
						if ((actualBytesRead[i]==searchContent3[0]))
						{
							// check boundary conditions before trying the System.arraycopy
							if (i + searchContent3.length - 1 <= numberOfBytesRead - 1)
							{
								System.arraycopy(actualBytesRead, i, actualContent3, 0, searchContent3.length);
								if (Arrays.equals(searchContent3,actualContent3))
								{
									// at exact position
									currentPos = currentPos + i;
									raf.seek(currentPos);
						        	return currentPos;
								}
							}
						}
					}
					// a match may straddle the end of a full chunk, so the next read starts where one could begin
					if (numberOfBytesRead == actualBytesRead.length)
					{
						raf.seek(currentPos + numberOfBytesRead - searchContent1.length + 1);
					}
				}
			}
		}
		catch(Exception E)
		{
			return -1;
		}
	}
	/**
	 * Decodes the five XML entities in a single pass over the UTF-8 bytes. The entity is
	 * recognised by its first one or two letters only; e.g. "&lt;" and "&lx;" both become '<'. On
	 * any exception, such as an '&' at the very end of the input, the input is returned unchanged.
	 */
	private static String decode(String input)
	{
		try
		{
			String output;
			// check if decode of xml string is needed
			byte amp = (new String("&")).getBytes("UTF-8")[0];
			int amp_size=5;
			byte lt = (new String("<")).getBytes("UTF-8")[0];
			int lt_size=4;
			byte gt = (new String(">")).getBytes("UTF-8")[0];
			int gt_size=4;
			byte apos = (new String("'")).getBytes("UTF-8")[0];
			int apos_size=6;
			byte quot = (new String("\"")).getBytes("UTF-8")[0];
			int quot_size = 6;
			byte[] buffer = input.getBytes("UTF-8");
			// decoding never grows the size
			int sizerequirement = buffer.length;
			int n = buffer.length;
			for(int i=0; i<=n-1; i++)
			{
				// if it starts with ampersand
				if (buffer[i]==amp)
				{
					// does it read &amp; (or &apos;)
					if (buffer[i+1]==((new String("a")).getBytes("UTF-8")[0]))
					{
						if (buffer[i+2]==((new String("m")).getBytes("UTF-8")[0]))
						{
							sizerequirement = sizerequirement - amp_size + 1;
							i = i+amp_size-1;
						}
						else
						{
							sizerequirement = sizerequirement - apos_size + 1;
							i = i+apos_size-1;
						}
					}
					// does it read &lt;
					else if(buffer[i+1]==((new String("l")).getBytes("UTF-8")[0]))
					{
						sizerequirement = sizerequirement - lt_size + 1;
						i = i+lt_size-1;
					}
					// does it read &gt;
					else if(buffer[i+1]==((new String("g")).getBytes("UTF-8")[0]))
					{
						sizerequirement = sizerequirement - gt_size + 1;
						i = i+gt_size-1;
					}
					// does it read &quot;
					else if(buffer[i+1]==((new String("q")).getBytes("UTF-8")[0]))
					{
						sizerequirement = sizerequirement - quot_size + 1;
						i = i+quot_size-1;
					}
				}
			}
			// Copy pass: the index skips must match the size pass exactly, or outputBytes
			// overflows or ends with trailing zero bytes.
			int position = 0; // start position
			byte[] outputBytes = new byte[sizerequirement]; 
			n = buffer.length;
			for(int i=0; i<=n-1; i++)
			{
				// if it starts with ampersand
				if (buffer[i]==amp)
				{
					// does it read &amp; (or &apos;)
					if (buffer[i+1]==((new String("a")).getBytes("UTF-8")[0]))
					{
						if (buffer[i+2]==((new String("m")).getBytes("UTF-8")[0]))
						{
							outputBytes[position]=amp;
							i = i+amp_size-1;
							position = position+1;
						}
						else
						{
							// apos
							outputBytes[position]=apos;
							i = i+apos_size-1;
							position = position+1;
						}
					}
					// does it read &lt;
					else if(buffer[i+1]==((new String("l")).getBytes("UTF-8")[0]))
					{
						outputBytes[position]=lt;
						i = i+lt_size-1;
						position = position+1;
					}
					// does it read &gt;
					else if(buffer[i+1]==((new String("g")).getBytes("UTF-8")[0]))
					{
						outputBytes[position]=gt;
						i = i+gt_size-1;
						position = position+1;
					}
					// does it read &quot;
					else if(buffer[i+1]==((new String("q")).getBytes("UTF-8")[0]))
					{
						outputBytes[position]=quot;
						i = i+quot_size-1;
						position = position+1;
					}
					else
					{
						outputBytes[position]=buffer[i];
						position = position+1;
					}
				}
				else
				{
					outputBytes[position]=buffer[i];
					position = position+1;
				}
			}
			output = new String(outputBytes,"UTF-8");
			return output;
		}
		catch(Exception E)
		{
			return input;
		}
	}
	/**
	 * Replaces & < > ' " with their entities. Multi-byte UTF-8 sequences pass through unchanged,
	 * because their bytes are never equal to these ASCII values.
	 */
	private static String encode(String input)
	{
		if (input.equals(""))
		{
			return input;
		}
		try
		{
			String output;
			// check if encode of xml string is needed
			byte amp = (new String("&")).getBytes("UTF-8")[0];
			int amp_size=5;
			byte[] amp_encoded = (new String("&amp;")).getBytes("UTF-8");
			byte lt = (new String("<")).getBytes("UTF-8")[0];
			int lt_size=4;
			byte[] lt_encoded = (new String("&lt;")).getBytes("UTF-8");
			byte gt = (new String(">")).getBytes("UTF-8")[0];
			int gt_size=4;
			byte[] gt_encoded = (new String("&gt;")).getBytes("UTF-8");
			byte apos = (new String("'")).getBytes("UTF-8")[0];
			int apos_size=6;
			byte[] apos_encoded = (new String("&apos;")).getBytes("UTF-8");
			byte quot = (new String("\"")).getBytes("UTF-8")[0];
			int quot_size = 6;
			byte[] quot_encoded = (new String("&quot;")).getBytes("UTF-8");
			byte[] buffer = input.getBytes("UTF-8");
			// encoding never shrinks the size
			int sizerequirement = buffer.length;
			int n = buffer.length;
			for(int i=0; i<=n-1; i++)
			{
				// each special character grows to its entity length
				if (buffer[i]==amp)
					{
					   sizerequirement = sizerequirement + amp_size - 1;
					}
				else if (buffer[i]==lt)
					{
					   sizerequirement = sizerequirement + lt_size - 1;
					}
				else if (buffer[i]==gt)
					{
					   sizerequirement = sizerequirement + gt_size - 1;
					}
				else if (buffer[i]==apos)
					{
					   sizerequirement = sizerequirement + apos_size - 1;
					}
				else if (buffer[i]==quot)
					{
					   sizerequirement = sizerequirement + quot_size - 1;
					}
			}
			int position = 0; // start position
			byte[] outputBytes = new byte[sizerequirement]; 
			n = buffer.length;
			for(int i=0; i<=n-1; i++)
			{
				// replace each special character by its entity
				if (buffer[i]==amp)
				{
					System.arraycopy(amp_encoded, 0, outputBytes, position, amp_size);
					position = position + amp_size;
				}
				else if(buffer[i]==lt)
				{
					System.arraycopy(lt_encoded, 0, outputBytes, position, lt_size);
					position = position + lt_size;
				}
				else if(buffer[i]==gt)
				{
					System.arraycopy(gt_encoded, 0, outputBytes, position, gt_size);
					position = position + gt_size;
				}
				else if(buffer[i]==apos)
				{
					System.arraycopy(apos_encoded, 0, outputBytes, position, apos_size);
					position = position + apos_size;
				}
				else if(buffer[i]==quot)
				{
					System.arraycopy(quot_encoded, 0, outputBytes, position, quot_size);
					position = position + quot_size;
				}
				else
				{
					outputBytes[position]=buffer[i];
					position = position+1;
				}
			}
			output = new String(outputBytes,"UTF-8");
			return output;
		}
		catch(Exception E)
		{
			return input;
		}
	}
	public boolean saveToFile(String anXmlFileName)
	{
		return saveToFile(anXmlFileName,true);
	}
	/**
	 * Writes the declaration, then the root comment, tag, attributes and content. Beautified
	 * output uses CRLF line ends and four spaces per level. An element with children writes only
	 * the children, not its own value. The result is true only if every write succeeded.
	 */
	public boolean saveToFile(String anXmlFileName, boolean generateBeautifiedXMLOutput)
	{
		OutputStreamWriter osw = null;
		try
		{
			osw = new OutputStreamWriter(new FileOutputStream(anXmlFileName),"UTF-8");
			osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			if (generateBeautifiedXMLOutput) osw.write("\r\n");
			// ROOT ELEMENT...
			// ROOT-LEVEL COMMENTARY
			if (fRootElement.hasComment())
			{
				osw.write("<!-- "+encode(fRootElement.getComment())+" -->");
				if (generateBeautifiedXMLOutput) osw.write("\r\n");
			}
			// ROOT-LEVEL START TAG
			osw.write("<"+encode(fRootElement.getTag()));
			// ROOT-LEVEL ATTRIBUTES (OPTIONAL)
			if (fRootElement.hasAttributes())
			{
				Element.Attribute attribute = null;
				for(int k=0; k<=fRootElement.getAttributes().size()-1; k++)
				{
					attribute = fRootElement.getAttributes().get(k);
					// Attributes with an empty description are left out.
					if (!(attribute.getDescription().equals("")))
					{
						osw.write(" "+encode(attribute.getDescription())+"=\""+encode(attribute.getValue())+"\"");
					}
				}
			}
			// ROOT-LEVEL END-TAG BRACKET
			osw.write(">");
			// ROOT-LEVEL CONTENT DATA OR ELEMENTS ?
			if (fRootElement.hasElements() == false)
			{
				if (fRootElement.hasValue())
				{
					osw.write(encode(fRootElement.getValueAsString()));
				}
			}
			else
			{
				if (generateBeautifiedXMLOutput) osw.write("\r\n");
				// PARSE AND ADD ALL CHILDREN TO THE MAIN BRANCH OF THIS ROOT ELEMENT!
				listChildren(fRootElement,osw,generateBeautifiedXMLOutput);
			}
			// ROOT-LEVEL END TAG
			osw.write("</"+encode(fRootElement.getTag())+">");
			return true;
		}
		catch(Exception E)
		{
			return false;
		}
		finally
		{
			try
			{
				osw.close();
			}
			catch(Exception E)
			{}
		}
	}
	/**
	 * Writes every child in depth-first order, and each child's comment goes before its tag.
	 * Children with no elements are written on one line, from start tag to end tag.
	 */
	private static void listChildren(Element element, OutputStreamWriter osw, boolean generateBeautifiedXMLOutput) throws IOException
	{
		if (element.hasElements())
		{
			int n = element.getElements().size();
			for(int i=0; i<=n-1; i++)
		    {
				Element child = element.getElements().get(i);
				String indent = "";
				if (generateBeautifiedXMLOutput)
				{
					int p = child.getLevel();
					for(int l=0; l<=p-1; l++)
					{
						indent += "    ";
					}
				}
				// CHILD-LEVEL COMMENTARY IF PRESENT
				if (child.hasComment())
				{
					osw.write(indent+"<!-- "+encode(child.getComment())+" -->");
					if (generateBeautifiedXMLOutput) osw.write("\r\n");
				}
				// CHILD-LEVEL START TAG
				osw.write(indent+"<"+encode(child.getTag()));
				// CHILD-LEVEL ATTRIBUTES IF ATTRIBUTES (OPTIONAL)
				if (child.hasAttributes())
				{
					int m = child.getAttributes().size();
					for(int j=0; j<=m-1; j++)
					{
						if ((child.getAttributes().get(j)).getDescription() != null)
						{
							if (!(child.getAttributes().get(j)).getDescription().equals(""))
							{
								osw.write(" "+encode(child.getAttributes().get(j).getDescription()));
								osw.write("=\"");
								osw.write(encode(child.getAttributes().get(j).getValue()));
								osw.write("\"");
							}
						}
					}
				}
				// CHILD-LEVEL END-TAG BRACKET (i.e. <CHILD ATTR1="ATTVAL1">) or <CHILD>)
				osw.write(">"); 
				// CHILD-LEVEL CONTENT DATA OR ELEMENTS ?
				if (child.hasElements() == false)
				{
					if (child.hasValue())
					{
						osw.write(encode(child.getValueAsString()));
					}
					// CHILD_LEVEL END-TAG (</CHILD>)
					osw.write("</"+encode(child.getTag())+">");
					if (generateBeautifiedXMLOutput) osw.write("\r\n");
				}
				else
				{
					if (generateBeautifiedXMLOutput) osw.write("\r\n");
					// PARSE AND ADD ALL CHILDREN TO THE CURRENT ELEMENT
					listChildren(child,osw,generateBeautifiedXMLOutput);
					// CHILD-LEVEL END TAG (</CHILD>)
					osw.write(indent+"</"+encode(child.getTag())+">");
					if (generateBeautifiedXMLOutput) osw.write("\r\n");
				}
			}
		}
		return;
	}
	/**
	 * After this call getRootElement() returns null, and saveToFile fails and returns false.
	 */
	public void clear()
	{
		fRootElement = null;
	}
	public static void main(String[] args) throws IOException
	{
		// test
		String valueOne = "A field to store some kind of information";
		String valueTwo = "A string encoded as base 64";
		boolean valueThree = true;
		byte valueFour = -123;
		double valueFive = 4.2323;
		float valueSix = -4.2323F;
		byte[] valueSeven = null;
		try{
			MessageDigest hash = MessageDigest.getInstance("SHA-1");
			hash.update("get the message digest of this message\n\r".getBytes("UTF-8"));
			hash.update("which is composed of these two lines\n\r".getBytes("UTF-8"));
			valueSeven = hash.digest();
		}
		catch(Exception E)
		{
			// if 0..255 values count -> 256 elements
			valueSeven = new byte[256];
			// set all values in bytearray to value of their index
			int n = valueSeven.length;
			for(int i=0;i<=n-1; i++)
			{
				valueSeven[i] = (byte)i;
			}
		}
		
		int valueEight = 434343;
		long valueNine = Long.parseLong("34234343434423");
		short valueTen = -31213;
		String valueEleven = "A string";
		
		
		XMLFileStore xml = new XMLFileStore("TEST","This is an XMLFileStore .xml file!");
		
		String FIRST_SECTION = "FIRST_SECTION";
		String SECOND_SECTION = "SECOND_SECTION";
		String THIRD_SECTION = "THIRD_SECTION";
		
		String FIRST_VALUE = "FIRST_VALUE";
		String SECOND_VALUE = "SECOND_VALUE";
		String THIRD_VALUE = "THIRD_VALUE";
		String FOURTH_VALUE = "FOURTH_VALUE";
		String FIFTH_VALUE = "FIFTH_VALUE";
		String SIXTH_VALUE = "SIXTH_VALUE";
		String SEVENTH_VALUE = "SEVENTH_VALUE";
		String EIGHTH_VALUE = "EIGHTH_VALUE";
		String NINTH_VALUE = "NINTH_VALUE";
		String TENTH_VALUE = "TENTH_VALUE";
		String ELEVENTH_VALUE = "ELEVENTH_VALUE";
		
		// getSection and getElement return null for missing tags, so the sections and elements are
		// added first.
		xml.getRootElement().addSection(FIRST_SECTION);
		xml.getRootElement().addSection(SECOND_SECTION);
		xml.getRootElement().addSection(THIRD_SECTION);
		xml.getRootElement().getSection(FIRST_SECTION).addElement(FIRST_VALUE).setValue(valueOne);
		xml.getRootElement().getSection(FIRST_SECTION).addElement(SECOND_VALUE).setValueAsBase64(valueTwo);
		xml.getRootElement().getSection(SECOND_SECTION).addElement(THIRD_VALUE).setValueAsBoolean(valueThree);
		xml.getRootElement().getSection(FIRST_SECTION).addElement(FOURTH_VALUE).setValueAsByte(valueFour);
		xml.getRootElement().getSection(SECOND_SECTION).addElement(FIFTH_VALUE).setValueAsDouble(valueFive);
		xml.getRootElement().getSection(THIRD_SECTION).addElement(SIXTH_VALUE).setValueAsFloat(valueSix);
		xml.getRootElement().getSection(FIRST_SECTION).addElement(SEVENTH_VALUE).setValueAsHex(valueSeven);
		xml.getRootElement().getSection(FIRST_SECTION).addElement(EIGHTH_VALUE).setValueAsInteger(valueEight);
		xml.getRootElement().getSection(SECOND_SECTION).addElement(NINTH_VALUE).setValueAsLongInteger(valueNine);
		xml.getRootElement().getSection(THIRD_SECTION).addElement(TENTH_VALUE).setValueAsShortInteger(valueTen);
		xml.getRootElement().getSection(FIRST_SECTION).addElement(ELEVENTH_VALUE).setValueAsString(valueEleven);
		
		String readOne =  xml.getRootElement().getSection(FIRST_SECTION).getElement(FIRST_VALUE).getValue();
		String readTwo =  xml.getRootElement().getSection(FIRST_SECTION).getElement(SECOND_VALUE).getDecodedBase64ValueAsString();
		boolean readThree =  xml.getRootElement().getSection(SECOND_SECTION).getElement(THIRD_VALUE).getValueAsBoolean();
		byte readFour = xml.getRootElement().getSection(FIRST_SECTION).getElement(FOURTH_VALUE).getValueAsByte();
		double readFive = xml.getRootElement().getSection(SECOND_SECTION).getElement(FIFTH_VALUE).getValueAsDouble();
		float readSix = xml.getRootElement().getSection(THIRD_SECTION).getElement(SIXTH_VALUE).getValueAsFloat();
		byte[] readSeven = xml.getRootElement().getSection(FIRST_SECTION).getElement(SEVENTH_VALUE).getDecodedHexValue();
		int readEight = xml.getRootElement().getSection(FIRST_SECTION).getElement(EIGHTH_VALUE).getValueAsInteger();
		long readNine = xml.getRootElement().getSection(SECOND_SECTION).getElement(NINTH_VALUE).getValueAsLongInteger();
		short readTen = xml.getRootElement().getSection(THIRD_SECTION).getElement(TENTH_VALUE).getValueAsShortInteger();
		String readEleven = xml.getRootElement().getSection(FIRST_SECTION).getElement(ELEVENTH_VALUE).getValueAsString();
		System.out.println("value  1 "+valueOne);
		System.out.println("read   1 "+readOne);
		System.out.println("value  2 "+valueTwo);
		System.out.println("read   2 "+readTwo);
		System.out.println("value  3 "+valueThree);
		System.out.println("read   3 "+readThree);
		System.out.println("value  4 "+valueFour);
		System.out.println("read   4 "+readFour);
		System.out.println("value  5 "+valueFive);
		System.out.println("read   5 "+readFive);
		System.out.println("value  6 "+valueSix);
		System.out.println("read   6 "+readSix);
		System.out.println("value  7 "+Utils.toHex(valueSeven));
		System.out.println("read   7 "+Utils.toHex(readSeven));
		System.out.println("value  8 "+valueEight);
		System.out.println("read   8 "+readEight);
		System.out.println("value  9 "+valueNine);
		System.out.println("read   9 "+readNine);
		System.out.println("value 10 "+valueTen);
		System.out.println("read  10 "+readTen);
		System.out.println("value 11 "+valueEleven);
		System.out.println("read  11 "+readEleven);
	}
}
