/*
 * Runs the gesture screen end to end through a Screens harness set to the gesture type. Patterns
 * are drawn by dispatching touches to the grid, and results are read from the status text, the
 * indicator dots and the circles the cells draw on a shadow canvas. One test enrolls a pattern,
 * rejecting a too-short stroke and a mismatched confirmation. It then verifies with two retries
 * until the screen blocks, and finally verifies successfully in a fresh operation. The h640dp
 * qualifier fixes the screen height the layouts are measured against.
 */
package com.valmeza.etas.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.constant.TagType;
import gesture.GestureExtras;
import ifaa.ColorIds;
import ifaa.IfaaConfig.AuthType;
import ifaa.StringIds;
import ifaa.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class GestureLockActivityTest {
    private final Screens op = new Screens(AuthType.AUTHTYPE_GESTURE);

    private static void draw(GestureLockActivity screen, int... cells) {
        Screens.draw((ViewGroup) screen.findViewById(ViewIds.gestureLockView), cells);
    }

    private static String status(GestureLockActivity screen) {
        return ((TextView) screen.findViewById(ViewIds.gestureStatusText)).getText().toString();
    }

    /** Whether the indicator shows the dot filled. */
    private static boolean shown(ViewGroup indicator, int dot) {
        Canvas canvas = new Canvas();
        // Dots are numbered from 1, so dot n is child n-1, and only the first circle the child
        // draws is inspected. A FILL style counts as shown and any other style as empty.
        indicator.getChildAt(dot - 1).draw(canvas);
        return shadowOf(canvas).getDrawnCircle(0).paint.getStyle() == Paint.Style.FILL;
    }

    private static int mainColor(View cell) {
        Canvas canvas = new Canvas();
        cell.draw(canvas);
        // The colour of the first circle a cell draws lets the test compare how the cell looks
        // before and after the looper runs on.
        return shadowOf(canvas).getDrawnCircle(0).paint.getColor();
    }

    @Test
    public void enrollThenVerifyUntilLocked() throws Exception {
        GestureLockActivity enroll = op.start(true, GestureLockActivity.class);
        assertEquals(enroll.getColor(ColorIds.statusBarColor), enroll.getWindow().getStatusBarColor());
        draw(enroll, 1, 2, 3);
        assertEquals(enroll.getString(StringIds.gesture_too_short), status(enroll));
        // a new stroke cancels the error's delayed reset
        ViewGroup grid = enroll.findViewById(ViewIds.gestureLockView);
        View cell = grid.findViewById(1);
        // A DOWN then a MOVE on cell 1 with no UP leaves a stroke in progress that has cell 1
        // selected.
        Screens.touch(grid, MotionEvent.ACTION_DOWN, cell.getX(), cell.getY());
        Screens.touch(grid, MotionEvent.ACTION_MOVE, cell.getX(), cell.getY());
        int selected = mainColor(cell);
        // If the error reset were still queued, running the clock a second ahead would repaint the
        // cell, and the colour compared next would change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(selected, mainColor(cell));
        draw(enroll, 1, 3, 7);
        assertEquals(enroll.getString(StringIds.gesture_enroll_again), status(enroll));
        ViewGroup indicator = enroll.findViewById(ViewIds.gestureIndicator);
        assertTrue(indicator.getChildAt(0).getWidth() > 0);
        // Pattern 1,3,7 passes over 2 between 1 and 3 and over 5 between 3 and 7, so dots
        // 1,2,3,5,7 are expected filled and 4,6,8,9 empty.
        for (int dot = 1; dot <= 9; dot++) {
            assertEquals("dot " + dot, dot == 1 || dot == 2 || dot == 3 || dot == 5 || dot == 7, shown(indicator, dot));
        }
        draw(enroll, 1, 2, 3, 6);
        assertEquals(enroll.getString(StringIds.gesture_confirm_error), status(enroll));
        // The confirming stroke 1,2,3,5,7 matches the first stroke including its passed-over
        // cells, so enrollment completes and the callback carries a register response.
        draw(enroll, 1, 2, 3, 5, 7);
        assertEquals(TagType.TAG_REG_RESPONSE.getCode(), Screens.answer(op.result(), "response/register").getTag());

        // With two retries allowed, the first wrong stroke reports one attempt left and the second
        // blocks the operation.
        Intent intent = op.open(false).putExtra(GestureExtras.RETRIES, 2);
        GestureLockActivity verify = Screens.show(GestureLockActivity.class, intent);
        draw(verify, 1, 2, 3, 6);
        assertEquals(verify.getString(StringIds.gesture_retry, 1), status(verify));
        // The log is cleared so the lock warning checked below can only come from the final wrong
        // stroke.
        ShadowLog.clear();
        draw(verify, 1, 2, 3, 6);
        assertTrue(op.result().contains("STATUS_RESULT_SYSTEM_BLOCK"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.WARN && l.msg.contains("locked")));

        // A new verify operation after the block still accepts the enrolled pattern and answers
        // with an auth response.
        draw(op.start(false, GestureLockActivity.class), 1, 2, 3, 5, 7);
        assertEquals(TagType.TAG_AUTH_RESPONSE.getCode(), Screens.answer(op.result(), "response/auth").getTag());
    }
}
