package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A modal dialog on the community canvas. While it is open it gets the keys and onTick runs once
 * a frame; FIRE or the left soft key sets state 1 (confirmed), the right soft key state 2, and the
 * dialog closes after the tick that sees the answer.
 */
public abstract class Step {
    public int state;
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public abstract void onTick();

    void handleKey(int key) {
        if (key == 8 || key == 98)
            state = 1;
        else if (key == 99)
            state = 2;
    }

    void paint(Graphics g, int w, int h) {
        int bw = w * 2 / 3, bh = g.getFont().getHeight() * 3;
        StoreUtil.fillBox(g, 0xECECEC, (w - bw) / 2, (h - bh) / 2, bw, bh);
        g.setColor(0x393535);
        g.drawRect((w - bw) / 2, (h - bh) / 2, bw, bh);
        g.drawString(message, w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        StoreUtil.fillBox(g, 0x393535, 0, h - 25, w, 25);
        g.setColor(0xFFFFFF);
        int top = h - 25 + (25 - g.getFont().getHeight() >> 1);
        g.drawString("确定", 9, top, Graphics.TOP | Graphics.LEFT);
        g.drawString("取消", w - 9, top, Graphics.TOP | Graphics.RIGHT);
    }
}
