package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static int mode;
    public static GameCanvas canvas;
    public static GameScreen instance;
    private static int counter = 0;
    private byte screenState;
    private boolean showPicture;
    private int pictureId;
    private int pictureX;
    private int pictureY;
    private int pictureHeight;
    private static int globalTimer;
    public static boolean paused;
    private static int[] buffer;
    public static boolean cleared;
    public static boolean failed;
    public static Boss boss;
    public Hud hud;
    public static Player player;
    public static Scene scene;
    private int loadProgress;
    private int currentTip;
    private int pendingTip = -1;
    private static Sprite warningSprite;
    private static int warningTimer;
    private static int waveBannerTimer;
    private int stepCount = 0;
    public boolean finished = false;

    public final void paint(Graphics graphics) {
        switch (mode) {
            case 1:
                drawStage(graphics);
                if (isWaveActive()) {
                    GameCanvas.drawString(graphics, new StringBuffer().append("\u7b2c").append(1).append("\u6ce2").toString(), 10, 50,
                            20, 16711680, 0);
                    if (waveBannerTimer > 0) {
                        // the last frames show the banner steadily, before that it blinks
                        if (--waveBannerTimer < 10) {
                            graphics.drawImage(Images.get(79, 9), 320, 180, 3);
                        } else {
                            Image image = Images.get(79, 7);
                            // The banner is drawn for 3 frames and hidden for 3.
                            if (waveBannerTimer % 6 < 3) {
                                graphics.drawImage(image, 320, 180, 3);
                            }
                        }
                    }
                }
                if (this.pendingTip > 0) {
                    int tip = this.pendingTip;
                    // a tip is shown only once, and only while nothing else holds the screen
                    if (!isTipShown(tip) && (!MessageBox.isOpen() && !MessageBox.isClosing() && !MessageBox.isOpening() && !Images.loading && !isBlocked())
                            && (player.isStanding() || player.onGround)) {
                        this.currentTip = tip;
                        // The pending tip is cleared before it is shown, so each request produces
                        // at most one message.
                        this.pendingTip = -1;
                        if (player != null && !player.isInState(1)) {
                            if (player.isStanding()) {
                                player.setState(1);
                            } else if (!player.isInState(3)) {
                                player.setState(3);
                                player.getAnimation().setFrame(1);
                                // A leftover negative speed is zeroed when the player is held in
                                // state 3.
                                if (player.getSpeed() < 0) {
                                    player.setSpeed(0);
                                }
                            }
                        }
                        // Tip ids run from 1 to 15 and index Texts.tips from 0; any other id is
                        // consumed without showing anything.
                        if (tip >= 1 && tip <= 15) {
                            MessageBox.show(Texts.tips[tip - 1], -1);
                            this.setSlotFlag(this.currentTip, 1);
                        }
                    }
                }
                if (warningTimer > 0) {
                    warningTimer--;
                    warningSprite.moveTo(576, 164);
                }
                canvas.view.drawGame(graphics);
                return;
            case 2:
                return;
            case 3:
                // Progress above 100 is drawn as 100.
                canvas.view.drawLoading(graphics, loadProgress > 100 ? 100 : loadProgress);
                return;
            case 5:
                Display.offscreen.drawImage(Images.get(81, 12), 0, 0, 20);
                if (this.showPicture) {
                    Image image = Images.getPicture(this.pictureId);
                    graphics.setColor(16777215);
                    // (640 - width >> 1) parses as (640 - width) >> 1, since shift binds looser
                    // than minus, so the white frame is centred with a 5-pixel margin. For a
                    // 400-wide picture: x = 120 - 5 = 115, width 410, top 45, five pixels above
                    // the clip.
                    graphics.fillRect((640 - image.getWidth() >> 1) - 5, 45, image.getWidth() + 10, this.pictureHeight + 10);
                    // Only pictureHeight rows starting at y 50 are shown, so pictureX and pictureY
                    // scroll the picture inside this window.
                    graphics.setClip(0, 50, 640, this.pictureHeight);
                    graphics.drawImage(image, 320 + this.pictureX, 50 + this.pictureY, 17);
                    // The full 640x360 clip is restored so later drawing is not cut to the picture
                    // window.
                    graphics.setClip(0, 0, 640, 360);
                }
                return;
            case 7:
                drawStage(graphics);
                canvas.view.drawPause(graphics);
                return;
            case 8:
                canvas.view.drawTransition(graphics, 0, 0, 0L);
                break;
            case 9:
                drawStage(graphics);
                canvas.view.drawResult(graphics);
                return;
            case 99:
                drawStage(graphics);
                canvas.view.drawMenu(graphics);
                return;
            case 100:
                canvas.view.drawCredits(graphics);
                return;
            default:
                break;
        }
    }

    public final void reset(byte type) {
        this.screenState = type;
        pendingTip = -1;
        loadProgress = 0;
        finished = false;
        boss = null;
        stepCount = 0;
        switch (type) {
            case 4:
                break;
            default:
                // Type 4 keeps the existing buffer; every other type starts with a fresh 40-entry
                // one.
                buffer = new int[40];
                break;
        }
        setPhase(3);
        resetView();
        GameCanvas.resetInput();
        if (GameCanvas.hasOption(8)) {
            GameCanvas.setOption(16, 10, false);
        }
    }
}
