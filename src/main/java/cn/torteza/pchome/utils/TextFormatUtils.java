package cn.torteza.pchome.utils;

/**
 * Reformats raw chapter text into indented paragraphs, one per input line.
 */
public class TextFormatUtils {

    /**
     * 正文排版：每段去掉首尾空白，以两个全角空格缩进，以换行结束
     */
    public static String formatContent(String content) {
        StringBuilder builder = new StringBuilder();
        for (String paragraph : content.split("\r?\n")) {
            // Leading spaces, including ideographic ones, and trailing whitespace are stripped. A
            // blank line still gets the indent, while trailing empty lines are dropped by split.
            builder.append("\u3000\u3000").append(paragraph.replaceAll("^[\\s\u3000]+|\\s+$", "")).append("\n");
        }
        return builder.toString();
    }
}
