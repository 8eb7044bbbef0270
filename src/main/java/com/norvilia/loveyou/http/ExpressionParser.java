package com.norvilia.loveyou.http;

import com.google.gson.reflect.TypeToken;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.model.Expression;

import java.util.List;

/**
 * Parsing for the sticker market: the same rules as ResponseParser.
 */
public class ExpressionParser {

    public static List<Expression> parseExpressions(String reply) {
        return ResponseParser.fromJsonData(reply, new TypeToken<List<Expression>>() {});
    }

    /** Reads the data of a server reply. */
    public static <T> T parse(String reply, TypeToken<T> type) {
        return ResponseParser.fromJsonData(reply, type);
    }

    /** Reads plain JSON text, e.g. a sticker pack's own description file. */
    public static <T> T parseJson(String json, TypeToken<T> type) {
        return ResponseParser.fromJson(json, type);
    }
}
