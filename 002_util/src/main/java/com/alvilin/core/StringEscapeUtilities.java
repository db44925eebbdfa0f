package com.alvilin.core;

public class StringEscapeUtilities
{
    /**
     * Escapes the characters that let input inject markup or script: &amp; &lt; &gt; " and '.
     */
    public static String xssEscapeString(String input)
    {
        return input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
