/*
 * Drives the start menu, game and rating activities under Robolectric against a local GameServer,
 * and follows the intents each screen starts. setUp initializes SQLhelper, starts the server on a
 * free port and points Constant.ServerLink at it, and tearDown stops the server. open runs an
 * activity through its full lifecycle. next checks which activity was started next and returns its
 * intent, so the tests can open that screen in turn.
 */
package com.garbevan.scanword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbevan.scanword.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuGameTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        SQLhelper.Initialize();
        // Port 0 lets the system choose a free port, and url() reports the one chosen.
        server = GameServer.start(0);
        Constant.ServerLink = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the next queued start. If nothing was started this is null and the test fails on
        // getComponent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    @Config(qualifiers = "ru")
    public void menuListsTheLanguagesScanwordsAndOpensThemAndTheRating() {
        StartActivity menu = open(StartActivity.class, null);
        ViewGroup list = menu.findViewById(R.id.start_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Сканворд 2", ((TextView) list.getChildAt(1)).getText().toString());

        // Clicking the second entry starts GameActivity with gameId 2 and type "main". Its cell 4
        // holds that scheme's clue.
        list.getChildAt(1).performClick();
        Intent game = next(menu, GameActivity.class);
        assertEquals(2, game.getIntExtra("gameId", 0));
        assertEquals("main", game.getStringExtra("type"));
        assertEquals("ФРУКТОВЫЙ НАПИТОК", cell(open(GameActivity.class, game), 4));

        menu = open(StartActivity.class, null);
        menu.findViewById(R.id.start_rating).performClick();
        Intent rating = next(menu, ActivityRating.class);
        // A rating opened from the menu carries no extras, and its back press returns to
        // StartActivity.
        assertNull(rating.getExtras());
        ActivityRating screen = open(ActivityRating.class, rating);
        screen.onBackPressed();
        next(screen, StartActivity.class);
    }

    @Test
    @Config(qualifiers = "en")
    public void gameShowsItsBoardAndTheRatingReturnsToIt() {
        // Opens money scheme 2 directly, without going through the menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("gameId", 2).putExtra("type", "money");
        GameActivity game = open(GameActivity.class, intent);
        ViewGroup board = game.findViewById(R.id.game_board);
        // The board is four rows of four cells.
        assertEquals(4, board.getChildCount());
        assertEquals(4, ((ViewGroup) board.getChildAt(3)).getChildCount());
        assertEquals("DRINKING VESSEL", cell(game, 4));
        assertEquals("MILK GIVER", cell(game, 1));
        assertEquals("SPIDER'S NET", cell(game, 12));
        // Cell 5 is expected to hold no clue and shows an empty string.
        assertEquals("", cell(game, 5));

        game.findViewById(R.id.game_rating).performClick();
        Intent rating = next(game, ActivityRating.class);
        // A rating opened from the game sets fromStart to false. Back then returns to GameActivity
        // with the same gameId, and the same board is rebuilt.
        assertFalse(rating.getBooleanExtra("fromStart", true));
        ActivityRating screen = open(ActivityRating.class, rating);
        screen.onBackPressed();
        Intent back = next(screen, GameActivity.class);
        assertEquals(2, back.getIntExtra("gameId", 0));
        assertEquals("DRINKING VESSEL", cell(open(GameActivity.class, back), 4));

        game.onBackPressed();
        next(game, StartActivity.class);
    }

    /**
     * Uses the row count as the row width, so the board must be square. On the 4 x 4 board, cell
     * 12 is row 3, column 0, and cell 5 is row 1, column 1.
     */
    private static String cell(Activity game, int cell) {
        ViewGroup board = game.findViewById(R.id.game_board);
        ViewGroup row = (ViewGroup) board.getChildAt(cell / board.getChildCount());
        return ((TextView) row.getChildAt(cell % board.getChildCount())).getText().toString();
    }
}
