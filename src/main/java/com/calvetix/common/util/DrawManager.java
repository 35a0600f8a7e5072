/*
 * Splits a screen into touch rectangles for one of two layouts and maps touch points to area
 * codes. The constructor builds only the rectangles for the chosen layout, so the other layout's
 * fields stay null. getCurrentArea tests the rectangles in a fixed order and returns
 * DrawArea.other when none match or when the type is neither layout. getCurrentAreaRect maps a
 * mouse-pad code back to its rectangle, and the getters and setters expose the rectangles for
 * drawing or replacement.
 */
package com.calvetix.common.util;

import android.graphics.Rect;

public class DrawManager {
    /**
     * The game-pad layout uses 50 as half the side of each button square, but writes it as literal
     * values in the constructor, so changing this constant alone does not move the buttons.
     */
    public static final int GAME_BUTTON_RADIUS = 50;
    public static final int DRAW_TYPE_MOUSE_PAD = 0;
    public static final int DRAW_TYPE_GAME_PAD = 1;

    /**
     * Codes returned by getCurrentArea: 1 to 5 are mouse-pad areas, 6 to 13 are game-pad buttons,
     * and 14 means no area matched.
     */
    public interface DrawArea {

        static final int LEFT_BUTTON = 1;
        static final int RIGHT_BUTTON = 2;
        static final int MOUSE_PAD_AREA = 3;
        static final int SCROLL_BUTTON = 4;
        static final int KEY_BOARD = 5;
        static final int GAME_LEFT_BUTTON = 6;
        static final int GAME_RIGHT_BUTTON = 7;
        static final int GAME_UP_BUTTON = 8;
        static final int GAME_DOWN_BUTTON = 9;
        static final int GAME_PLAY_LEFT_BUTTON = 10;
        static final int GAME_PLAY_RIGHT_BUTTON = 11;
        static final int GAME_PLAY_UP_BUTTON = 12;
        static final int GAME_PLAY_DOWN_BUTTON = 13;
        static final int other = 14;
    }

    /**
     * One fifth of the screen width and height. The mouse-pad layout uses them as the width of the
     * right column and the height of the bottom row.
     */
    private int drawStepX;
    private int drawStepY;
    private int type;

    private Rect mousePadLeftButtonArea;
    private Rect mousePadRightButtonArea;
    private Rect mousePadFullScreen;
    private Rect mousePadArea;
    private Rect mousePadScrollButtonArea;
    private Rect mousePadKeyBoardArea;

    private Rect gamePadUpButtonArea;
    private Rect gamePadDownButtonArea;
    private Rect gamePadLeftButtonArea;
    private Rect gamePadRightButtonArea;

    private Rect gamePadPlayUpButtonArea;
    private Rect gamePadPlayDownButtonArea;
    private Rect gamePadPlayLeftButtonArea;
    private Rect gamePadPlayRightButtonArea;

    // lays out the touch areas for either the mouse pad or the game pad
    public DrawManager(int screenWidth, int screenHeight, int drawType) {
        LogUtil.logDebug("devtag2", Integer.toString(screenWidth));
        // Uses integer division: a 1080x1920 screen gives steps of 216 and 384.
        drawStepX = screenWidth / 5;
        drawStepY = screenHeight / 5;
        type = drawType;
        if (type == DRAW_TYPE_MOUSE_PAD) {
            // The left button fills the bottom row from x 0 to half the width left of the right
            // column. With 1080x1920 it is (0,1536)-(432,1920).
            mousePadLeftButtonArea = new Rect(0, screenHeight - drawStepY,
                    (screenWidth - drawStepX) / 2, screenHeight);
            // The right button continues from the left button's right edge to the right column and
            // shares its top and bottom. In the example it is (432,1536)-(864,1920).
            mousePadRightButtonArea = new Rect(
                    mousePadLeftButtonArea.right 
                            , mousePadLeftButtonArea.top
                            , screenWidth - drawStepX
                            , mousePadLeftButtonArea.bottom);
            
            // Not used by hit testing; it is only exposed through getMousePadFullScreenRect.
            mousePadFullScreen = new Rect(0, 0, screenWidth, screenHeight);
            // The pad takes everything above the bottom row and left of the right column,
            // (0,0)-(864,1536) in the example.
            mousePadArea = new Rect(0, 0, screenWidth - drawStepX, screenHeight - drawStepY);
            // The scroll column sits right of the pad and above the bottom row, and the keyboard
            // takes the bottom-right corner. With the buttons and pad, these five rectangles tile
            // the whole screen.
            mousePadScrollButtonArea = new Rect(screenWidth - drawStepX, 0, screenWidth, screenHeight - drawStepY);
            mousePadKeyBoardArea = new Rect(screenWidth - drawStepX, screenHeight - drawStepY, screenWidth, screenHeight);
        } else if (DRAW_TYPE_GAME_PAD == type) {
            // Quarter points place the direction cluster around width/4 and the play cluster
            // around 3*width/4. With 1080x1920 these are x 270 and 810, with y rows at 480 and
            // 1440.
            int leftStartX = screenWidth / 4;
            int rightStartX = 3 * leftStartX;
            int leftStartY = screenHeight / 4;
            int rightStartY = 3 * leftStartY;
            // Up is a 100-pixel square centred on (leftStartX, leftStartY), for example
            // (220,430)-(320,530); down is the same square on the lower row.
            gamePadUpButtonArea = new Rect(leftStartX - 50, leftStartY - 50, leftStartX + 50, leftStartY + 50);
            gamePadDownButtonArea = new Rect(leftStartX - 50, rightStartY - 50, leftStartX + 50, rightStartY + 50);
            // Left and right are 100 pixels wide and span the gap between up and down; in the
            // example left is (120,530)-(220,1390). On screens narrower than 600 pixels,
            // leftStartX - 150 is negative.
            gamePadLeftButtonArea = new Rect(leftStartX - 150, leftStartY + 50, leftStartX - 50, rightStartY - 50);
            gamePadRightButtonArea = new Rect(leftStartX + 50, leftStartY + 50, leftStartX + 150, rightStartY - 50);
            // The play cluster repeats the same shapes around rightStartX.
            gamePadPlayUpButtonArea = new Rect(rightStartX - 50, leftStartY - 50, rightStartX + 50, leftStartY + 50);
            gamePadPlayDownButtonArea = new Rect(rightStartX - 50, rightStartY - 50, rightStartX + 50, rightStartY + 50);
            gamePadPlayLeftButtonArea = new Rect(rightStartX - 150, leftStartY + 50, rightStartX - 50, rightStartY - 50);
            gamePadPlayRightButtonArea = new Rect(rightStartX + 50, leftStartY + 50, rightStartX + 150, rightStartY - 50);
        }
    }

    /**
     * Rect.contains excludes the right and bottom edges, so adjacent rectangles share no points.
     * Below 600 pixels of width, the direction cluster's right button overlaps the play cluster's
     * left button, and the earlier test wins.
     */
    public int getCurrentArea(int x, int y) {

        if (type == DRAW_TYPE_MOUSE_PAD) {
            if (mousePadLeftButtonArea.contains(x, y)) {
                return DrawArea.LEFT_BUTTON;
            }
            if (mousePadRightButtonArea.contains(x, y)) {
                return DrawArea.RIGHT_BUTTON;
            }
            if (mousePadArea.contains(x, y)) {
                return DrawArea.MOUSE_PAD_AREA;
            }
            if (mousePadScrollButtonArea.contains(x, y)) {
                return DrawArea.SCROLL_BUTTON;
            }
            if (mousePadKeyBoardArea.contains(x, y)) {
                return DrawArea.KEY_BOARD;
            }
        } else if (DRAW_TYPE_GAME_PAD == type) {
            if (gamePadLeftButtonArea.contains(x, y)) {
                return DrawArea.GAME_LEFT_BUTTON;
            }
            if (gamePadRightButtonArea.contains(x, y)) {
                return DrawArea.GAME_RIGHT_BUTTON;
            }
            if (gamePadUpButtonArea.contains(x, y)) {
                return DrawArea.GAME_UP_BUTTON;
            }
            if (gamePadDownButtonArea.contains(x, y)) {
                return DrawArea.GAME_DOWN_BUTTON;
            }
            if (gamePadPlayLeftButtonArea.contains(x, y)) {
                return DrawArea.GAME_PLAY_LEFT_BUTTON;
            }
            if (gamePadPlayRightButtonArea.contains(x, y)) {
                return DrawArea.GAME_PLAY_RIGHT_BUTTON;
            }
            if (gamePadPlayUpButtonArea.contains(x, y)) {
                return DrawArea.GAME_PLAY_UP_BUTTON;
            }
            if (gamePadPlayDownButtonArea.contains(x, y)) {
                return DrawArea.GAME_PLAY_DOWN_BUTTON;
            }
        }

        return DrawArea.other;
    }

    /**
     * Only mouse-pad codes map to a rectangle; game-pad codes and other return null, and so does
     * every code when the manager was built as a game pad.
     */
    public Rect getCurrentAreaRect(int currentMouseArea) {
        if (currentMouseArea == DrawArea.MOUSE_PAD_AREA) {
            return mousePadArea;
        } else if (currentMouseArea == DrawArea.LEFT_BUTTON) {
            return mousePadLeftButtonArea;
        }
        else if(currentMouseArea == DrawArea.RIGHT_BUTTON ){
        	return mousePadRightButtonArea;
        }else if (currentMouseArea == DrawArea.SCROLL_BUTTON) {
            return mousePadScrollButtonArea;
        } else if (currentMouseArea == DrawArea.KEY_BOARD) {
            return mousePadKeyBoardArea;
        }
        return null;
    }

    /**
     * @return the gamePadDownButtonArea
     */
    public Rect getGamePadDownButtonArea() {
        // Null unless built with DRAW_TYPE_GAME_PAD; the same holds for every game-pad getter.
        return gamePadDownButtonArea;
    }

    /**
     * @return the gamePadLeftButtonArea
     */
    public Rect getGamePadLeftButtonArea() {
        return gamePadLeftButtonArea;
    }

    /**
     * @return the gamePadPlayDownButtonArea
     */
    public Rect getGamePadPlayDownButtonArea() {
        return gamePadPlayDownButtonArea;
    }

    /**
     * @return the gamePadPlayLeftButtonArea
     */
    public Rect getGamePadPlayLeftButtonArea() {
        return gamePadPlayLeftButtonArea;
    }

    /**
     * @return the gamePadPlayRightButtonArea
     */
    public Rect getGamePadPlayRightButtonArea() {
        return gamePadPlayRightButtonArea;
    }

    /**
     * @return the gamePadPlayUpButtonArea
     */
    public Rect getGamePadPlayUpButtonArea() {
        return gamePadPlayUpButtonArea;
    }

    /**
     * @return the gamePadRightButtonArea
     */
    public Rect getGamePadRightButtonArea() {
        return gamePadRightButtonArea;
    }

    /**
     * @return the gamePadUpButtonArea
     */
    public Rect getGamePadUpButtonArea() {
        return gamePadUpButtonArea;
    }
    
    

    /**
	 * @return the mousePadAreaRect
	 */
    public Rect getMousePadAreaRect() {
        return mousePadArea;
    }

    /**
	 * @return the mousePadFullScreenRect
	 */
    public Rect getMousePadFullScreenRect() {
        // Null unless built with DRAW_TYPE_MOUSE_PAD, like every mouse-pad getter.
        return mousePadFullScreen;
    }

    /**
	 * @return the mousePadKeyBoardAreaRect
	 */
    public Rect getMousePadKeyBoardAreaRect() {
        return mousePadKeyBoardArea;
    }

    /**
	 * @return the mousePadLeftButtonRect
	 */
    public Rect getMousePadLeftButtonRect() {
        return mousePadLeftButtonArea;
    }

    /**
     * @return the mousePadRect
     */
    public Rect getMousePadRect() {
        // Returns the same object as getMousePadAreaRect.
        return mousePadArea;
    }

    /**
	 * @return the mousePadRightButtonRect
	 */
    public Rect getMousePadRightButtonRect() {
        return mousePadRightButtonArea;
    }

    /**
	 * @return the mousePadScrollButtonAreaRect
	 */
    public Rect getMousePadScrollButtonAreaRect() {
        return mousePadScrollButtonArea;
    }

    /**
     * @param gamePadDownButtonArea the gamePadDownButtonArea to set
     */
    public void setGamePadDownButtonArea(Rect gamePadDownButtonArea) {
        // getCurrentArea reads these fields on each call, so a replacement takes effect at once. A
        // null passed here throws NullPointerException when getCurrentArea reaches that test in
        // game-pad mode.
        this.gamePadDownButtonArea = gamePadDownButtonArea;
    }

    /**
     * @param gamePadLeftButtonArea the gamePadLeftButtonArea to set
     */
    public void setGamePadLeftButtonArea(Rect gamePadLeftButtonArea) {
        this.gamePadLeftButtonArea = gamePadLeftButtonArea;
    }

    /**
     * @param gamePadPlayDownButtonArea the gamePadPlayDownButtonArea to set
     */
    public void setGamePadPlayDownButtonArea(Rect gamePadPlayDownButtonArea) {
        this.gamePadPlayDownButtonArea = gamePadPlayDownButtonArea;
    }

    /**
     * @param gamePadPlayLeftButtonArea the gamePadPlayLeftButtonArea to set
     */
    public void setGamePadPlayLeftButtonArea(Rect gamePadPlayLeftButtonArea) {
        this.gamePadPlayLeftButtonArea = gamePadPlayLeftButtonArea;
    }

    /**
     * @param gamePadPlayRightButtonArea the gamePadPlayRightButtonArea to set
     */
    public void setGamePadPlayRightButtonArea(Rect gamePadPlayRightButtonArea) {
        this.gamePadPlayRightButtonArea = gamePadPlayRightButtonArea;
    }

    /**
     * @param gamePadPlayUpButtonArea the gamePadPlayUpButtonArea to set
     */
    public void setGamePadPlayUpButtonArea(Rect gamePadPlayUpButtonArea) {
        this.gamePadPlayUpButtonArea = gamePadPlayUpButtonArea;
    }

    /**
     * @param gamePadRightButtonArea the gamePadRightButtonArea to set
     */
    public void setGamePadRightButtonArea(Rect gamePadRightButtonArea) {
        this.gamePadRightButtonArea = gamePadRightButtonArea;
    }

    /**
     * @param gamePadUpButtonArea the gamePadUpButtonArea to set
     */
    public void setGamePadUpButtonArea(Rect gamePadUpButtonArea) {
        this.gamePadUpButtonArea = gamePadUpButtonArea;
    }
}
