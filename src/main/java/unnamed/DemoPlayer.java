package unnamed;

/**
 * A demo (script opcode 81, GameScreen.initScreen): the frames of its kind from the "frames"
 * archive, ten a kind, shown one step a second at its position until the player confirms. It is
 * its own clip for GameScreen.drawDemo.
 */
public final class DemoPlayer {
    public int step;
    private int kind;
    private int x;
    private int y;
    private Animation clip;

    public final void setKind(int kind) {
        this.kind = kind;
        setStep(0);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setStep(int step) {
        this.step = step;
        clip = new Animation(false);
        clip.setFrames(kind * 10 + step % 10, 1);
        clip.setDelay(1000);
    }

    public final DemoPlayer getClip() {
        return this;
    }

    /** The step has been shown for its time. */
    public final boolean isDone() {
        return clip.isFinished();
    }

    /** A demo never stops by itself. */
    public final boolean isStopped() {
        return false;
    }

    public final int getFrame() {
        return clip.getFrame();
    }

    public final void setFrame(int frame) {
        clip.setFrame(frame);
    }

    public final void draw(int dx, int dy) {
        clip.draw(x + dx, y + dy, -1, 100, 0);
    }
}
