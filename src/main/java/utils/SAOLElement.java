/*
 * Serializable record for one dictionary entry, holding ids, a code, text, a date and a char
 * distance, plus three comparators for sorting lists of entries. A static factory also records the
 * last element it built in a field shared by every instance.
 */
package utils;

import java.io.Serializable;
import java.util.Comparator;

/** SAOL dictionary element
 */
public class SAOLElement implements Serializable{

	public Integer _rowID;
	public Integer _article;
	public Integer _code;
	public String _data;
	public String _date;
	public char _dist;
	/**
	 * Shared by all instances: elementWithRowID overwrites it, and getSOElement returns it no
	 * matter which object is asked.
	 */
	public static SAOLElement elem;

	public static SAOLElement elementWithRowID(Integer rowID, Integer article, Integer code, String data)
	{
		elem = new SAOLElement ();
		elem._rowID = rowID;
		elem._article = article;
		elem._code = code;
		elem._data = data;
		return elem;
	}

	public SAOLElement()
	{
		
	}
	public SAOLElement(Integer rowID, Integer article, Integer code, String data, String formattedDate) {
		super();
		this._rowID = rowID;
		this._article = article;
		this._code = code;
		this._data = data;
		this._date = formattedDate;
	}
	
	/**
	 * Compares article, rowID, code and data only; _date and _dist are ignored, and a null in any
	 * of those four fields on this object throws.
	 */
	@Override
	public boolean equals(Object anObject) {
		SAOLElement other = (SAOLElement) anObject;
		if (!_article.equals (other._article))
			return false;
		if (!_rowID.equals (other._rowID))
			return false;
		if(!_code.equals (other._code))
			return  false;
		if(!_data.equals (other._data))
			return false;
		return true;
	}
	
	private int get_dist(){
		return _dist;
	}

	public String getDescription()
	{
		String rowID;
		String articleID;
		String code;
		String dist;

		rowID = String.valueOf(_rowID);
		articleID =  String.valueOf(_article);
		code =  String.valueOf(_code);
		// get_dist widens the char to int, so a _dist of (char) 3 prints as "distance: 3", not as
		// a character.
		dist = String.valueOf(get_dist());
		String result = "rowID: "+rowID+" articleID: "+articleID+" code: " +code+
			" Data: "+_data+
			" distance: "+dist;
		return result;

	}

	public SAOLElement getSOElement()
	{
		return elem;
	}

	public static class AlphabeticComparator implements Comparator<SAOLElement>
	{
		
		/**
		 * Orders by article number, then by rowID; the text is never compared.
		 */
		@Override
		public int compare(SAOLElement lhs, SAOLElement rhs) {
			if (lhs._article < rhs._article)
				return -1;
			else if (lhs._article > rhs._article)
				return 1;
			else
				return lhs._rowID.compareTo (rhs._rowID);
		}
		
	}
	
	public static class DistanceComparator implements Comparator<SAOLElement>
	{

		/**
		 * Smaller distance first, with ties broken by String.compareTo on the text.
		 */
		@Override
		public int compare(SAOLElement lhs, SAOLElement rhs) {
			if (lhs._dist < rhs._dist)
				return -1;
			else if (lhs._dist > rhs._dist)
				return 1;
			else
				return lhs._data.compareTo (rhs._data);
		}
		
	}

	public static class ReverseDateComparator implements Comparator<SAOLElement>
	{

		/**
		 * Plain string order on _date, earliest first for yyyy-MM-dd values, since that layout
		 * sorts the same as text and as time; a null date throws.
		 */
		@Override
		public int compare(SAOLElement lhs, SAOLElement rhs) {
			String dateLhs = lhs._date;
			String dateRhs = rhs._date;
			return dateLhs.compareTo(dateRhs);
		}

	}
}
