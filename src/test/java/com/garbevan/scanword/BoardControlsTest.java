/*
 * Tests the game screen for money scanword 2 by sending made-up MotionEvents straight to its
 * ZoomLinearLayout. It checks the question text, the cell colours, and the board's scale and
 * offset. send, touch and pinch build the gestures on one shared clock, and row chooses y. A
 * recording listener added beside the activity's own shows which gestures come out as taps or
 * swipes. A tap on shared cell 5 picks DRINKING VESSEL over MILK GIVER, and a tap on 13 picks MILK
 * GIVER over SPIDER'S NET, which fixes the question order.
 */
package com.garbevan.scanword;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game screen's own board, 1000 px wide: a 4x4 board of 250 px cells. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-w1000dp-h1500dp-mdpi")
public class BoardControlsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private GameActivity game;
    private ZoomLinearLayout layout;
    private ViewGroup child;
    /**
     * Starts at 500 in the layout's coordinates, until row moves it.
     */
    private float y = 500;
    private long time;

    @Before
    public void setUp() {
        SQLhelper.Initialize();
        game = Robolectric.buildActivity(GameActivity.class, new Intent(context, GameActivity.class)
                .putExtra("gameId", 2).putExtra("type", "money")).setup().get();
        layout = game.findViewById(R.id.game_zoom);
        child = game.findViewById(R.id.game_board);
        // At 1 px per dp the board fills the 1000 px width, so each column is 250 px and x / 250
        // gives the column.
        assertEquals(1000, child.getWidth());
        layout.addEventListener(new ZoomEndListener() {
            public void handleZoomEndEvent(EventObject event) { events.add("tap"); }
            public void handleSwingRightEvent(SwingRightEvent event) { events.add("right"); }
            public void handleSwingLeftEvent(SwingLeftEvent event) { events.add("left"); }
        });
    }

    /** Sends one event with a finger at each x (all at y), 20 ms after the previous event. */
    private void send(long downTime, int action, float... xs) {
        PointerProperties[] properties = new PointerProperties[xs.length];
        PointerCoords[] coords = new PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            properties[i].toolType = TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // Pointer ids equal their indexes; the trailing arguments are 0 or 1 for meta state,
        // buttons, precision, device, edges, source and flags.
        layout.dispatchTouchEvent(obtain(downTime, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        time += 20;
    }

    /** One finger: down at the first x, moves through the middle ones, up at the last. */
    private void touch(float... xs) {
        // Each gesture starts 1000 ms after the last event, so no two gestures run into each
        // other.
        long downTime = time += 1000;
        send(downTime, ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length - 1; i++) send(downTime, ACTION_MOVE, xs[i]);
        send(downTime, ACTION_UP, xs[xs.length - 1]);
    }

    /** Two fingers at 500 ± each half span in turn, then lifted. */
    private void pinch(float... halfSpans) {
        long downTime = time += 1000;
        float first = halfSpans[0], last = halfSpans[halfSpans.length - 1];
        send(downTime, ACTION_DOWN, 500 - first);
        // Index 1 shifted into the action marks the second finger going down, at 500 + first,
        // beside the first finger.
        send(downTime, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 500 - first, 500 + first);
        // The span is twice each half span, so 100 to 200 doubles it.
        for (float half : halfSpans) send(downTime, ACTION_MOVE, 500 - half, 500 + half);
        send(downTime, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 500 - last, 500 + last);
        send(downTime, ACTION_UP, 500 - last);
    }

    @Test
    public void squareLayoutsMeasureTheSmallerSide() {
        // Either square layout, given 1080 x 1500 or 1500 x 1080, measures 1080 x 1080.
        for (LinearLayout square : new LinearLayout[] {new SquareLayout(context), new SquareLayoutHorisontal(context)})
            for (int[] size : new int[][] {{1080, 1500}, {1500, 1080}}) {
                square.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
                assertEquals(1080, square.getMeasuredWidth());
                assertEquals(1080, square.getMeasuredHeight());
            }
    }

    /** Puts y on the middle of the board's row. */
    private void row(int row) {
        // Adds the board's top so that the board's row becomes a y on the layout: row 3 is top +
        // 875.
        y = child.getTop() + row * 250 + 125;
    }

    /** The text under the board, and which answer cells are highlighted. */
    private void assertSelected(String text, Integer... cells) {
        assertEquals(text, ((TextView) game.findViewById(R.id.game_question)).getText().toString());
        // These are the answer cells of the three questions; cell / 4 is the row and cell % 4 the
        // column, as BuildBoard nests them.
        for (int cell : new int[] {5, 6, 7, 9, 13, 14, 15}) {
            View view = ((ViewGroup) child.getChildAt(cell / 4)).getChildAt(cell % 4);
            int color = List.of(cells).contains(cell) ? R.color.game_selected_cell : R.color.white;
            assertEquals("cell " + cell, ContextCompat.getColor(game, color), ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    @Test
    public void tapsAndSwipesOnTheGameBoardSelectQuestionsAndAPinchZooms() {
        assertSelected("DRINKING VESSEL", 5, 6, 7);
        row(3);
        // A tap at x 625 in row 3 is cell 14, which only SPIDER'S NET holds.
        touch(625, 625);
        assertSelected("SPIDER'S NET", 13, 14, 15);
        row(2);
        // A drag to the left moves on from the last question to the first, and the drag to the
        // right goes back.
        touch(375, 300, 200, 100);
        assertSelected("DRINKING VESSEL", 5, 6, 7);
        touch(100, 400, 700, 900);
        assertSelected("SPIDER'S NET", 13, 14, 15);
        // A pinch zooms but leaves the selection as it was.
        pinch(100, 120, 200);
        assertTrue(child.getScaleX() > 1);
        assertSelected("SPIDER'S NET", 13, 14, 15);
    }

    @Test
    public void aTapSelectsByQuestionCellThenFirstAnswerHoldingTheCellAndElsewhereNothing() {
        row(3);
        touch(375, 375);
        assertSelected("MILK GIVER", 5, 9, 13);
        row(1);
        touch(375, 375);
        assertSelected("DRINKING VESSEL", 5, 6, 7);
        row(0);
        touch(375, 375);
        assertSelected("MILK GIVER", 5, 9, 13);
        row(2);
        // Cell 10 is neither a question cell nor an answer cell, so the tap leaves MILK GIVER
        // selected.
        touch(625, 625);
        assertSelected("MILK GIVER", 5, 9, 13);
    }

    @Test
    public void pinchZoomsBetweenOneAndFour() {
        pinch(100, 120, 200);
        assertTrue(child.getScaleX() > 1 && child.getScaleX() < 4);
        // Spans 50 times the start would pass 4; the scale stops at 4, and shrinking to 0.15 of
        // the span stops at 1.
        pinch(100, 120, 5000);
        assertEquals(4, child.getScaleX(), 0);
        pinch(1000, 900, 150);
        assertEquals(1, child.getScaleX(), 0);
        assertEquals(List.of(), events);
    }

    @Test
    public void whileZoomedDragsPanWithinTheBoardAndAreNeitherTapsNorSwipes() {
        pinch(100, 120, 5000);
        touch(500, 500);
        assertEquals(List.of("tap"), events);
        events.clear();
        // 600 is the distance from the down at 100 to the last move at 700.
        touch(100, 400, 700, 800);
        assertEquals(600, child.getTranslationX(), 0);
        touch(900, 0, -2000, -2100);
        float scale = child.getScaleX();
        // Zoomed by s about its centre, the 1000 px board overhangs each side by (s − 1) × 500. At
        // 4 the pan stops at −1500, though the drag of −2900 from 600 would reach −2300.
        assertEquals(-(1000 - 1000 / scale) / 2 * scale, child.getTranslationX(), 0.01);
        assertEquals(List.of(), events);
    }
}
