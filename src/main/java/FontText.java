import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// шрифты и тексты. Текст - массив кодов символов шрифта своего языка: -1 пробел, -2 перевод строки.
// Шрифт /f<N>.txt: строки "код символы" - символы получают коды подряд от кода; рисуются шрифтом телефона.
// Тексты /t<N>.txt: строка i - текст i, '|' - перевод строки.
// anchor: 0 - (x, y) левый верх, 1 - центр по x, 2 - правый край, 4 - центр по y, 8 - низ
public class FontText {

    public static int curLang = 0;
    /**
     * One row per language with 254 codes each. Codes 254 and 255 are reserved: as bytes they are
     * -2 (line break) and -1 (space).
     */
    public static char fonts[][];
    public static byte texts[][][];
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // текст, разобранный по индексу
    private static byte parsedText[];

    // строки ресурса в UTF-8
    private static String[] readLines(String name) throws Exception {
        InputStream is = Mid.ins.getClass().getResourceAsStream(name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int b = is.read(); b != -1; b = is.read()) baos.write(b);
        is.close();
        String s = new String(baos.toByteArray(), "UTF-8");
        int n = 1;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '\n') n++;
        String lines[] = new String[n];
        for (int i = 0, from = 0; i < n; i++) {
            int to = s.indexOf('\n', from);
            if (to < 0) to = s.length();
            lines[i] = s.substring(from, to);
            from = to + 1;
        }
        return lines;
    }

    public static void loadFonts(String prefix) {
        // Languages are counted from /<prefix>0.txt up to the first missing number, so the files
        // must be numbered without gaps.
        int cnt = 0;
        while (Menu.fileExist("/" + prefix + cnt + ".txt")) cnt++;
        fonts = new char[cnt][254];
        try {
            for (int lang = 0; lang < cnt; lang++) {
                String lines[] = readLines("/" + prefix + lang + ".txt");
                for (int i = 0; i < lines.length; i++) {
                    int sp = lines[i].indexOf(' ');
                    if (sp < 0) continue;
                    int code = Integer.parseInt(lines[i].substring(0, sp));
                    // Characters after the first space take codes counting up from code, e.g. "0
                    // 0123456789" gives the digits codes 0 to 9. A code reaching 254 throws and
                    // ends loading.
                    for (int j = sp + 1; j < lines[i].length(); j++) fonts[lang][code++] = lines[i].charAt(j);
                }
            }
        } catch (Exception e) {
            // Any error stops loading the remaining languages, and their rows stay zero
            // characters.
            e.printStackTrace();
        }
    }

    public static void loadTexts(String prefix) {
        // Needs loadFonts first, because the language count and the symbol codes come from fonts.
        texts = new byte[fonts.length][][];
        try {
            for (int lang = 0; lang < fonts.length; lang++) {
                String lines[] = readLines("/" + prefix + lang + ".txt");
                texts[lang] = new byte[lines.length][];
                for (int i = 0; i < lines.length; i++) texts[lang][i] = toBytes(lines[i], lang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getFontCng() {
        return fonts.length;
    }

    private static byte[] toBytes(String s, int lang) {
        byte b[] = new byte[s.length()];
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any other character missing from the font is dropped, so the result can be shorter
            // than s. A character listed twice gets its lowest code.
            if (c == ' ') b[n++] = -1;
            else if (c == '|') b[n++] = -2;
            else for (int k = 0; k < fonts[lang].length; k++) {
                if (fonts[lang][k] == c) {
                    b[n++] = (byte) k;
                    break;
                }
            }
        }
        byte r[] = new byte[n];
        System.arraycopy(b, 0, r, 0, n);
        return r;
    }

    public static byte[] stringToByte(String s) {
        return toBytes(s, curLang);
    }

    // -10-k - имя языка k, -2 и -3 - состояние звука и вибры
    private static int langOf(int index, int lang) {
        return index <= -10 ? -10 - index : lang;
    }

    public static byte[] textByIndex(int index, int lang) {
        // A language name is text 0 of that language, whatever lang is; langOf gives the font used
        // to measure and draw it.
        if (index <= -10) return texts[-10 - index][0];
        if (index == -2) index = Data.isSoundOn ? 15 : 16;
        if (index == -3) index = Data.isVibraOn ? 17 : 18;
        return texts[lang][index];
    }

    private static int symbolWidth(int symbol, int lang) {
        // Bytes arrive sign-extended, so -1 becomes 255 (a space's width) and -2 becomes 254 (zero
        // width). Codes 128 to 253 come back from negative bytes.
        symbol &= 0xFF;
        if (symbol == 254) return 0;
        return font.charWidth(symbol == 255 ? ' ' : fonts[lang][symbol]);
    }

    private static int width(byte text[], int from, int to, int lang) {
        int w = 0;
        for (int i = from; i < to; i++) w += symbolWidth(text[i], lang);
        return w;
    }

    public static int textWidth(int index, int lang) {
        byte text[] = textByIndex(index, lang);
        return width(text, 0, text.length, langOf(index, lang));
    }

    private static int symbol(Graphics g, int symbol, int x, int y, int lang) {
        int w = symbolWidth(symbol, lang);
        symbol &= 0xFF;
        if (symbol < 254) {
            // The clip covers one glyph plus one pixel for the shadow, and it stays set after
            // drawing.
            g.setClip(x, y, w + 1, font.getHeight() + 1);
            g.setFont(font);
            g.setColor(0);
            g.drawChar(fonts[lang][symbol], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xffffff);
            g.drawChar(fonts[lang][symbol], x, y, Graphics.LEFT | Graphics.TOP);
        }
        return w;
    }

    private static void render(Graphics g, byte text[], int from, int to, int x, int y, int anchor, int lang) {
        int w = width(text, from, to, lang);
        // Bit 1 wins over 2, and bit 4 over 8. E.g. width 60 centred at x 120 starts at 90.
        if ((anchor & 1) != 0) x -= w / 2;
        else if ((anchor & 2) != 0) x -= w;
        if ((anchor & 4) != 0) y -= font.getHeight() / 2;
        else if ((anchor & 8) != 0) y -= font.getHeight();
        for (int i = from; i < to; i++) x += symbol(g, text[i], x, y, lang);
    }

    public static int renderSymbol(Graphics g, int symbol, int x, int y, int anchor) {
        byte text[] = {(byte) symbol};
        render(g, text, 0, 1, x, y, anchor, curLang);
        return symbolWidth(symbol, curLang);
    }

    public static void renderText(Graphics g, byte text[], int x, int y, int anchor) {
        render(g, text, 0, text.length, x, y, anchor, curLang);
    }

    public static void renderText(Graphics g, int index, int x, int y, int anchor) {
        byte text[] = textByIndex(index, curLang);
        render(g, text, 0, text.length, x, y, anchor, langOf(index, curLang));
    }

    public static byte[] concatTexts(byte a[], byte b[], byte separator) {
        byte r[] = new byte[a.length + 1 + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        r[a.length] = separator;
        System.arraycopy(b, 0, r, a.length + 1, b.length);
        return r;
    }

    // строки: пары (начало, конец) в тексте, не шире width; разрыв на пробеле или -2
    public static short[] parseText(byte text[], int from, int len, int width) {
        // The worst case is one pair per symbol plus the final pair. Positions are shorts, so
        // texts must stay under 32768 symbols.
        short lines[] = new short[2 * (len + 1)];
        int n = 0, start = from, space = -1, w = 0;
        for (int i = from; i < from + len; i++) {
            if (text[i] == -2) {
                lines[n++] = (short) start;
                lines[n++] = (short) i;
                start = i + 1;
                space = -1;
                w = 0;
                continue;
            }
            if (text[i] == -1) space = i;
            w += symbolWidth(text[i], curLang);
            // The check i > start keeps at least one symbol per line, so a symbol wider than width
            // still makes a line and the loop moves on.
            if (w > width && i > start) {
                lines[n++] = (short) start;
                // With no space in the line, the word is cut before the overflowing symbol, which
                // starts the next line. At a space, the space belongs to neither line.
                lines[n++] = (short) (space > start ? space : i);
                start = space > start ? space + 1 : i;
                // Measuring restarts from the new line start, since w was reset.
                i = start - 1;
                space = -1;
                w = 0;
            }
        }
        // The last pair is always added, so an empty text or one ending in -2 yields an empty last
        // line.
        lines[n++] = (short) start;
        lines[n++] = (short) (from + len);
        short r[] = new short[n];
        System.arraycopy(lines, 0, r, 0, n);
        return r;
    }

    public static short[] parseText(int index, int width) {
        // Kept for the renderParseText overload without a text, which draws these lines.
        parsedText = textByIndex(index, curLang);
        return parseText(parsedText, 0, parsedText.length, width);
    }

    // rect: {left, top, right, bottom}; вверх/вниз листают текст выше rect, возвращает новый scroll
    public static int renderParseText(Graphics g, byte text[], short lines[], int scroll, int rect[], int anchor) {
        int h = font.getHeight();
        int cnt = lines.length / 2;
        int vis = (rect[3] - rect[1]) / h;
        if (Menu.keys[Menu.UP]) {
            // Keys are cleared as they are read, so one press scrolls one line.
            Menu.keys[Menu.UP] = false;
            scroll--;
        }
        if (Menu.keys[Menu.DOWN]) {
            Menu.keys[Menu.DOWN] = false;
            scroll++;
        }
        // Scroll is clamped to 0..cnt-vis, e.g. 20 lines with 7 visible gives 0..13. Max is
        // applied last, so fewer lines than vis gives 0.
        scroll = Math.max(0, Math.min(scroll, cnt - vis));
        int y = rect[1];
        // Text is centred vertically only when all lines fit.
        if ((anchor & 4) != 0 && cnt < vis) y = (rect[1] + rect[3] - cnt * h) / 2;
        int x = (anchor & 1) != 0 ? (rect[0] + rect[2]) / 2 : (anchor & 2) != 0 ? rect[2] : rect[0];
        for (int i = scroll; i < cnt && i < scroll + vis; i++, y += h) {
            // Only the horizontal anchor bits are passed on, since each line's y is already set.
            render(g, text, lines[2 * i], lines[2 * i + 1], x, y, anchor & 3, curLang);
        }
        return scroll;
    }

    public static int renderParseText(Graphics g, short lines[], int scroll, int rect[], int anchor) {
        return renderParseText(g, parsedText, lines, scroll, rect, anchor);
    }
}
