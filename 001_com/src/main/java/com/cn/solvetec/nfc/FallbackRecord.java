package com.cn.solvetec.nfc;

import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;

import java.nio.charset.Charset;

/**
 * A record that names a MIME type, e.g. text/plain (what NfcManager's dispatch filter takes); its
 * text is the payload read as UTF-8.
 */
public class FallbackRecord implements NfcItem {

    private final String text;

    private FallbackRecord(String text) {
        this.text = text;
    }

    public static FallbackRecord parse(NdefRecord record) {
        Preconditions.checkArgument(record.toMimeType() != null);
        return new FallbackRecord(new String(record.getPayload(), Charset.forName("UTF-8")));
    }

    public static boolean matches(NdefRecord record) {
        return record.toMimeType() != null;
    }

    @Override
    public String getText() {
        return text;
    }
}
