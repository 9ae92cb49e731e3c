/*
 * Returns a random saying as a two-element string array, read from a raw XML resource picked by
 * the default locale. Each language's document is parsed on first need by setWiseDocument and
 * cached in its own field for later calls. If parsing fails, the exception is only printed and the
 * field stays null, so getWiseSaying returns null and the next call tries to parse again.
 */
package com.ralvotra.awesomecalendar.Wise;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;

import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WiseManager {
	private Context ctx;
	private AwesomePreference pref = null;
	private Boolean isKorean;
	
	private Document wiseDocumentEn = null;
	private Document wiseDocumentKr = null;
	
	public WiseManager() {}
	public WiseManager(Context ctx) {
		super();
		this.ctx = ctx;
		pref = AwesomePreference.getInstance(ctx);
		
		isKorean = pref.getBooleanPreference("wise");
		
	}
	
	public String[] getWiseSaying() {
		isKorean = pref.getBooleanPreference("wise");
		
		Document document = null;
		Log.d("TAG", "Locale " + Locale.getDefault());
		// Locale.KOREA is ko_KR and Locale.KOREAN is plain ko, so either form selects the Korean
		// file; any other locale, such as en_US, falls through to the English file.
		if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
			if (wiseDocumentKr == null)
				setWiseDocument(false);
			document = wiseDocumentKr;
		} else {
			if (wiseDocumentEn == null)
				setWiseDocument(true);
			document = wiseDocumentEn;
		}
		
		
		if (document != null) {
			NodeList nodeKey = document.getElementsByTagName("key");
			NodeList nodeString = document.getElementsByTagName("string");
			for (int i = 0; i< nodeKey.getLength(); i++) {
			}
			
			// each saying is stored as a pair of consecutive <string> entries
			int random = (int)(Math.random()*(nodeKey.getLength()/2));
			
			// The pair count is half the number of key elements, floored. For example, 10 keys
			// give random in 0..4, and random = 3 returns string items 6 and 7.
			return new String[] {nodeString.item(random*2).getTextContent(), nodeString.item(random*2+1).getTextContent()};
		}

		// Reached only when the document for the current locale could not be parsed.
		return null;
		
		
	}
	
	/**
	 * Parses into the Korean field when isEnglish is false and into the English field otherwise.
	 * ctx must be set, so the no-argument constructor leaves this unusable.
	 */
	private void setWiseDocument(Boolean isEnglish) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		DocumentBuilder documentBuilder = null;

		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		try {
			if (isEnglish)
				wiseDocumentEn = documentBuilder.parse(ctx.getResources().openRawResource(R.raw.wisesayings));
			else
				wiseDocumentKr = documentBuilder.parse(ctx.getResources().openRawResource(R.raw.wisesayings_ko));
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
