/*
 * Static string helpers: Android resource lookup with String.format substitution, a splitter that
 * matches a literal pattern rather than a regex, and rebuildUrl, which uses that splitter to turn
 * spaces into %20. Three DecimalFormat instances are set up in a static block with fixed fraction
 * digits.
 */
package com.tallalin.taskme.RequestBuilderObject;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Vector;

public class ExtendedString {
    static DecimalFormat df_km = new DecimalFormat();
    static DecimalFormat df_m = new DecimalFormat();
    static DecimalFormat df_currency = new DecimalFormat();

    static {
        // one decimal for km
        df_km.setMinimumFractionDigits(1);
        df_km.setMaximumFractionDigits(1);
        // no decimals for m
        df_m.setMinimumFractionDigits(0);
        df_m.setMaximumFractionDigits(0);
        // two decimals for currency
        df_currency.setMinimumFractionDigits(2);
        df_currency.setMaximumFractionDigits(2);
    }

    public static String getString(int id, Context context)
    {
        return context.getString (id);
    }

    /**
     * The array is spread as format varargs; for example "%s of %s" with {"2","5"} gives "2 of 5".
     */
    public static String getString(int id, String[] args, Context context)
    {
        String s = getString (id, context);
        return String.format (s, args);
    }

    public static String getString(String string, String[] args)
    {
        return String.format (string, args);
    }

    /**
     * Same lookup as the (int, Context) overload with the parameters swapped.
     */
    public static String getString(Context context, int id)
    {
        return context.getString (id);
    }

    public static String getString(Context context, int id, String[] args)
    {
        String s = getString (context, id);
        return String.format (s, args);
    }

    /**
     * Every match of pattern closes a piece: "a,,b" on "," gives ["a","","b"], ",a" gives
     * ["","a"], and a trailing "a," gives just ["a"].
     */
    public static Vector<String> split(String vstr, String pattern)
    {
        Vector<String> retorno = new Vector<>();
        int i= 0; int j=0; int l1 = vstr.length(); int l2=pattern.length();
        try
        {
            for(i=0; i+l2<=l1; i++)
            {
                if( vstr.substring(i,i+l2).equals(pattern) )
                {

                    if (i == j)
                        retorno.addElement ("");
                    else if (i > j)
                        retorno.addElement (vstr.substring(j,i));

                    // Jumps past the match so overlapping occurrences are not counted; "aaa" split
                    // on "aa" gives ["","a"].
                    i+=l2-1;
                    j=i+1;
                }
            }

            if(j < l1)
                retorno.addElement (vstr.substring(j));
        }
        catch(Exception err)
        {
            System.out.println("WebAPI:ERROR:"+err.getMessage());
        }
        return retorno;
    }

    /**
     * Each space becomes %20, and runs of spaces are kept: "a b  c" gives "a%20b%20%20c". A
     * trailing space is dropped, and an empty string returns "".
     */
    public static String rebuildUrl(String url_original) {

        int i = 0;

        Vector splitted_vector = split(url_original, " ");
        String url_fixed = "";

        for (i = 0; i < splitted_vector.size(); i++) {
            if (i == 0) {
                url_fixed = splitted_vector.elementAt(i).toString();
            } else {
                url_fixed += "%20" + splitted_vector.elementAt(i);
            }
        }

        return url_fixed;
    }
}
