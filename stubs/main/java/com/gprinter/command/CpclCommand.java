/*
 * Stand-in for the printer maker's command SDK, which no registry serves: builds CPCL commands,
 * each a text line ending in CR LF, from the public CPCL reference. Only the members GprinterPulg
 * calls.
 */
package com.gprinter.command;

import java.util.Vector;

public class CpclCommand {

    public enum ALIGNMENT {
        CENTER
    }

    public enum TEXT_FONT {
        FONT_4(4);
        final int value;

        TEXT_FONT(int value) {
            this.value = value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    private void addLine(String line) {
        for (byte b : (line + "\r\n").getBytes(EscCommand.GB18030)) {
            command.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    /** ! offset 200 200 height quantity: starts a label at 200 dpi. */
    public void addInitializePrinter(int height, int quantity) {
        addLine("! 0 200 200 " + height + " " + quantity);
    }

    public void addJustification(ALIGNMENT alignment) {
        addLine(alignment.name());
    }

    public void addSetmag(int width, int height) {
        addLine("SETMAG " + width + " " + height);
    }

    /** TEXT font size x y data, in the font's size 0. */
    public void addText(TEXT_FONT font, int x, int y, String text) {
        addLine("TEXT " + font.value + " 0 " + x + " " + y + " " + text);
    }

    public void addPrint() {
        addLine("PRINT");
    }
}
