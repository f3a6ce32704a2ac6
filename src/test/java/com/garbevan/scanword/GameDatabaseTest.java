/*
 * Checks the bundled scanword data through DbAdapter under Robolectric. For each language it
 * expects schemes 1 and 2 in the main, video, daily and money kinds, each with three questions
 * whose answers agree where they cross. It also checks one English scheme field by field, the
 * localized texts in every language, and how QuestionScheme.ParseScheme reads a scheme string.
 * setUp calls SQLhelper.Initialize before taking the DbAdapter instance.
 */
package com.garbevan.scanword;

import static com.garbevan.scanword.Constant.Languages.*;
import static org.junit.Assert.*;

import android.content.Context;
import com.garbevan.scanword.Constant.Languages;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DbAdapter database;

    @Before
    public void setUp() {
        SQLhelper.Initialize();
        database = DbAdapter.getInstance(context);
    }

    @Test
    public void schemesOfEveryKindAndLanguage() {
        for (Languages language : Languages.values()) {
            // All four id lists of one language must equal [1, 2].
            for (List<Integer> ids : List.of(database.getMainIds(language), database.getVideoIds(language),
                    database.getDailyIds(language), database.getMoneyIds(language)))
                assertEquals(language.name(), List.of(1, 2), ids);
            // Only three star maps are read, for main, video and daily, in the same order as the
            // schemes array below. Money has no star map.
            List<HashMap<Integer, ArrayList<Integer>>> stars = List.of(database.getMainStarsPositions(language),
                    database.getVideoStarsPositions(language), database.getDailyStarsPositions(language));
            for (long id = 1; id <= 2; id++) {
                QuestionScheme[] schemes = {database.getMainQuestion(language, id), database.getVideoQuestion(language, id),
                        database.getDailyQuestion(language, id), database.getMoneyQuestion(language, id)};
                for (int kind = 0; kind < 4; kind++) {
                    // Names the failing case in the assertion message. For example, "English 3 2"
                    // is money scheme 2.
                    String where = language + " " + kind + " " + id;
                    assertEquals(where, id, schemes[kind].id);
                    assertEquals(where, 3, schemes[kind].questions.size());
                    // Maps a board cell to the letter placed there. put returns the letter already
                    // stored for that cell, so a second answer through the same cell must carry
                    // the same letter.
                    Map<Integer, Character> letters = new HashMap<>();
                    for (Question question : schemes[kind].questions) {
                        assertEquals(where, question.length, question.answer.length());
                        assertEquals(where, question.length, question.answerCells.size());
                        for (int i = 0; i < question.length; i++) {
                            Character crossing = letters.put(question.answerCells.get(i), question.answer.charAt(i));
                            assertTrue(where, crossing == null || crossing == question.answer.charAt(i));
                        }
                    }
                    // Kind 3 (money) has no entry in stars, so its star positions go unchecked.
                    if (kind < stars.size())
                        assertEquals(where, stars.get(kind).get((int) id), schemes[kind].starPositions);
                }
            }
        }
        QuestionScheme english = database.getMainQuestion(English, 1);
        StringBuilder text = new StringBuilder();
        // Flattens each question into "answer direction questionCell clue;" so the whole scheme
        // compares as one string.
        for (Question question : english.questions)
            text.append(question.answer).append(question.isHorizontal ? " across " : " down ")
                    .append(question.questionCell).append(' ').append(question.questionForCell).append(';');
        assertEquals("DOG across 4 BARKING PET;DAY down 1 OPPOSITE OF NIGHT;YAK across 12 SHAGGY OX;", text.toString());
        assertEquals(List.of(6, 13), english.starPositions);
        // A missing id gives a scheme with id 0 and null questions, not null and not an exception.
        QuestionScheme unknown = database.getMainQuestion(English, 3);
        assertEquals(0, unknown.id);
        assertNull(unknown.questions);
        // The adapter still answers after close.
        database.close();
        assertEquals(List.of(1, 2), database.getMainIds(English));
    }

    @Test
    public void textsInEveryLanguage() {
        // Keys are split on single spaces. Each one must give non-blank text in every language.
        String keys = "rating_info user_ratings your_place_empty your_place_in link_error link_success link_unlinked"
                + " scanwords time diamonds rating_scans rating_time rating_diamond rating_settings rating_link_info"
                + " change_name connect_fb logout_fb new_name save close name_changed connection_error no_rating_scans"
                + " no_rating_diamonds player no_internet scanword rating ok";
        for (Languages language : Languages.values())
            for (String key : keys.split(" "))
                assertFalse(key + language, Constant.GetLocalization(context, key, language).trim().isEmpty());
        Map.of(Russian, "Рейтинг", English, "Rating", French, "Classement", Deutch, "Rangliste",
                Spain, "Clasificación", Italian, "Classifica")
                .forEach((language, text) -> assertEquals(text, Constant.GetLocalization(context, "rating", language)));
        // An unknown key yields an empty string.
        assertEquals("", Constant.GetLocalization(context, "no_such_key", English));
    }

    @Test
    public void parseSchemeRules() {
        QuestionScheme scheme = new QuestionScheme();
        // Questions are separated by ^ and fields by $. The test expects only the exact "True" to
        // mark a question horizontal, so the lowercase "true" gives a vertical one, and the answer
        // "ox" to be upper-cased to "OX".
        scheme.ParseScheme("5;6$True$4$2$ox$big ox^5;9$true$1$2$on$upon");
        assertTrue(scheme.questions.get(0).isHorizontal);
        assertFalse(scheme.questions.get(1).isHorizontal);
        assertEquals("OX", scheme.questions.get(0).answer);
        // A question cut off after its answer field has five fields, and parsing it throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> scheme.ParseScheme("5;6$True$4$2$ox"));
    }
}
