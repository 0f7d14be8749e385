// Stand-in for the game's MutableComponent; only the members this mod calls and tests read.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A literal text or a translation key with arguments, a style and appended siblings. */
public final class MutableComponent implements Component {
    /** {@code %s}, {@code %2$s} or {@code %%}; other conversions are left as they are. */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Every formatting is stored as the colour here, whereas the game applies non-colour
        // formattings such as bold or underline as those flags instead.
        style = style.withColor(format);
        return this;
    }

    /** Lays {@code style} over the current style. */
    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text
                : format(Language.getInstance().getOrDefault(key, fallback != null ? fallback : key)));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Fills the arguments in; a Component argument gives its text, a missing one is kept as written. */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (!m.group(2).equals("s") || i < 0 || i >= args.length) {
                // Other conversions and missing arguments stay as written, one at a time, whereas
                // the game shows the whole translated text unformatted.
                out.append(m.group());
            } else {
                out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
            }
        }
        return out.append(pattern.substring(last)).toString();
    }
}
