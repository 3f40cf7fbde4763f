package com.lorvalia.hce;

import com.LorvaLia.GTCUPAPI.SDSCException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds READ RECORD commands built from AFL data and two selection responses. Entries are keyed as
 * 0xB2 << 16 | P1 << 8 | P2.
 */
public final class ApduRouter {
    private static byte insCode;
    private static byte selectClass;
    private static byte stateReady = 1;
    private static byte stateActive = 2;
    private static byte[] selectAidV1;
    private static byte[] selectAidV2;
    private static byte[] selectAidV3;
    private static byte[] selectAidV4;
    private static byte[] selectPpse;
    private static byte[] selectPpseLong;
    protected boolean active;
    private GOTrustmicroSDHandler microSdHandler;
    private byte sequence;
    private byte[] auxBuffer;
    private byte[] mainBuffer;
    Hashtable entries;
    private Hashtable pendingEntries;
    private byte[] primaryResponse;
    private byte[] secondaryResponse;

    static {
        // The second and fourth arrays repeat the one before them with a trailing zero byte, and
        // so does ppseLong. Matching uses exact Arrays.equals, so each form of a SELECT needs its
        // own array.
        byte[] aidV1 = new byte[]{0, -92, 4, 0, 7, -96, 0, 0, 3, 51, 1, 1};
        selectAidV1 = aidV1;
        byte[] aidV2 = new byte[]{0, -92, 4, 0, 7, -96, 0, 0, 3, 51, 1, 1, 0};
        selectAidV2 = aidV2;
        byte[] aidV3 = new byte[]{0, -92, 4, 0, 8, -96, 0, 0, 3, 51, 1, 1, 1};
        selectAidV3 = aidV3;
        byte[] aidV4 = new byte[]{0, -92, 4, 0, 8, -96, 0, 0, 3, 51, 1, 1, 1, 0};
        selectAidV4 = aidV4;
        byte[] ppse = new byte[]{0, -92, 4, 0, 14, 50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49};
        selectPpse = ppse;
        byte[] ppseLong = new byte[]{0, -92, 4, 0, 14, 50, 80, 65, 89, 46, 83, 89, 83, 46, 68, 68, 70, 48, 49, 0};
        selectPpseLong = ppseLong;
    }

    protected ApduRouter() {
        super();
        byte[] auxCommand = new byte[]{0, -78, 5, 52, 0};
        byte[] mainCommand = new byte[]{-128, -88, 0, 0, 35, -125, 33, 38, 0, 0, -128, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 21, 96, 0, 0, 0, 0, 0, 1, 86, -108, 16, 32, 0, 0, 19, 9, 38};
        this.entries = new Hashtable();
        this.pendingEntries = new Hashtable();
        // Both responses start as ten zero bytes. getSelectedResponse returns them like that until
        // the setters replace them.
        this.primaryResponse = new byte[10];
        this.secondaryResponse = new byte[10];
    }

    // Walks the AFL (tag 0x94) of a format 2 response and exchanges the selected READ RECORD commands
    private void fillAndExchange(GOTrustmicroSDHandler handler, byte[] data, int size) throws LorvaLiaHCEmicroSDException {
        // Cleared first, so a response without tag 0x77 or without tag 0x94 leaves nothing to
        // exchange.
        this.pendingEntries.clear();
        byte[] command = new byte[5];
        if(data[0] == 119) {
            int pos;
            // 0x81 means the template length takes an extra byte. Either way, the walk also skips
            // four bytes after the header and assumes they form one complete element.
            if(data[1] == -127) {
                pos = 7;
            } else {
                pos = 6;
            }
            // Each step skips the tag, one length byte and the value, so the walk is correct only
            // for single-byte tags and lengths.
            for(; pos < size; pos = (data[pos] & 0xFF) + 1 + (pos + 1)) {
                if(data[pos] == -108) {
                    pos++;
                    // Each AFL group is four bytes. A length that is not a multiple of four drops
                    // the remainder; for example, 10 gives two groups.
                    int groupCount = (data[pos] & 0xFF) / 4;
                    command[0] = 0;
                    command[1] = -78;
                    int group = 0;
                    int offset = pos + 1;
                    while(group < groupCount) {
                        // ORing 4 into P2 tells READ RECORD that P1 is a record number. For
                        // example, AFL byte 0x08 gives P2 0x0C.
                        command[3] = (byte)(data[offset] | 4);
                        int key = 0xB20000 | command[3] & 0xFF;
                        int record = data[offset + 1];
                        byte lastRecord = data[offset + 2];
                        // The record bounds are signed bytes, and a first record above the last
                        // builds nothing. For example, records 1 to 3 with P2 0x0C give keys
                        // 0xB2010C, 0xB2020C and 0xB2030C.
                        for(; record <= lastRecord; record++) {
                            command[2] = (byte)record;
                            /**
                             * Shifting command[2] sign-extends it, but the 0xFF00 mask keeps only
                             * P1.
                             */
                            key = key & 0xFF00FF | command[2] << 8 & 0xFF00;
                            /**
                             * Only record 3 with P2 0x24, record 1 with P2 0x5C and any record
                             * with P2 0x34 go to pendingEntries. storeEntries takes exactly the
                             * others.
                             */
                            if(key == 0xB20324 || key == 0xB2015C || (0xFF00FF & key) == 0xB20034) {
                                // The entry copies the command because this buffer is rewritten
                                // for the next record. A repeated key replaces the earlier entry.
                                this.pendingEntries.put(key, new ApduEntry(this, command, 0, 5));
                            }
                        }
                        group++;
                        offset += 4;
                    }
                    // Only the first tag 0x94 is used.
                    break;
                }
            }
        }

        // Hashtable enumeration order is unspecified, so commands are not sent in record order. A
        // failed exchange propagates and leaves the remaining entries without a response.
        Enumeration pending = this.pendingEntries.elements();
        while(pending.hasMoreElements()) {
            ApduEntry entry = (ApduEntry) pending.nextElement();
            byte[] response = handler.goApduExchange(entry.command);
            entry.setResponse(response, 0, response.length);
        }
    }

    private void setActive(boolean active) {
    }

    protected final void initialize(GOTrustmicroSDHandler handler) throws LorvaLiaHCEmicroSDException {
        this.microSdHandler = handler;
        this.pendingEntries.clear();
        Enumeration stored = this.entries.elements();
        while(stored.hasMoreElements()) {
            ApduEntry entry = (ApduEntry) stored.nextElement();
            byte[] response = handler.goApduExchange(entry.command);
            entry.setResponse(response, 0, response.length);
        }
    }

    // Builds READ RECORD commands from the AFL (tag 0x94) of a format 1 response, skipping the pending ones
    private void storeEntries(byte[] data, int size) {
        byte[] command = new byte[5];
        // Cleared first, so input without tag 0x70 or tag 0x94 leaves no entries.
        this.entries.clear();
        if(data[0] == 112) {
            // Format 1 starts its elements at index 2, which assumes a one-byte template length.
            for(int pos = 2; pos < size; pos = (data[pos] & 0xFF) + 1 + (pos + 1)) {
                if(data[pos] == -108) {
                    pos++;
                    int groupCount = (data[pos] & 0xFF) / 4;
                    command[0] = 0;
                    command[1] = -78;
                    int group = 0;
                    int offset = pos + 1;
                    while(group < groupCount) {
                        command[3] = (byte)(data[offset] | 4);
                        int key = 0xB20000 | command[3] & 0xFF;
                        int record = data[offset + 1];
                        byte lastRecord = data[offset + 2];
                        for(; record <= lastRecord; record++) {
                            command[2] = (byte)record;
                            key = key & 0xFF00FF | command[2] << 8 & 0xFF00;
                            /**
                             * This is the complement of the filter in fillAndExchange, so a key
                             * lands in only one of the two tables.
                             */
                            if(key != 0xB20324 && key != 0xB2015C && (0xFF00FF & key) != 0xB20034) {
                                this.entries.put(key, new ApduEntry(this, command, 0, 5));
                            }
                        }
                        group++;
                        offset += 4;
                    }
                    // Only the first tag 0x94 is used.
                    return;
                }
            }
        }
    }

    // Builds the selected READ RECORD commands from the AFL (tag 0x94) of a format 2 response
    private void storeSelectEntries(byte[] data, int size) {
        // pendingEntries is not cleared here, so repeated calls add to it until fillAndExchange or
        // initialize clears it.
        byte[] command = new byte[5];
        if(data[0] == 119) {
            int pos;
            if(data[1] == -127) {
                pos = 7;
            } else {
                pos = 6;
            }
            for(; pos < size; pos = (data[pos] & 0xFF) + 1 + (pos + 1)) {
                if(data[pos] == -108) {
                    pos++;
                    int groupCount = (data[pos] & 0xFF) / 4;
                    command[0] = 0;
                    command[1] = -78;
                    int group = 0;
                    int offset = pos + 1;
                    while(group < groupCount) {
                        command[3] = (byte)(data[offset] | 4);
                        int key = 0xB20000 | command[3] & 0xFF;
                        int record = data[offset + 1];
                        byte lastRecord = data[offset + 2];
                        for(; record <= lastRecord; record++) {
                            command[2] = (byte)record;
                            key = key & 0xFF00FF | command[2] << 8 & 0xFF00;
                            if(key == 0xB20324 || key == 0xB2015C || (0xFF00FF & key) == 0xB20034) {
                                this.pendingEntries.put(key, new ApduEntry(this, command, 0, 5));
                            }
                        }
                        group++;
                        offset += 4;
                    }
                    return;
                }
            }
        }
    }

    private byte[] getPrimaryResponse(byte[] apdu) throws LorvaLiaHCEmicroSDException {
        try {
            byte[] selected = null;
            if(PbocAcceleratorSettings.enabled) {
                if(Arrays.equals(apdu, ApduRouter.selectPpse)) {
                    selected = this.primaryResponse;
                }
                else if(Arrays.equals(apdu, ApduRouter.selectPpseLong)) {
                    selected = this.primaryResponse;
                }
            }

            return selected;
        }
        catch(SDSCException e) {
            throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
        }
    }

    private byte[] resolveResponse(byte[] apdu) throws LorvaLiaHCEmicroSDException {
        try {
            byte[] selected = null;
            if(!PbocAcceleratorSettings.enabled) {
                return null;
            }
            if(Arrays.equals(apdu, ApduRouter.selectAidV1)) {
                selected = this.secondaryResponse;
            }
            else if(Arrays.equals(apdu, ApduRouter.selectAidV2)) {
                selected = this.secondaryResponse;
            }
            else if(Arrays.equals(apdu, ApduRouter.selectAidV3)) {
                selected = this.secondaryResponse;
            }
            else if(Arrays.equals(apdu, ApduRouter.selectAidV4)) {
                selected = this.secondaryResponse;
            }
            else if(Arrays.equals(apdu, ApduRouter.selectPpse)) {
                selected = this.secondaryResponse;
            }
            else if(Arrays.equals(apdu, ApduRouter.selectPpseLong)) {
                selected = this.secondaryResponse;
            }

            return this.primaryResponse;
        }
        catch(SDSCException e) {
            throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
        }
    }

    private void setPrimaryResponse(byte[] response) {
        this.primaryResponse = response;
    }

    private void setSecondaryResponse(byte[] response) {
        this.secondaryResponse = response;
    }

    private byte[] exchangeApdu(byte[] apdu) throws LorvaLiaHCEmicroSDException {
        byte[] response = this.microSdHandler.goApduExchange(apdu);
        // apdu must be at least 17 bytes long. Byte 16 is kept for isNextSequence.
        this.sequence = apdu[16];
        return response;
    }

    private boolean isNextSequence(byte[] apdu) {
        // sequence is widened to int before adding, so after 127 the sum is 128 and no byte can
        // match.
        boolean next = apdu[16] == this.sequence + 1 ? true : false;
        return next;
    }

    protected final byte[] getStoredResponse(byte[] key) {
        // The key is the first four bytes, read big-endian; for example, 00 B2 01 0C maps to
        // 0xB2010C. The result is null for an unknown key or an entry whose response is unset.
        ApduEntry entry = (ApduEntry) this.entries.get((key[0] & 255) << 24 | (key[1] & 255) << 16 | (key[2] & 255) << 8 | key[3] & 255);
        return entry == null ? null : entry.response;
    }

    /**
     * Only exact matches count: the AID selects return secondaryResponse and the PPSE selects
     * return primaryResponse. The result is null when PbocAcceleratorSettings.enabled is false or
     * nothing matches.
     */
    protected final byte[] getSelectedResponse(byte[] apdu) throws LorvaLiaHCEmicroSDException {
        try {
            byte[] selected = null;
            if(PbocAcceleratorSettings.enabled) {
                if(Arrays.equals(apdu, ApduRouter.selectAidV1)) {
                    selected = this.secondaryResponse;
                }
                else if(Arrays.equals(apdu, ApduRouter.selectAidV2)) {
                    selected = this.secondaryResponse;
                }
                else if(Arrays.equals(apdu, ApduRouter.selectAidV3)) {
                    selected = this.secondaryResponse;
                }
                else if(Arrays.equals(apdu, ApduRouter.selectAidV4)) {
                    selected = this.secondaryResponse;
                }
                else if(Arrays.equals(apdu, ApduRouter.selectPpse)) {
                    selected = this.primaryResponse;
                }
                else if(Arrays.equals(apdu, ApduRouter.selectPpseLong)) {
                    selected = this.primaryResponse;
                }
            }

            return selected;
        }
        catch(SDSCException e) {
            throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
        }
    }
}
