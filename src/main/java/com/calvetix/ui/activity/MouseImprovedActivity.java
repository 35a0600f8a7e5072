/*
 * Turns the screen into a remote touchpad and keyboard. Touches on the pad, button and scroll
 * views, pinch gestures, hardware key events and typed text are each turned into a command or bean
 * and passed to the send method of the AioFacadeImple singleton. onCreate first reads the speed
 * and drag preferences, then wires the touch listeners and the two gesture detectors, and may show
 * a help dialog. Every handler reuses the same three message objects, setting their fields just
 * before each send. A send that throws AioIntegrationException is only printed, and the handler
 * goes on as if it had succeeded.
 */
package com.calvetix.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.Global;
import com.calvetix.common.GuiCallback;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.KeyboardUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;
import com.google.android.gms.ads.AdView;
import com.networkutilities.bean.AioCommand;
import com.networkutilities.bean.KeyboardStringBean;
import com.networkutilities.bean.MouseMoveBean;
import com.networkutilities.exceptions.AioIntegrationException;
import com.networkutilities.util.NetworkManager;

public class MouseImprovedActivity extends BaseActivity implements GuiCallback {

    private View imgMouseLeft;
    private View imgMouseRight;
    private ImageView imgScroll;
    /**
     * One command object is shared by every handler: each send first overwrites its id, so the id
     * left in it is always the one from the latest send.
     */
    private AioCommand aioCommand = new AioCommand();
    private AioFacadeImple aioFacade = AioFacadeImple.getInstanse();
    /**
     * Last pad touch position; each ACTION_MOVE measures its delta from here and then moves it
     * forward, so the deltas chain across move events.
     */
    private float mouseX;
    private float mouseY;
    /**
     * Y position at touch-down or at the last scroll step sent; the direction of the next step is
     * judged against it.
     */
    private float mouseWheelY;
    /**
     * Holds the "mouseDrag" preference unless a saved instance state overrides it; when false,
     * neither the hold-to-drag press nor its release is ever sent.
     */
    private boolean dragEnabled = false;
    private boolean leftButtonClicked;
    private int sdkNo;
    /**
     * True between the hold-and-move that sends the left press and the lift that sends its
     * release.
     */
    protected boolean isDrag;
    private KeyboardStringBean keyboardStringBean = new KeyboardStringBean();
    private ImageView imgMousePad;
    private NetworkManager serverManager;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private MouseMoveBean mouseMoveBean = new MouseMoveBean();
    /**
     * Multiplier for pad movement, 1 to 5; it stays 3 when the preference is missing or
     * unrecognised.
     */
    private int mouseSpeed = 3;
    /**
     * Number of pad move events skipped between scroll steps; a lower value means faster
     * scrolling.
     */
    private int scrollSpeed = 3;

    /**
     * Preferences are read before the saved-state check, so on recreation the saved dragEnabled
     * replaces the preference value. The pad listener uses scaleGestureDetector and
     * gestureDetector, which are assigned later in this method. That works because touch events
     * only arrive after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mouse_improved_layout);
        imgMouseLeft = findViewById(R.id.imgMouseLeft);
        imgMouseRight = findViewById(R.id.imgMouseRight);
        imgMousePad = (ImageView) findViewById(R.id.imgMousePad);
        imgScroll = (ImageView) findViewById(R.id.imgScrol);

        setScrollSpeed();
        setMouseSpeed();

        setDragMode();

        // getBoolean defaults to true, so a bundle without the key turns drag on even if the
        // preference is off.
        if (savedInstanceState != null) {
            this.dragEnabled = savedInstanceState.getBoolean("dragEnabled", true);
        }

        sdkNo = Build.VERSION.SDK_INT;

        // Press and release on this view send ids 56 and 57. The pad's quick tap and its drag
        // start and end reuse exactly this pair.
        imgMouseLeft.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // getAction() without masking only matches single-pointer DOWN and UP. Other
                // actions send nothing, but still return true, so the view keeps receiving the
                // gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    try {
                        aioCommand.setId(56);
                        aioFacade.send(aioCommand);
                    } catch (AioIntegrationException e) {
                        e.printStackTrace();
                    }

                } else if (MotionEvent.ACTION_UP == event.getAction()) {

                    try {
                        aioCommand.setId(57);
                        aioFacade.send(aioCommand);
                    } catch (AioIntegrationException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        });

        // Same pattern as the left button, with ids 58 on press and 59 on release.
        imgMouseRight.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    try {
                        aioCommand.setId(58);
                        aioFacade.send(aioCommand);
                    } catch (AioIntegrationException e) {
                        e.printStackTrace();
                    }

                } else if (MotionEvent.ACTION_UP == event.getAction()) {

                    try {

                        aioCommand.setId(59);
                        aioFacade.send(aioCommand);
                    } catch (AioIntegrationException e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        });

        // Handles tap-to-click, hold-to-drag and relative pointer movement. The first MOVE of each
        // touch decides, only once, whether a drag starts, and dragFlag records that this check
        // has been made.
        imgMousePad.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener flag, set on the first move of a touch and cleared on lift. Without it
            // a long slow move would send repeated left presses.
            private boolean dragFlag;

            public boolean onTouch(View v, MotionEvent event) {
                // ScaleGestureDetector is only available from API 8
                if (sdkNo >= Build.VERSION_CODES.FROYO) {
                    scaleGestureDetector.onTouchEvent(event);
                }
                // Both detectors see every event before the switch below, including the
                // multi-pointer actions that the switch ignores.
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mouseX = event.getX();
                    mouseY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Cleared on every lift, so the next touch gets its own drag check.
                    dragFlag = false;

                    // a short touch counts as a left click
                    if ((125 > (event.getEventTime() - event.getDownTime()))) {

                        // Both ids are sent back to back on the same lift. A touch lasting 80 ms,
                        // for example, produces 56 then 57 with no move in between.
                        try {
                            aioCommand.setId(56);
                            aioFacade.send(aioCommand);
                        } catch (AioIntegrationException e) {
                            e.printStackTrace();
                        }

                        try {
                            aioCommand.setId(57);
                            aioFacade.send(aioCommand);
                        } catch (AioIntegrationException e) {
                            e.printStackTrace();
                        }
                    }

                    // Uses the non-short-circuit &, so isInProgress() is evaluated whenever the
                    // SDK check is false. The release is sent only if a drag was started;
                    // returning here skips the final return true.
                    if ((sdkNo < Build.VERSION_CODES.FROYO || !scaleGestureDetector.isInProgress())
                            & isDrag & dragEnabled) {
                        LogUtil.logDebug("events", "onSingleTapUp-drag true");
                        try {
                            aioCommand.setId(57);
                            aioFacade.send(aioCommand);
                        } catch (AioIntegrationException e) {
                            e.printStackTrace();
                        }
                        isDrag = false;
                        return true;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Runs the drag check only on the first move of a touch, only with drag
                    // enabled, and not during a pinch.
                    if ((sdkNo < Build.VERSION_CODES.FROYO || !scaleGestureDetector.isInProgress())
                            & dragEnabled & !dragFlag) {
                        dragFlag = true;
                        LogUtil.logDebug(
                                "events",
                                ""
                                        + (event.getEventTime() - event
                                        .getDownTime()));
                        // holding before moving starts a drag with the left button pressed
                        if (550 < (event.getEventTime() - event.getDownTime())) {
                            // For example, if the first move comes 600 ms after touch-down, a left
                            // press is sent and held until the lift above sends 57. If the first
                            // move comes at 300 ms, the touch is only a normal pointer move.
                            isDrag = true;

                            try {
                                aioCommand.setId(56);
                                aioFacade.send(aioCommand);
                            } catch (AioIntegrationException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // While pinching, the pointer is not moved, and mouseX/mouseY are left at
                    // their old values.
                    if (sdkNo >= Build.VERSION_CODES.FROYO && scaleGestureDetector.isInProgress()) {
                        return false;
                    }

                    // Pointer movement is sent also during a drag, which moves the pointer with
                    // the left button held down.
                    if (!isDrag | dragEnabled) {
                        // The float delta is truncated to int before scaling. With mouseSpeed 3, a
                        // 2.7 px move becomes 2 × 3 = 6. The lost 0.7 is not carried over, because
                        // mouseX is then reset to the exact position.
                        int finalX = mouseSpeed * (int) (event.getX() - mouseX);
                        int finalY = mouseSpeed * (int) (event.getY() - mouseY);

                        // Narrowing to short wraps any value outside -32768..32767, and the
                        // wrapped value is sent as is.
                        mouseMoveBean.x = (short) finalX;
                        mouseMoveBean.y = (short) finalY;

                        try {
                            aioFacade.send(mouseMoveBean);
                        } catch (AioIntegrationException e) {
                            e.printStackTrace();
                        }

                        mouseX = event.getX();
                        mouseY = event.getY();
                    } else {
                        return false;
                    }

                } else {
                    // Pointer-down and pointer-up of a second finger, and cancel, land here. They
                    // are only seen by the detectors above.
                    return false;
                }
                return true;
            }
        });

        imgScroll.setOnTouchListener(new View.OnTouchListener() {
            // Not reset on ACTION_DOWN, so a partial count carries over into the next scroll
            // touch.
            private int scrollCounter;

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // only every scrollSpeed-th move event scrolls one step
                    if (scrollCounter == scrollSpeed) {
                        scrollCounter = 0;
                        // Moving down the screen (growing y) sends 61, and moving up or staying
                        // level sends 60. Only one step is sent per qualifying event, however far
                        // the finger moved.
                        int command = event.getY() - mouseWheelY > 0 ? 61 : 60;
                        try {
                            aioCommand.setId(command);
                            aioFacade.send(aioCommand);
                        } catch (AioIntegrationException e) {
                            e.printStackTrace();
                        }
                        // The reference is moved only when a step is sent. The next direction is
                        // therefore judged over the whole stretch since the last step.
                        mouseWheelY = event.getY();
                        return true;
                    }

                    // Tracing the counter with scrollSpeed 3: the values 0, 1, 2 and 3 each need a
                    // move event, so a step is sent on every fourth move. With "Fast" (1), a step
                    // is sent on every second move.
                    scrollCounter++;

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true on DOWN makes the view receive the following MOVE events.
                    mouseWheelY = event.getY();
                    return true;
                }

                // Moves that do not send a step return false, but the view still gets further
                // moves because DOWN was accepted.
                return false;
            }
        });

        // Zoom commands come from pinching on the pad: spreading fingers sends 63, pinching in
        // sends 62. A step is sent only after six qualifying scale events in one direction.
        scaleGestureDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    private int counterUp;
                    private int counterDown;

                    public boolean onScale(ScaleGestureDetector detector) {
                        // leftButtonClicked is never set in this class, so this check always
                        // passes here.
                        if (!leftButtonClicked) {
                            if (detector.getScaleFactor() > 1) {

                                // Each counter counts 0 to 5 and sends on its sixth event.
                                // Returning false in between tells ScaleGestureDetector not to
                                // reset its reference, so the scale factor keeps building up until
                                // a step is sent.
                                if (counterUp == 5) {
                                    try {
                                        aioCommand
                                                .setId(63);
                                        aioFacade.send(aioCommand);
                                    } catch (AioIntegrationException e) {
                                        e.printStackTrace();
                                    }
                                    counterUp = 0;
                                } else {
                                    counterUp++;
                                    return false;
                                }
                            } else if (detector.getScaleFactor() < 1) {
                                if (counterDown == 5) {
                                    try {
                                        aioCommand
                                                .setId(62);
                                        aioFacade.send(aioCommand);
                                    } catch (AioIntegrationException e) {
                                        e.printStackTrace();
                                    }
                                    counterDown = 0;
                                } else {
                                    counterDown++;
                                    return false;
                                }
                            } else {
                                // A factor of exactly 1 changes neither counter.
                                return false;
                            }
                        }
                        return true;
                    }
                });

        // Every callback returns false and long press is disabled below. This detector only logs
        // fling and show-press and takes no part in the commands.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

                    public boolean onDown(MotionEvent event) {
                        return false;
                    }

                    public boolean onFling(MotionEvent event1, MotionEvent event2,
                                           float velocityX, float velocityY) {
                        LogUtil.logDebug("events", "onFling");
                        return false;
                    }

                    public void onLongPress(MotionEvent event) {
                        LogUtil.logDebug("events", "onLongPress");
                    }

                    public boolean onScroll(MotionEvent event1, MotionEvent event2,
                                            float distanceX, float distanceY) {
                        return false;
                    }

                    public void onShowPress(MotionEvent event) {
                        LogUtil.logDebug("events", "onShowPress");
                    }

                    public boolean onSingleTapUp(MotionEvent event) {
                        return false;
                    }
                }
        );
        // Disables onLongPress, so a held finger on the pad reaches the 550 ms drag check instead.
        gestureDetector.setIsLongpressEnabled(false);

        // Runs after all listeners are set, so the pad is already active behind the dialog.
        showHelpMessage();

        UiUtil.loadAd(this, (AdView) findViewById(R.id.adView));
    }

    /**
     * Triggered from menu item 5 and sends id 10 on the shared command object.
     */
    private void changePcLanguage() {
        aioCommand.setId(10);
        try {
            aioFacade.send(aioCommand);
        } catch (AioIntegrationException e) {
            e.printStackTrace();
        }
    }

    MenuItem keyboard;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The numeric item ids 5, 3 and 4 must match the checks in onOptionsItemSelected.
        menu.add(Menu.NONE, 5, 5,
                R.string.mousepad_change_language);

        keyboard = menu.add(Menu.NONE, 3, 3,
                "KeyBoard");
        keyboard.setIcon(R.drawable.keyboarda).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 4, 4,
                R.string.mouse_show_text_input).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    /**
     * Returns true for every key, so volume keys only send commands and do not change this
     * device's volume. Back finishes the activity here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // 12 goes with the "Increase" toast and 11 with "Decrease". The toast appears only if
            // the send did not throw and a device is selected.
            case KeyEvent.KEYCODE_VOLUME_UP:
                aioCommand.setId(12);
                try {
                    aioFacade.send(aioCommand);

                    if (Global.currentRemoteDevice != null) {
                        Toast.makeText(
                                this,
                                "Increase " + Global.currentRemoteDevice.getTitle()
                                        + " volume", Toast.LENGTH_SHORT).show();
                    }
                } catch (AioIntegrationException e) {
                    e.printStackTrace();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                aioCommand.setId(11);
                try {
                    aioFacade.send(aioCommand);
                    if (Global.currentRemoteDevice != null) {
                        Toast.makeText(
                                this,
                                "Decrease " + Global.currentRemoteDevice.getTitle()
                                        + " volume", Toast.LENGTH_SHORT).show();
                    }
                } catch (AioIntegrationException e) {
                    e.printStackTrace();
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                // Keys KeyboardUtil cannot map to text return at once and send nothing. Mapped
                // keys are sent with state 1 here, and onKeyUp sends the same letter with state 2.
                String letter = KeyboardUtil.getLetterFromKeycode(event);
                LogUtil.logDebug("keyinput", keyCode + " ,uncode: " + letter);
                if (TextUtils.isEmpty(letter)) {
                    break;
                }
                keyboardStringBean.state = 1;
                keyboardStringBean.letter = letter;
                try {
                    aioFacade.send(keyboardStringBean);
                } catch (AioIntegrationException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Unmapped keys are also consumed, so they never reach the default Activity handling.
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        LogUtil.logDebug("keyinput", "onKeyLongPress: " + keyCode);
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // A repeated key has no characters; false lets the system deliver it as key down and up.
        if (event.getCharacters() == null) {
            return false;
        }
        // The text is trimmed and split on single spaces. For "hello", words has length 1 and the
        // untrimmed characters are sent with state 1. For "hello world" nothing is sent, but true
        // is still returned.
        String characters = event.getCharacters().trim();
        String[] words = characters.trim().split(" ");

        LogUtil.logDebug("keyinput", "onKeyMultiple: " + keyCode + " ,event.getCharacters(): " + event.getCharacters() + " ," + words.length);

        if (words.length == 1) {
            keyboardStringBean.state = 1;
            keyboardStringBean.letter = event.getCharacters();
            try {
                aioFacade.send(keyboardStringBean);
            } catch (AioIntegrationException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        LogUtil.logDebug("keyinput", "onKeyShortcut: " + keyCode);
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Back only finishes the activity in onKeyDown, so its key-up is just consumed here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                String letter = KeyboardUtil.getLetterFromKeycode(event);
                if (TextUtils.isEmpty(letter)) {
                    break;
                }
                // State 2 follows the state 1 from onKeyDown for the same mapped letter.
                keyboardStringBean.state = 2;
                keyboardStringBean.letter = letter;
                try {
                    aioFacade.send(keyboardStringBean);
                } catch (AioIntegrationException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * Lets the user type a whole string. The soft keyboard is asked to show as soon as the dialog
     * opens; Cancel does nothing.
     */
    private void showPromptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remote_text_input_title);

        builder.setMessage(getText(R.string.remote_text_input_message) + "\n"
                + getText(R.string.remote_text_input_message_send_enter));

        final EditText input = new EditText(this);
        builder.setView(input);

        builder.setPositiveButton(R.string.global_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, not when the dialog is built.
                        final String value = input.getText().toString();
                        LogUtil.logDebug("keyinput", value);
                        sendMessageLetters(value);
                    }
                });

        builder.setNegativeButton(R.string.global_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * The text is sent as one bean with state 1, and no state 2 follows. Empty or null input sends
     * the literal word "enter" instead.
     */
    private void sendMessageLetters(String message) {
        String send = "";
        if (TextUtils.isEmpty(message)) {
            send = "enter";
        } else {
            send = message;
        }

        keyboardStringBean.letter = send;
        keyboardStringBean.state = 1;
        try {
            aioFacade.send(keyboardStringBean);
        } catch (AioIntegrationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 3 toggles the soft keyboard, then falls through to super, because only items 5 and
        // 4 and home return true directly.
        if (item.getItemId() == 5) {
            changePcLanguage();
            return true;
        } else if (item.getItemId() == 4) {
            showPromptDialog();
            return true;
        } else if (item.getItemId() == 3) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        } else {
            if (item.getItemId() == android.R.id.home) {
                // CLEAR_TOP returns to an existing dashboard instance and closes the activities
                // above it, this one included.
                Intent intent = new Intent(this, MainDashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key that onCreate reads back, so a drag mode changed during the session
        // survives recreation.
        outState.putBoolean("dragEnabled", this.dragEnabled);
    }

    /**
     * Reads the "mouseDrag" preference; a saved state restored later in onCreate overrides it.
     */
    private void setDragMode() {
        dragEnabled = AIOPreferencesManager.getSettingBoolean(this, "mouseDrag");
    }

    /**
     * Maps the preference text to a multiplier: Slowest 1, Slow 2, Fast 4, Fastest 5. Any other
     * value, or null, keeps 3, since equals on a constant string handles null.
     */
    private void setMouseSpeed() {
        String speed = AIOPreferencesManager.getSettingString(this,
                "mouseSpeed");

        if ("Slowest".equals(speed)) {
            mouseSpeed = 1;
        } else if ("Slow".equals(speed)) {
            mouseSpeed = 2;
        } else if ("Fast".equals(speed)) {
            mouseSpeed = 4;
        } else if ("Fastest".equals(speed)) {
            mouseSpeed = 5;
        }
    }

    /**
     * Fast gives 1 and Slow gives 5, so the scroll view waits 1 or 5 move events between steps.
     * Anything else keeps 3.
     */
    private void setScrollSpeed() {

        String speed = AIOPreferencesManager.getSettingString(this,
                "scrollSpeed");

        if ("Fast".equals(speed)) {
            scrollSpeed = 1;
        } else if ("Slow".equals(speed)) {
            scrollSpeed = 5;
        }
    }

    /**
     * Shows the tip only after at least one connection has been made, and only until the user
     * dismisses it with the box checked.
     */
    private void showHelpMessage() {

        if (AIOPreferencesManager.getBoolean(this, "ConnectedAtleastOnce")) {

            if (!AIOPreferencesManager.getBoolean(this, "mouseHelp4")) {


                final View checkLayout = getLayoutInflater().inflate(R.layout.help_once, null);
                final CheckBox checkBox = (CheckBox) checkLayout.findViewById(R.id.checkBox);
                TextView message = (TextView) checkLayout.findViewById(R.id.message);

                message.setText(R.string.mousepad_help);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setTitle(R.string.other_quick_tips)
                        .setView(checkLayout)
                        .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is saved only on OK with the box ticked. Cancelling by
                                // back or by tapping outside shows the tip again next time.
                                if (checkBox.isChecked()) {
                                    AIOPreferencesManager.saveBoolean(MouseImprovedActivity.this, "mouseHelp4", true);
                                }
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, including returns from the background, not only on first
        // creation.
        UiUtil.handleConnectionStatus(this, true);
    }

    @Override
    public void updateGui(Object result) {
    }
}
