/*
 * List item that carries an enter timestamp and counts as valid only when that timestamp is
 * positive.
 */
package com.norvilia.loveyou.module.group.history.historymodel;

public class BottomData extends ItemData{
    private long enterTimestamp;

    public BottomData(int type, long enterTimestamp) {
        super(type, false);
        this.enterTimestamp = enterTimestamp;
    }

    @Override
    public boolean checkArgs() {
        boolean b = true;
        if (enterTimestamp <= 0) {
            b = false;
            log("enterTimestamp不能0");
        }
        return b;
    }

    public long getEnterTimestamp() {
        return enterTimestamp;
    }

    public void setEnterTimestamp(long enterTimestamp) {
        this.enterTimestamp = enterTimestamp;
    }

    @Override
    public String toString() {
        // Appends to the ItemData text, so the base fields print before enterTimestamp.
        return super.toString() + "BottomData{" +
                "enterTimestamp=" + enterTimestamp +
                '}';
    }
}
