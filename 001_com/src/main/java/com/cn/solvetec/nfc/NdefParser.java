/*
 * Turns the records of an NDEF message into NfcItems. Each record is tried as PrimaryRecord, then
 * TextRecord, then FallbackRecord, and the first match is kept. A record matching none is skipped,
 * so the list can be shorter than the record array or empty.
 */
package com.cn.solvetec.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.ArrayList;
import java.util.List;

public class NdefParser {

	 public static List<NfcItem> parse(NdefMessage ndefMessage) {
	        return parseRecords(ndefMessage.getRecords());
	    }

	    public static List<NfcItem> parseRecords(NdefRecord[] records) {
	        List<NfcItem> elements = new ArrayList();
	        for(NdefRecord record : records){
	            if(PrimaryRecord.matches(record)) {
	                elements.add(PrimaryRecord.parse(record));
	            } else if(TextRecord.matches(record)) {
	                elements.add(TextRecord.parse(record));
	            }else
	            if(FallbackRecord.matches(record)) {
	                elements.add(FallbackRecord.parse(record));
	            }
	        }
	        return elements;
	    }
}
