// Stand-in for the game's server (test scope only): the four calls of AppsService over HTTP on
// 127.0.0.1, with players kept in memory and every answer worked out from what was sent.
package com.garbevan.scanword.server;

import com.garbevan.scanword.dbClasses.RatingInfo;
import com.garbevan.scanword.dbClasses.RatingResult;
import com.garbevan.scanword.dbClasses.ScanwordSaveNameInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialResult;
import com.garbevan.scanword.dbClasses.SimpleInfo;
import com.garbevan.scanword.dbClasses.SimpleResult;
import com.garbevan.scanword.dbClasses.UserRatings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;

public class GameServer
{
    private static final int LIST_LIMIT = 100;

    private static class Player
    {
        final int id;
        final String password;
        final Map<String, RatingInfo> stats = new HashMap<>();
        final Map<String, String> names = new HashMap<>();
        String photo;
        int vkId;

        Player(int id, String password)
        {
            this.id = id;
            this.password = password;
        }
    }

    private final Gson gson = new Gson();
    private final Map<Integer, Player> players = new TreeMap<>();
    private final HttpServer server;

    private GameServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        route("/GetRatings", RatingInfo.class, this::getRatings);
        route("/SaveRatingName", ScanwordSaveNameInfo.class, this::saveRatingName);
        route("/ConnectSocial", ScanwordSocialInfo.class, this::connectSocial);
        route("/SocialLogout", SimpleInfo.class, this::socialLogout);
        server.start();
    }

    public static GameServer start(int port) throws IOException
    {
        return new GameServer(port);
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public String url()
    {
        return "http://127.0.0.1:" + port();
    }

    public void stop()
    {
        server.stop(0);
    }

    // ---------------- HTTP ----------------

    private <T> void route(String path, Class<T> type, Function<T, Object> action)
    {
        server.createContext(path, exchange -> {
            try
            {
                if (!path.equals(exchange.getRequestURI().getPath()))
                {
                    send(exchange, 404, "{\"status\":false,\"message\":\"Not found\"}");
                    return;
                }
                T body;
                try (InputStream in = exchange.getRequestBody())
                {
                    body = gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
                }
                catch (JsonParseException e)
                {
                    body = null;
                }
                if (body == null)
                {
                    send(exchange, 400, "{\"status\":false,\"message\":\"Bad request\"}");
                    return;
                }
                send(exchange, 200, gson.toJson(action.apply(body)));
            }
            finally
            {
                exchange.close();
            }
        });
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    // ---------------- calls ----------------

    /** The player of that id, made with this password on its first call; null if the password differs. */
    private Player player(int userId, String password)
    {
        Player player = players.get(userId);
        if (player == null)
        {
            player = new Player(userId, password);
            players.put(userId, player);
        }
        return Objects.equals(player.password, password) ? player : null;
    }

    private static SimpleResult simple(boolean status, String message)
    {
        SimpleResult result = new SimpleResult();
        result.status = status;
        result.message = message;
        return result;
    }

    private static SimpleResult wrongPassword()
    {
        return simple(false, "Wrong password");
    }

    private synchronized Object getRatings(RatingInfo info)
    {
        RatingResult result = new RatingResult();
        Player me = player(info.user_id, info.password);
        if (me == null)
        {
            result.status = false;
            return result;
        }
        String language = info.language;
        me.stats.put(language, info);

        List<Player> ranked = new ArrayList<>();
        for (Player player : players.values())
        {
            if (player.stats.containsKey(language))
            {
                ranked.add(player);
            }
        }

        result.status = true;

        Page scanword = new Page(ranked, me, language, s -> s.rating_scanword, true);
        result.user_places_scanword = scanword.list;
        result.totalPlacesScanword = scanword.total;
        result.myPlaceScanword = scanword.myPlace;
        result.myRatingScanword = scanword.myValue;

        Page time = new Page(ranked, me, language, s -> s.time, false);
        result.user_places_time = time.list;
        result.totalPlacesTime = time.total;
        result.myPlaceTime = time.myPlace;
        result.myRatingTime = time.myValue;

        Page diamonds = new Page(ranked, me, language, s -> s.diamonds, true);
        result.user_places_diamonds = diamonds.list;
        result.totalPlacesDiamonds = diamonds.total;
        result.myPlaceDiamonds = diamonds.myPlace;
        result.myRatingDiamonds = diamonds.myValue;
        return result;
    }

    /** One ranked page: players with a value above 0, best first, ties by user_id ascending. */
    private static class Page
    {
        final ArrayList<UserRatings> list = new ArrayList<>();
        int total;
        int myPlace;
        int myValue;

        Page(List<Player> players, Player me, String language, ToIntFunction<RatingInfo> value, boolean highestFirst)
        {
            List<Player> placed = new ArrayList<>();
            for (Player player : players)
            {
                if (value.applyAsInt(player.stats.get(language)) > 0)
                {
                    placed.add(player);
                }
            }
            Comparator<Player> byValue = Comparator.comparingInt(p -> value.applyAsInt(p.stats.get(language)));
            if (highestFirst)
            {
                byValue = byValue.reversed();
            }
            placed.sort(byValue.thenComparingInt(p -> p.id));

            total = placed.size();
            for (int i = 0; i < placed.size(); i++)
            {
                Player player = placed.get(i);
                int level = value.applyAsInt(player.stats.get(language));
                if (player == me)
                {
                    myPlace = i + 1;
                    myValue = level;
                }
                if (i < LIST_LIMIT)
                {
                    UserRatings row = new UserRatings();
                    row.id = player.id;
                    row.name = player.names.get(language);
                    row.photo = player.photo;
                    row.level = level;
                    list.add(row);
                }
            }
        }
    }

    private synchronized Object saveRatingName(ScanwordSaveNameInfo info)
    {
        Player me = player(info.user_id, info.password);
        if (me == null)
        {
            return wrongPassword();
        }
        if (info.name == null || info.name.trim().isEmpty())
        {
            return simple(false, "The name must not be empty");
        }
        me.names.put(info.language, info.name.trim());
        return simple(true, null);
    }

    private synchronized Object connectSocial(ScanwordSocialInfo info)
    {
        Player me = player(info.user_id, info.password);
        if (me == null)
        {
            return wrongPassword();
        }
        me.photo = info.photo;
        me.vkId = info.vk_id;
        ScanwordSocialResult result = new ScanwordSocialResult();
        result.status = true;
        return result;
    }

    private synchronized Object socialLogout(SimpleInfo info)
    {
        Player me = player(info.user_id, info.password);
        if (me == null)
        {
            return wrongPassword();
        }
        me.photo = null;
        me.vkId = 0;
        return simple(true, null);
    }
}
