package com.cn.solvetec.nfc;

import android.nfc.NdefRecord;

import com.cn.solvetec.Util.Logger;
import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TextRecord implements NfcItem {

    private final String language;
    private final String text;

    /**
     * @param language the language code
     * @param text a string in {@code language}
     */
    private TextRecord(String language, String text) {
        this.language = Preconditions.checkNotNull(language);
        this.text = Preconditions.checkNotNull(text);
        Logger.error("TextRecord  new",this.text);
    }

    /**
     * Returns a text element representing the contents of {@code record}.
     *
     * @throws IllegalArgumentException if {@code record} is not a valid Text
     *     record
     */
    public static TextRecord parse(NdefRecord record) {
        try {
            // Both checks throw IllegalArgumentException, which matches() treats as "not a text
            // record".
            Preconditions.checkArgument(record.getTnf() == NdefRecord.TNF_WELL_KNOWN);
            Preconditions.checkArgument(Arrays.equals(record.getType(), NdefRecord.RTD_TEXT));
            
            // Status byte: bit 7 selects UTF-16, the low 6 bits hold the language code length.
            byte[] payload = record.getPayload();
            Preconditions.checkArgument(payload != null && payload.length > 0);
            // Octal masks: 0200 is 0x80, 0077 is 0x3F.
            String textEncoding=((payload[0]&0200)==0)?"UTF-8":"UTF-16";
            int languageCodeLength= payload[0]&0077;
            // Rejects a language length that runs past the payload, for example length 5 in a
            // 3-byte payload.
            Preconditions.checkArgument(languageCodeLength + 1 <= payload.length);
            String language= new String(payload,1,languageCodeLength,"US-ASCII");
            
            // The text starts after the status byte and the language code. With status 0x02 and
            // "en", it starts at offset 3.
            String text= new String(payload,languageCodeLength+1, payload.length-languageCodeLength-1,textEncoding);
            
            return new TextRecord( language, text);


        } catch (UnsupportedEncodingException e) {
            // shouldn't happen on compliant Android deviecs.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns whether {@code record} is a valid Text
     * record.
     */
    public static boolean matches(NdefRecord record) {
        // Matching does a full parse, so a matching record is parsed twice. Only
        // IllegalArgumentException counts as no match; other exceptions propagate.
        try {
            parse(record);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Returns a human-readable string representation of the contents of this
     * text element.
     */
    @Override
     public String getText() {
        return text;
    }

}
