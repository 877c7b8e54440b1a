/*
 * Stand-in for the printer maker's command SDK, which no registry serves: builds ESC/POS receipt
 * commands from the public ESC/POS command reference. Only the members GprinterPulg calls.
 */
package com.gprinter.command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    static final Charset GB18030 = Charset.forName("GB18030");

    public enum ENABLE {
        OFF(0), ON(1);
        final int value;

        ENABLE(int value) {
            this.value = value;
        }
    }

    public enum UNDERLINE_MODE {
        OFF(0), UNDERLINE_1DOT(1);
        final int value;

        UNDERLINE_MODE(int value) {
            this.value = value;
        }
    }

    public enum CHARACTER_SET {
        CHINA(15);
        final int value;

        CHARACTER_SET(int value) {
            this.value = value;
        }
    }

    /** Magnification 1 to 5; GS ! takes magnification - 1 in each nibble. */
    public enum WIDTH_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5
    }

    public enum HEIGHT_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5
    }

    public enum FONT {
        FONTA
    }

    public enum JUSTIFICATION {
        LEFT, CENTER, RIGHT
    }

    public enum HRI_POSITION {
        NO_PRINT, ABOVE, BELOW
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** GS k m n d1..dn: a barcode of system m with its data. */
    private void addBarcode(int m, String content) {
        byte[] data = content.getBytes(Charset.forName("ISO-8859-1"));
        add(0x1d, 0x6b, m, data.length);
        add(data);
    }

    /** GS ( k pL pH cn fn parameters: a QR code function. */
    private void addQRFunction(int fn, byte[] parameters) {
        int length = parameters.length + 2;
        add(0x1d, 0x28, 0x6b, length & 0xff, length >> 8, 0x31, fn);
        add(parameters);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1b, 0x40);
    }

    /** ESC p m t1 t2: a pulse of t1 x 2 ms on, t2 x 2 ms off to the drawer pin. */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1b, 0x70, foot.ordinal(), t1, t2);
    }

    /** GS B n */
    public void addTurnReverseModeOnOrOff(ENABLE enable) {
        add(0x1d, 0x42, enable.value);
    }

    /** ESC - n */
    public void addTurnUnderlineModeOnOrOff(UNDERLINE_MODE mode) {
        add(0x1b, 0x2d, mode.value);
    }

    /** ESC R n */
    public void addSelectInternationalCharacterSet(CHARACTER_SET set) {
        add(0x1b, 0x52, set.value);
    }

    /** GS ! n */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1d, 0x21, width.ordinal() << 4 | height.ordinal());
    }

    /** ESC ! n: bit 0 font B, bit 3 emphasized, bit 4 double height, bit 5 double width, bit 7 underline. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
                                    ENABLE underline) {
        add(0x1b, 0x21, font.ordinal() | emphasized.value << 3 | doubleHeight.value << 4
                | doubleWidth.value << 5 | underline.value << 7);
    }

    /** ESC E n */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(0x1b, 0x45, enable.value);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1b, 0x61, justification.ordinal());
    }

    public void addText(String text) {
        add(text.getBytes(GB18030));
    }

    /** GS P x y */
    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(0x1d, 0x50, x, y);
    }

    /** ESC $ nL nH */
    public void addSetAbsolutePrintPosition(short position) {
        add(0x1b, 0x24, position & 0xff, position >> 8 & 0xff);
    }

    /**
     * GS v 0 m xL xH yL yH d1..dk: the bitmap scaled to width dots, one bit a dot, set where the
     * pixel is darker than mid grey. A missing bitmap adds nothing.
     */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = LabelCommand.scaleToWidth(bitmap, width);
        int rowBytes = (width + 7) / 8;
        int height = scaled.getHeight();
        add(0x1d, 0x76, 0x30, mode, rowBytes & 0xff, rowBytes >> 8, height & 0xff, height >> 8);
        add(LabelCommand.toDots(scaled, true));
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1d, 0x48, position.ordinal());
    }

    /** GS h n */
    public void addSetBarcodeHeight(byte height) {
        add(0x1d, 0x68, height);
    }

    /** GS w n */
    public void addSetBarcodeWidth(byte width) {
        add(0x1d, 0x77, width);
    }

    public void addUPCA(String content) {
        addBarcode(65, content);
    }

    public void addUPCE(String content) {
        addBarcode(66, content);
    }

    public void addEAN13(String content) {
        addBarcode(67, content);
    }

    public void addEAN8(String content) {
        addBarcode(68, content);
    }

    public void addCODE39(String content) {
        addBarcode(69, content);
    }

    public void addITF(String content) {
        addBarcode(70, content);
    }

    public void addCODABAR(String content) {
        addBarcode(71, content);
    }

    public void addCODE93(String content) {
        addBarcode(72, content);
    }

    public void addCODE128(String content) {
        addBarcode(73, content);
    }

    /** CODE128 data in code set B: "{B", then the text with each "{" written "{{". */
    public String genCodeB(String content) {
        return "{B" + content.replace("{", "{{");
    }

    /**
     * CODE128 data that packs each run of four or more digits (an even count of them) into code
     * set C, one character a digit pair, and writes the rest in code set B.
     */
    public String genCode128(String content) {
        StringBuilder data = new StringBuilder();
        String set = "";
        int i = 0;
        while (i < content.length()) {
            int run = i;
            while (run < content.length() && Character.isDigit(content.charAt(run))) {
                run++;
            }
            int pairs = run - i >= 4 ? (run - i) / 2 : 0;
            if (pairs > 0) {
                if (!set.equals("{C")) {
                    set = "{C";
                    data.append(set);
                }
                for (int p = 0; p < pairs; p++, i += 2) {
                    data.append((char) Integer.parseInt(content.substring(i, i + 2)));
                }
            }
            int end = pairs > 0 ? i : Math.max(run, i + 1);
            if (i < end) {
                if (!set.equals("{B")) {
                    set = "{B";
                    data.append(set);
                }
                data.append(content.substring(i, end).replace("{", "{{"));
                i = end;
            }
        }
        return data.toString();
    }

    /** GS ( k, function 169: error correction level 48 (L) to 51 (H). */
    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        addQRFunction(0x45, new byte[]{level});
    }

    /** GS ( k, function 167: module size in dots. */
    public void addSelectSizeOfModuleForQRCode(byte size) {
        addQRFunction(0x43, new byte[]{size});
    }

    /** GS ( k, function 180: stores the data in the symbol storage area. */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(GB18030);
        byte[] parameters = new byte[data.length + 1];
        parameters[0] = 0x30;
        System.arraycopy(data, 0, parameters, 1, data.length);
        addQRFunction(0x50, parameters);
    }

    /** GS ( k, function 181: prints the stored symbol. */
    public void addPrintQRCode() {
        addQRFunction(0x51, new byte[]{0x30});
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1b, 0x64, lines);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0a);
    }

    /** GS V 66 n: feeds n motion units, then cuts. */
    public void addCutAndFeedPaper(byte length) {
        add(0x1d, 0x56, 0x42, length);
    }

    /** DLE EOT 2: the printer answers one offline-status byte. */
    public void addQueryPrinterStatus() {
        add(0x10, 0x04, 0x02);
    }
}
