/*
 * Holds push channels in the order they were added and returns the first whose isAvailable check
 * passes for the context, or null if none does or the list is empty.
 */
package jack.push;

import android.content.Context;

import java.util.ArrayList;

public abstract class ParserRegistry implements ChannelMarker, ServiceMarker {

    private final ArrayList<PushChannel> parsers = new ArrayList<>();

    public PushChannel findParser(Context cxt) {
        for (PushChannel parser : parsers) {
            if (!parser.isAvailable(cxt))
                continue;
            return parser;
        }
        return null;
    }

    protected final void addParser(final String elementName, final PushChannel parser) {
        // Duplicates are kept, and the order of addition sets the lookup priority.
        parsers.add(parser);
    }
}
