package com.calvetix.common.bean2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        float[] columns = {45, 75, 105};
        float[] rows = {75, 105, 135};
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(cell, joystick.getSelectedDirection(columns[cell % 3], rows[cell / 3]));
        }
        assertEquals(-1, joystick.getSelectedDirection(125, 75));
        assertEquals(-1, joystick.getSelectedDirection(45, 55));
    }
}
