import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

// FontText on the fonts and texts the game loads: symbol codes, joining, line breaking, the state labels.
public class FontTextTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    // as drawn: symbol after symbol
    static int width(String line) {
        int w = 0;
        // Sums glyph widths one by one, as FontText.width does, so the results compare exactly.
        for (char c : line.toCharArray()) w += FontText.font.charWidth(c);
        return w;
    }

    @Test
    public void stringsBecomeSymbolsOfTheCurrentFont() {
        FontText.curLang = 0;
        assertArrayEquals(new byte[]{0, 4, 9, -1, 9}, FontText.stringToByte("049 9"));
        // The middle letter is not in font 0, so toBytes drops it.
        assertEquals("a letter the font lacks is left out", "G!", Phone.text(FontText.stringToByte("Gо!"), 0));
        FontText.curLang = 1;
        assertEquals("Время: 35", Phone.text(FontText.concatTexts(FontText.textByIndex(44, 1), FontText.stringToByte("35"), (byte) -1), 1));
        FontText.curLang = 0;
    }

    @Test
    public void labelsFollowTheOptionsAndLanguagesNameThemselves() {
        Data.isSoundOn = true;
        Data.isVibraOn = false;
        assertEquals("Sound: on", Phone.text(FontText.textByIndex(-2, 0), 0));
        assertEquals("Вибрация: выкл", Phone.text(FontText.textByIndex(-3, 1), 1));
        Data.isSoundOn = false;
        assertEquals("Звук: выкл", Phone.text(FontText.textByIndex(-2, 1), 1));
        // Name texts ignore the lang argument: -10 is text 0 of language 0, decoded with font 0.
        assertEquals("English", Phone.text(FontText.textByIndex(-10, 1), 0));
        assertEquals(width("Русский"), FontText.textWidth(-11, 0));
    }

    @Test
    public void linesBreakAtSpacesAndLineBreaksWithinTheWidth() {
        FontText.curLang = 0;
        byte[] help = FontText.textByIndex(26, 0);
        String all = Phone.text(help, 0);
        short[] lines = FontText.parseText(help, 0, help.length, 100);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length; i += 2) {
            String line = all.substring(lines[i], lines[i + 1]);
            assertTrue(line, width(line) <= 100);
            assertFalse(line, line.startsWith(" ") || line.contains("|"));
            // A break at a space or '|' leaves that character out of both lines, so it is put back
            // here. A mid-word cut leaves no gap.
            if (i > 0 && lines[i] > lines[i - 1]) joined.append(all.charAt(lines[i - 1]));
            joined.append(line);
        }
        assertEquals("nothing is lost at the breaks", all, joined.toString());
        // More lines than '|'-separated parts shows that width breaks happened too.
        assertTrue(lines.length / 2 > all.split("\\|").length);
        assertEquals(lines.length, FontText.parseText(26, 100).length);
    }

    @Test
    public void aWordWiderThanTheLineIsCut() {
        FontText.curLang = 0;
        byte[] word = FontText.stringToByte("Congratulations");
        short[] lines = FontText.parseText(word, 0, word.length, 30);
        assertTrue(lines.length >= 6);
        for (int i = 0; i < lines.length; i += 2) {
            assertTrue(lines[i + 1] > lines[i]);
            assertTrue(width("Congratulations".substring(lines[i], lines[i + 1])) <= 30);
            if (i > 0) assertEquals(lines[i - 1], lines[i]);
        }
        assertEquals(word.length, lines[lines.length - 1]);
    }
}
