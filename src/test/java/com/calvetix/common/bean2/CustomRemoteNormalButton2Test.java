package com.calvetix.common.bean2;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomRemoteNormalButton2Test {

    /** The controller reads the index as a 3x3 grid, row by row from the top left. */
    @Test
    public void joystickDirectionIsTheGridCellRowByRow() {
        CustomRemoteNormalButton2 joystick = new CustomRemoteNormalButton2();
        joystick.setX(0.1f);
        joystick.setY(0.2f);
        joystick.setWidth(0.3f);
        joystick.setHeight(0.3f);
        joystick.invalidateRuntimeLayout(300, 300); // runtime square 30..120 x 60..150

        // Cell centres: the 90-wide square has 30-wide cells, so the centres are 45, 75, 105
        // across and 75, 105, 135 down.
        float[] columns = {45, 75, 105};
        float[] rows = {75, 105, 135};
        for (int cell = 0; cell < 9; cell++) {
            // The expected index is row * 3 + column.
            assertEquals(cell, joystick.getSelectedDirection(columns[cell % 3], rows[cell / 3]));
        }
        // 125 is right of 120 and 55 is above 60: a point outside the square gives -1.
        assertEquals(-1, joystick.getSelectedDirection(125, 75));
        assertEquals(-1, joystick.getSelectedDirection(45, 55));

        // moved and resized after those hits: the cells follow it
        joystick.invalidateRuntimeLayout(600, 600); // runtime square 60..240 x 120..300
        // At 600 the cells are 60 wide: (90, 150) is the top left centre, (210, 270) the bottom
        // right.
        assertEquals(0, joystick.getSelectedDirection(90, 150));
        assertEquals(8, joystick.getSelectedDirection(210, 270));
    }

    /** Loading again, as after a screen change, keeps the size the first load gave. */
    @Test
    public void renderedButtonKeepsItsSizeWhenLoadedAgain() {
        CustomRemoteNormalButton2 button = new CustomRemoteNormalButton2();
        button.setRuntimeWidth(100);
        button.setRuntimeHeight(50);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        RenderNormalButton render = new RenderNormalButton(button, res);
        render.load(res);
        float width = button.getRuntimeWidth();
        render.load(res);
        assertEquals(width, button.getRuntimeWidth(), 0.01f);
    }
}
