package com.cn.solvetec.nfc;

import android.net.Uri;
import android.nfc.NdefRecord;

import com.google.common.base.Preconditions;

/**
 * A URI record (well-known URI, absolute URI or the URI of a smart poster); its text is the URI.
 */
public class PrimaryRecord implements NfcItem {

    private final Uri uri;

    private PrimaryRecord(Uri uri) {
        this.uri = Preconditions.checkNotNull(uri);
    }

    public static PrimaryRecord parse(NdefRecord record) {
        Uri uri = record.toUri();
        Preconditions.checkArgument(uri != null);
        return new PrimaryRecord(uri);
    }

    public static boolean matches(NdefRecord record) {
        return record.toUri() != null;
    }

    @Override
    public String getText() {
        return uri.toString();
    }
}
