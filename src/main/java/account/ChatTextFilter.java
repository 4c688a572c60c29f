package account;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Masks the words of the downloaded words_mask.txt (a JSON array of strings) in chat text.
 */
public class ChatTextFilter {
    private static final ChatTextFilter INSTANCE = new ChatTextFilter();

    public static ChatTextFilter getInstance() {
        return INSTANCE;
    }

    /**
     * Each listed word in the text, in any case, becomes as many "*"; without a words file the
     * text stays as it is.
     */
    public String filter(String text) {
        File file = new File(ApplicationHolder.getApplication().getCacheDir(), "words_mask.txt");
        if (text == null || !file.exists()) {
            return text;
        }
        try {
            JSONArray words = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < words.length(); i++) {
                String word = words.optString(i);
                if (word.isEmpty()) {
                    continue;
                }
                Matcher matcher = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(text);
                StringBuffer masked = new StringBuffer();
                while (matcher.find()) {
                    matcher.appendReplacement(masked, matcher.group().replaceAll(".", "*"));
                }
                text = matcher.appendTail(masked).toString();
            }
        } catch (Exception e) {
            SdkLogger.log("words file unreadable: " + e);
        }
        return text;
    }
}
