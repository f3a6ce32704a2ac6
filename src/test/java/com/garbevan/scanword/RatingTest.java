/*
 * Exercises ActivityRating against a local GameServer, plus a small HTTP server that serves the
 * bundled logo as a profile picture. seed posts a player's stats to /GetRatings, both to add
 * rivals and to read the server's ranked lists back. post is the shared JSON POST behind it. open
 * builds the screen and can wait for its list to fill. await polls a condition while draining the
 * main looper, because server replies arrive asynchronously and their results are posted there.
 * The row helpers flatten list rows into "place name result" strings for comparison.
 */
package com.garbevan.scanword;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbevan.scanword.dbClasses.RatingInfo;
import com.garbevan.scanword.dbClasses.RatingResult;
import com.garbevan.scanword.dbClasses.ScanwordSocialInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialResult;
import com.garbevan.scanword.server.GameServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest
{
    /**
     * Intent actions of the sign-in requests the screen starts. The tests expect VK under the ru
     * locale and Facebook otherwise, and answerSignIn matches them.
     */
    private static final String VK_LOGIN = "com.vk.api.sdk.action.LOGIN", FACEBOOK_LOGIN = "com.facebook.action.LOGIN";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences file, holding stats, password, vkId and avatar.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("scanword", Context.MODE_PRIVATE);
    private GameServer server;
    private HttpServer pictures;
    private String pictureUrl;

    @Before
    public void setUp() throws Exception
    {
        SQLhelper.Initialize();
        server = GameServer.start(0);
        Constant.ServerLink = server.url();
        // Read relative to the working directory. fetched tells this picture apart from the
        // bundled avatars by its width.
        byte[] logo = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        // Port 0 picks a free port, and a backlog of 0 means the system default.
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/me.png", exchange -> {
            // Content length equals the byte count, and the stream is closed once the body is
            // written.
            exchange.sendResponseHeaders(200, logo.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(logo); }
        });
        pictures.start();
        pictureUrl = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/me.png";
    }

    @After
    public void tearDown()
    {
        server.stop();
        pictures.stop(0);
    }

    @Test
    public void ratingShowsRankedPagesOwnPlaceFirstVisitInfoOnceAndBackOpensMenu() throws Exception
    {
        // Each seed is id, scanwords, seconds, diamonds, language. Player 103 is Russian and must
        // not appear in the English lists.
        seed(101, 30, 50, 5, "english");
        seed(102, 10, 5, 0, "english");
        seed(103, 99, 10, 9, "russian");
        // Own English stats: 20 scanwords, an average of 75,000 ms (shown as 1:15) and no
        // diamonds, so the player is left out of the diamond page.
        preferences.edit().putInt("statRatingAnswered_en", 20).putLong("averageTime_en", 75000).putInt("diamondsCount_en", 0).apply();
        ActivityRating activity = open(true);
        // The first visit shows the rating_info dialog.
        assertEquals(local("rating_info"), message());
        // With no saved name, the player shows as the "player" text followed by the user id.
        String me = local("player") + Constant.GetUserId(context), count = local("your_place_in");

        // Page 1 ranks scanwords from most to fewest (30, 20, 10), so the player is 2nd. The place
        // line shows the count of ranked players, here 3.
        assertEquals(Arrays.asList("1 Player 101 30", "2 " + me + " 20", "3 Player 102 10"), rows(activity));
        assertEquals("2 " + me + " 20", row(ownPanel(activity)));
        assertEquals(count + 3, text(activity.findViewById(R.id.ratingYourPlace)));

        activity.findViewById(R.id.rating_page2).performClick();
        // Page 2 ranks time from shortest: 5 s as 0:05, 50 s as 0:50, 75 s as 1:15.
        assertEquals(Arrays.asList("1 Player 102 0:05", "2 Player 101 0:50", "3 " + me + " 1:15"), rows(activity));
        assertEquals("3 " + me + " 1:15", row(ownPanel(activity)));

        activity.findViewById(R.id.rating_page3).performClick();
        assertEquals(Arrays.asList("1 Player 101 5"), rows(activity));
        // With zero diamonds the own panel holds the no_rating_diamonds text instead of a row, and
        // only one player is ranked.
        assertEquals(local("no_rating_diamonds"), row(ownPanel(activity)));
        assertEquals(count + 1, text(activity.findViewById(R.id.ratingYourPlace)));

        // After a reset, a second visit shows no dialog, so the info appears only once.
        ShadowAlertDialog.reset();
        open(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back finishes the screen and starts StartActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingShowsConnectionErrorWhenServerRefusesOrIsDown() throws Exception
    {
        seed(Constant.GetUserId(context), 1, 1, 1, "english"); // the own id, taken with another password
        ActivityRating activity = open(false);
        // The server's refusal shows connection_error and leaves the list empty.
        await(() -> local("connection_error").equals(message()));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rating_scroll_panel)).getChildCount());

        // A server started and then stopped gives a URL with nothing listening, so the request
        // fails to connect.
        GameServer closed = GameServer.start(0);
        closed.stop();
        Constant.ServerLink = closed.url();
        ShadowAlertDialog.reset();
        open(false);
        await(() -> local("connection_error").equals(message()));
    }

    @Test
    public void changeNameSavesAcceptedNameAndShowsServerMessageOnRefusal() throws Exception
    {
        seed(101, 30, 50, 5, "english");
        preferences.edit().putInt("statRatingAnswered_en", 20).apply();
        ActivityRating activity = open(true);

        // Saving a name shows a name_changed toast, stores the name, and relabels both the list
        // row and the own panel. Seeding again reads the server's list to confirm it holds the new
        // name.
        saveName(activity, "Alice");
        await(() -> local("name_changed").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alice", Constant.GetUserName(context, Constant.Languages.English));
        assertEquals(Arrays.asList("1 Player 101 30", "2 Alice 20"), rows(activity));
        assertEquals("2 Alice 20", row(ownPanel(activity)));
        assertEquals("Alice", seed(101, 30, 50, 5, "english").user_places_scanword.get(1).name);

        // The server refuses an empty name, its message is shown in a dialog, and the stored name
        // stays.
        saveName(activity, "");
        await(() -> "The name must not be empty".equals(message()));
        assertEquals("Alice", Constant.GetUserName(context, Constant.Languages.English));
    }

    @Test
    @Config(qualifiers = "ru")
    public void linkVkSavesIdAndPhotoIgnoresCancelAndRollsBackRefusal() throws Exception
    {
        seed(101, 30, 50, 5, "russian");
        // Under ru the stats key has no _en suffix.
        preferences.edit().putInt("statRatingAnswered", 20).apply();
        ActivityRating activity = open(true);
        // VK sign-in result: an int user id, a token and photo_100 for the picture.
        Intent account = new Intent().putExtra("user_id", 77).putExtra("access_token", "t").putExtra("photo_100", pictureUrl);

        // The button carries the connect_fb label whichever network it links.
        clickSocial(activity, "connect_fb");
        // A cancelled sign-in stores nothing and shows no toast.
        answerSignIn(activity, VK_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(0, Constant.GetVkId(context));
        assertEquals("", Constant.GetAvatar(context));
        assertNull(ShadowToast.getTextOfLatestToast());

        String password = Constant.GetPassword(context);
        // A wrong stored password makes the server refuse the link. Then link_error is shown, and
        // vkId and avatar stay at 0 and "".
        preferences.edit().putString("password", "changed").apply();
        clickSocial(activity, "connect_fb");
        answerSignIn(activity, VK_LOGIN, Activity.RESULT_OK, account);
        await(() -> local("link_error").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Constant.GetVkId(context));
        assertEquals("", Constant.GetAvatar(context));

        // With the real password back, the link succeeds and the VK id and photo are saved.
        preferences.edit().putString("password", password).apply();
        clickSocial(activity, "connect_fb");
        answerSignIn(activity, VK_LOGIN, Activity.RESULT_OK, account);
        await(() -> local("link_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(77, Constant.GetVkId(context));
        assertEquals(pictureUrl, Constant.GetAvatar(context));
        // Row 1 is the player's own place, 2nd behind player 101. Only the player's own row and
        // panel load the served picture, while row 0 keeps its default.
        await(() -> fetched(listRow(activity, 1)) && fetched(ownPanel(activity)));
        assertFalse(fetched(listRow(activity, 0)));
        // Seeding again shows that the server now stores the photo for the player.
        assertEquals(pictureUrl, seed(101, 30, 50, 5, "russian").user_places_scanword.get(1).photo);
    }

    @Test
    public void linkFacebookSavesPictureIgnoresCancelAndClicksWithinTwoSeconds() throws Exception
    {
        preferences.edit().putInt("statRatingAnswered_en", 20).apply();
        ActivityRating activity = open(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the phone has been up for a while

        clickSocial(activity, "connect_fb");
        answerSignIn(activity, FACEBOOK_LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals("", Constant.GetAvatar(context));
        assertNull(ShadowToast.getTextOfLatestToast());
        // A second click less than two seconds after the last one starts no sign-in.
        clickSocial(activity, "connect_fb");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After two more seconds, clicks are accepted again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickSocial(activity, "connect_fb");
        // Facebook result: a string user id, a token and picture.
        answerSignIn(activity, FACEBOOK_LOGIN, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb1").putExtra("access_token", "t").putExtra("picture", pictureUrl));
        await(() -> local("link_success").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pictureUrl, Constant.GetAvatar(context));
        // With player 101 reseeded at 1 scanword, the player's 20 ranks first, so entry 0 is the
        // player's own.
        assertEquals(pictureUrl, seed(101, 1, 1, 1, "english").user_places_scanword.get(0).photo);
    }

    @Test
    public void unlinkClearsAccountAndShowsDefaultAvatars() throws Exception
    {
        // Links the account on the server and mirrors it in preferences, so the screen opens
        // already linked.
        ScanwordSocialInfo link = new ScanwordSocialInfo();
        link.user_id = Constant.GetUserId(context);
        link.password = Constant.GetPassword(context);
        link.photo = pictureUrl;
        link.vk_id = 1;
        assertTrue(post("/ConnectSocial", link, ScanwordSocialResult.class).status);
        preferences.edit().putString("avatar", pictureUrl).putInt("vkId", 1).putInt("statRatingAnswered_en", 20).apply();
        ActivityRating activity = open(true);
        await(() -> fetched(listRow(activity, 0)) && fetched(ownPanel(activity)));

        // While linked, the button reads logout_fb.
        clickSocial(activity, "logout_fb");
        await(() -> local("link_unlinked").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Constant.GetAvatar(context));
        assertEquals(0, Constant.GetVkId(context));
        for (View row : Arrays.asList(listRow(activity, 0), ownPanel(activity)))
        {
            // Both rows fall back to the bundled default avatar.
            assertEquals(R.drawable.default_avatar_for_ratings, shadowOf(avatar(row).getDrawable()).getCreatedFromResId());
        }
        // The server clears the stored photo to null.
        assertNull(seed(101, 1, 1, 1, "english").user_places_scanword.get(0).photo);
        activity.ShowSettingsDialog(null);
        // After unlinking, the button offers connect_fb again.
        assertEquals(local("connect_fb"), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_settings_vkconnect)));
    }

    private ActivityRating open(boolean waitForLists) throws InterruptedException
    {
        // An intent with no extras, as when the screen is opened from the start menu.
        ActivityRating activity = Robolectric.buildActivity(ActivityRating.class, new Intent()).setup().get();
        if (waitForLists)
        {
            // The list fills once the server replies. Its first child shows that the reply has
            // been drawn.
            await(() -> ((ViewGroup) activity.findViewById(R.id.rating_scroll_panel)).getChildCount() > 0);
        }
        return activity;
    }

    private void saveName(ActivityRating activity, String name)
    {
        activity.ShowSettingsDialog(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_settings_name).performClick();
        // Clicking the name item opened the name dialog, which is now the latest dialog.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.newname_name_edit).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.newname_save).performClick();
    }

    /** Opens the settings dialog, checks the link button's label and clicks it. */
    private void clickSocial(ActivityRating activity, String labelKey)
    {
        activity.ShowSettingsDialog(null);
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_settings_vkconnect);
        assertEquals(local(labelKey), text(button));
        button.performClick();
    }

    /** Answers the sign-in the screen asked for, as the sign-in app would. */
    private static void answerSignIn(Activity activity, String action, int resultCode, Intent data)
    {
        // Takes the queued start-for-result. receiveResult hands the result back to the activity,
        // and idle runs the work it posts.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, resultCode, data);
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Gives up after 10 seconds. It sleeps 20 ms between checks and idles the main looper each
        // time, so results posted from background threads get applied.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private String local(String key)
    {
        // Uses the app's current language, so expected texts match the screen under any locale
        // qualifier.
        return Constant.GetLocalization(context, key, Constant.GetLanguage(context));
    }

    private static String message()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has shown since the last reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id)
    {
        return text(parent.findViewById(id));
    }

    /** "place name result" of a row, or the text shown instead of the own row. */
    private static String row(View row)
    {
        return row instanceof TextView ? text(row) : text(row, R.id.rating_position_template) + " "
                + text(row, R.id.user_name_rating_template) + " " + text(row, R.id.rating_count_template);
    }

    private static List<String> rows(Activity activity)
    {
        ViewGroup list = activity.findViewById(R.id.rating_scroll_panel);
        List<String> rows = new ArrayList<>();
        // Stops before the last child, so that child is never read as a player row.
        for (int index = 0; index < list.getChildCount() - 1; index++)
        {
            rows.add(row(list.getChildAt(index)));
        }
        return rows;
    }

    private static View listRow(Activity activity, int index)
    {
        return ((ViewGroup) activity.findViewById(R.id.rating_scroll_panel)).getChildAt(index);
    }

    private static View ownPanel(Activity activity)
    {
        // The panel's first child is either the player's own row or the placeholder text.
        return ((ViewGroup) activity.findViewById(R.id.rating_your_rating)).getChildAt(0);
    }

    private static ImageButton avatar(View row)
    {
        return row.findViewById(R.id.rating_template_avatar);
    }

    /** True when the row shows the served 96 x 96 picture (the bundled avatars are 64 x 64). */
    private static boolean fetched(View row)
    {
        Drawable drawable = avatar(row).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 96;
    }

    /** Sends a player's stats to the server; returns the ranked lists. */
    private RatingResult seed(int id, int scanwords, int seconds, int diamonds, String language) throws Exception
    {
        RatingInfo info = new RatingInfo();
        info.user_id = id;
        // The password is derived from the id, so reseeding the same id later is accepted.
        info.password = "password" + id;
        info.rating_scanword = scanwords;
        info.time = seconds;
        info.diamonds = diamonds;
        info.language = language;
        return post("/GetRatings", info, RatingResult.class);
    }

    private <T> T post(String path, Object body, Class<T> type) throws Exception
    {
        // setDoOutput turns the request into a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(new Gson().toJson(body).getBytes(UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the test.
        try (InputStream in = connection.getInputStream())
        {
            return new Gson().fromJson(new String(in.readAllBytes(), UTF_8), type);
        }
    }
}
