/*
 * Stand-in for the printer maker's command SDK, which no registry serves: builds TSPL label
 * commands, each a text line ending in CR LF (text in GB18030), from the public TSPL reference.
 * Only the members GprinterPulg calls.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Vector;

public class LabelCommand {

    /** Drawer pins: 2 and 5, numbered 0 and 1 in ESC p and CASHDRAWER. */
    public enum FOOT {
        F2, F5
    }

    public enum DIRECTION {
        FORWARD
    }

    public enum MIRROR {
        NORMAL
    }

    public enum RESPONSE_MODE {
        ON
    }

    public enum ROTATION {
        ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    /** Multiplier 1 to 10. */
    public enum FONTMUL {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8, MUL_9, MUL_10
    }

    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");
        final String name;

        FONTTYPE(String name) {
            this.name = name;
        }
    }

    public enum BARCODETYPE {
        CODE128("128"), CODE93("93"), CODE39("39"), UPCA("UPCA"), UPCE("UPCE"), EAN13("EAN13"),
        EAN8("EAN8"), ITF25("25"), CODABAR("CODA");
        final String name;

        BARCODETYPE(String name) {
            this.name = name;
        }
    }

    /** Human-readable line under a barcode: 0 none, 1 shown. */
    public enum READABEL {
        DISABLE, EANBEL
    }

    public enum EEC {
        LEVEL_L
    }

    public enum BITMAP_MODE {
        OVERWRITE
    }

    private final Vector<Byte> command = new Vector<>();

    private void addLine(String line) {
        addBytes((line + "\r\n").getBytes(EscCommand.GB18030));
    }

    private void addBytes(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    private static int degrees(ROTATION rotation) {
        return rotation.ordinal() * 90;
    }

    /** The bitmap scaled to width pixels, keeping its aspect ratio. */
    static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), false);
    }

    /**
     * The bitmap as rows of dots, eight to a byte, first dot in the high bit. A dot is dark where
     * the pixel is opaque and darker than mid grey; dark dots are 1 when darkIsOne, else 0.
     */
    static byte[] toDots(Bitmap bitmap, boolean darkIsOne) {
        int width = bitmap.getWidth();
        int rowBytes = (width + 7) / 8;
        byte[] dots = new byte[rowBytes * bitmap.getHeight()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < rowBytes * 8; x++) {
                boolean dark = false;
                if (x < width) {
                    int pixel = bitmap.getPixel(x, y);
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    dark = Color.alpha(pixel) >= 128 && luminance < 128;
                }
                if (dark == darkIsOne) {
                    dots[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return dots;
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addLine("DIRECTION " + direction.ordinal() + "," + mirror.ordinal());
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        addLine("SET RESPONSE " + mode.name());
    }

    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    public void addTear(EscCommand.ENABLE enable) {
        addLine("SET TEAR " + enable.name());
    }

    public void addCls() {
        addLine("CLS");
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale,
                        String text) {
        addLine("TEXT " + x + "," + y + ",\"" + font.name + "\"," + degrees(rotation) + ","
                + (xScale.ordinal() + 1) + "," + (yScale.ordinal() + 1) + ",\"" + text + "\"");
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable,
                             ROTATION rotation, int narrow, int wide, String content) {
        addLine("BARCODE " + x + "," + y + ",\"" + type.name + "\"," + height + "," + readable.ordinal()
                + "," + degrees(rotation) + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    /** QRCODE x,y,ECC level,cell width,A (automatic encoding),rotation,"data" */
    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String data) {
        addLine("QRCODE " + x + "," + y + "," + level.name().substring(6) + "," + cellWidth + ",A,"
                + degrees(rotation) + ",\"" + data + "\"");
    }

    /** BITMAP x,y,width in bytes,height,mode,data: the bitmap scaled to width dots, 0 printing black. */
    public void addBitmap(int x, int y, BITMAP_MODE mode, int width, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Bitmap scaled = scaleToWidth(bitmap, width);
        addBytes(("BITMAP " + x + "," + y + "," + (width + 7) / 8 + "," + scaled.getHeight() + "," + mode.ordinal() + ",")
                .getBytes(EscCommand.GB18030));
        addBytes(toDots(scaled, false));
        addLine("");
    }

    public void addPrint(int sets, int copies) {
        addLine("PRINT " + sets + "," + copies);
    }

    public void addSound(int level, int interval) {
        addLine("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int onTime, int offTime) {
        addLine("CASHDRAWER " + foot.ordinal() + "," + onTime + "," + offTime);
    }
}
