/*
 * Maps each script opcode from 43 to 94 onto one call into GameScreen, its shared instance, Scene
 * or GameCanvas2, passing values from the args array by position. It also picks what GameScreen
 * draws for a numbered layer. runScriptCommand is a single switch that keeps no state of its own,
 * and several opcodes pause the scene before the call that starts the next step. Both methods
 * reach GameScreen.instance directly, so that instance must exist before either is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Turns script opcodes into calls on GameScreen and GameCanvas2.
 */
public class ScriptDispatcher {
    
    public GameCanvas2 game;

    /**
     * Reads only as many entries of args as the chosen opcode needs, from none for opcodes such as
     * 44, 45, 49 and 93 up to four for 69; a shorter array throws an
     * ArrayIndexOutOfBoundsException.
     */
    public void runScriptCommand(int opcode, int[] args) {
        // Cases ending in return and cases ending in break behave the same, because nothing
        // follows the switch.
        switch (opcode) {
            case 43:
                // Opcodes 43, 48, 55, 57, 66, 67, 77, 79, 86 and 87 call Scene.pauseScene() first
                // and only then hand control to GameScreen or GameCanvas2.
                Scene.pauseScene();
                GameScreen.instance.startSequence(args[0], args[1]);
                break;
            case 44:
                GameScreen.instance.advanceFrame();
                break;
            case 45:
                GameScreen.markDone();
                break;
            case 46:
                GameCanvas2.requestScreen(args[0]);
                break;
            case 47:
                GameScreen.instance.changeState(args[0]);
                break;
            case 48:
                Scene.pauseScene();
                // The cast keeps only the low eight bits, so an argument of 200 arrives as -56;
                // values from -128 to 127 pass unchanged.
                GameScreen.instance.enterState((byte) args[0]);
                return;
            case 49:
                GameScreen.instance.showSavedNotice();
                break;
            case 50:
                GameCanvas2.playMusic(args[0]);
                break;
            case 51:
                GameCanvas2.playSound(args[0]);
                break;
            case 52:
                GameScreen.instance.loadDialogLines(args[0]);
                break;
            case 53:
                // Opcodes 53 and 54 pass the same two arguments and differ only in the third
                // value, 0 for 53 and 1 for 54.
                GameScreen.instance.setPath(args[0], args[1], 0);
                break;
            case 54:
                GameScreen.instance.setPath(args[0], args[1], 1);
                break;
            case 55:
                Scene.pauseScene();
                GameScreen.instance.loadDialogue(args[0]);
                break;
            case 57:
                Scene.pauseScene();
                GameScreen.instance.resetMenu();
                return;
            case 58:
                GameScreen.spawnUnit(args[0], args[1], args[2]);
                break;
            case 59:
                GameScreen.issueCommand(args[0]);
                break;
            case 60:
                GameScreen.instance.updateTarget(args[0], args[1]);
                break;
            case 61:
                GameScreen.setRange(args[0], args[1]);
                break;
            case 62:
                // Any non-zero argument enables music and 0 disables it; opcode 75 reads its flag
                // the same way.
                GameScreen.instance.setMusicEnabled(args[0] != 0);
                break;
            case 63:
                GameScreen.instance.resetStage();
                break;
            case 64:
                GameScreen.setPlayerDirection(args[0]);
                break;
            case 65:
                GameScreen.setPlayerFrame(args[0]);
                break;
            case 66:
                Scene.pauseScene();
                GameScreen.autoWalkPlayerTo(args[0], args[1]);
                return;
            case 67:
                Scene.pauseScene();
                GameScreen.walkPlayerTo(args[0], args[1]);
                return;
            case 68:
                GameScreen.moveUnitToward(args[0], args[1], args[2]);
                break;
            case 69:
                GameScreen.moveUnitTo(args[0], args[1], args[2], args[3]);
                break;
            case 70:
                GameScreen.attackUnit(args[0], args[1], args[2]);
                break;
            case 71:
                GameScreen.stopUnit(args[0]);
                break;
            case 72:
                GameScreen.setUnitFlag(args[0], args[1]);
                break;
            case 73:
                GameScreen.setUnitParam(args[0], args[1]);
                break;
            case 74:
                GameScreen.setUnitCount(args[0], args[1]);
                break;
            case 75:
                GameScreen.setUnitEnabled(args[0], args[1] != 0);
                break;
            case 76:
                GameScreen.setUnitMove(args[0], args[1]);
                break;
            case 77:
                Scene.pauseScene();
                GameScreen.instance.loadScript(args[0], args[1]);
                return;
            case 78:
                GameScreen.setPlayerState(args[0]);
                break;
            case 79:
                Scene.pauseScene();
                GameScreen.instance.scrollViewTo(args[0], args[1], args[2]);
                return;
            case 80:
                // The third value is fixed at 1, so a script cannot choose it.
                GameScreen.instance.startPathFollow(args[0], args[1], 1);
                break;
            case 81:
                GameScreen.instance.initScreen(args[0]);
                break;
            case 82:
                GameScreen.instance.setPortrait(args[0], args[1], args[2]);
                break;
            case 83:
                GameScreen.instance.setPortraitPosition(args[0], args[1]);
                break;
            case 84:
                GameScreen.instance.setPortraitHeight(args[0]);
                break;
            case 85:
                GameScreen.instance.setHeightTween(args[0], args[1]);
                break;
            case 86:
                Scene.pauseScene();
                GameCanvas2.startEffect(args[0], args[1], true);
                return;
            case 87:
                Scene.pauseScene();
                // Behaves like opcode 86 except that the second value is fixed at 10 instead of
                // taken from args[1].
                GameCanvas2.startEffect(args[0], 10, true);
                return;
            case 88:
                GameScreen.reset();
                break;
            case 89:
                // Only an argument of exactly 1 sets busy; 2 or -1 clear it, unlike opcodes 62 and
                // 75, which accept any non-zero value.
                GameScreen.setBusy(args[0] == 1);
                break;
            case 90:
                GameScreen.instance.initMarkers(args[0]);
                break;
            case 91:
                GameScreen.instance.clearMarkers();
                break;
            case 92:
                GameScreen.instance.addMarker(args[0], args[1]);
                break;
            // Opcode 93 is accepted and does nothing, so it never reaches the default message.
            case 93:
                return;
            case 94:
                // The flag is true only for a positive first argument; 0 and negative values both
                // give false.
                GameScreen.instance.startScroll(args[0] > 0, args[1], args[2]);
                break;
            default:
                // Opcode 56 and any value outside 43 to 94 end up here: they are written to
                // standard output and otherwise ignored, so the script carries on.
                System.out.println(new StringBuffer().append("Script >> UnKown sub: ").append(opcode).toString());
                break;
        }
    }

    /**
     * onResume runs for every layer value, including values with no case below. After it, only
     * layers 1, 2, 10 and 11 draw anything with the given Graphics.
     */
    public void paintLayer(Graphics g, int layer) {
        GameScreen.instance.onResume();
        switch (layer) {
            case 1:
                GameScreen.instance.updatePhase(g);
                break;
            case 2:
                GameScreen.instance.drawChoice(g);
                break;
            case 10:
                GameScreen.instance.drawCutscene(g);
                break;
            case 11:
                GameScreen.instance.drawDemo(g);
                break;
        }
    }

    public ScriptDispatcher(GameCanvas2 game) {
        this.game = game;
    }
}
