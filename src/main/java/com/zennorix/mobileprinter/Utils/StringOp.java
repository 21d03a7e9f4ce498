/*
 * String helpers that treat null input softly. extractString answers null for null input or no
 * match, and formatGiveEmptyStringIfNull formats with null arguments blanked.
 */
package com.zennorix.mobileprinter.Utils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringOp {

    /**
     * The first match of the regex in the text: its first group if it has one, else the whole
     * match. Null when nothing matches.
     */
    public static String extractString(String text, String regex){
        if(JavaOp.ifNullThenLog(text, regex)){
            return null;
        }
        // The regex is compiled on every call, and an invalid one throws PatternSyntaxException.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if(!matcher.find()){
            return null;
        }
        // "Order 101" with "Order (\\d+)" gives "101" from the group, and with "\\d+" gives "101"
        // as the whole match. group(1) is null when that group is optional and took no part.
        return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
    }

    // context.getString(resId, args) with each null argument given as ""
    public static String formatGiveEmptyStringIfNull(Context context, int resId, Object... args){
        // Works on a copy, so the caller's array keeps its nulls.
        Object[] formatArgs = args == null ? new Object[0] : args.clone();
        for (int n = 0; n < formatArgs.length; n++) {
            if(formatArgs[n] == null){
                formatArgs[n] = "";
            }
        }
        return context.getString(resId, formatArgs);
    }
}
