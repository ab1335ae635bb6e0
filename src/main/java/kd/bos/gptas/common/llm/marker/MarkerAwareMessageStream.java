/*
 * Splits the pieces of a MessageStream into plain text and text between a marker's start and end
 * tags, where a tag may be split across pieces. Only text that could still be (the beginning of) a
 * tag is held back; tag text is never shown. Each marker's whole text is collected.
 */
package kd.bos.gptas.common.llm.marker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import kd.bos.gptas.api.llm.MarkedMessageStream;
import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MarkerContent;
import kd.bos.gptas.api.llm.MarkerPair;
import kd.bos.gptas.api.llm.MessageStream;

public class MarkerAwareMessageStream implements MarkedMessageStream {
    private static final MarkerContent NONE = new MarkerContent("", false);

    private final MessageStream source;
    private final List<Marker> markers;
    private final List<String> starts;
    private final List<MarkerContent> contents = new ArrayList<>();
    private final Deque<MarkerPair> ready = new ArrayDeque<>();
    private String buf = "";
    private boolean done;
    private Marker open;
    private StringBuilder marked;
    // The last marked piece is held back until the next marked text or the end tag shows whether
    // it is the marker's last piece, so that piece alone carries isEnd() true, wherever the end tag comes.
    private String held;
    private String heldSoFar;

    public MarkerAwareMessageStream(MessageStream source, List<Marker> markers) {
        this.source = source;
        this.markers = markers;
        this.starts = markers.stream().map(Marker::getStart).collect(Collectors.toList());
    }

    @Override
    public Stream<MarkerPair> stream() {
        Iterator<MarkerPair> it = new Iterator<MarkerPair>() {
            @Override
            public boolean hasNext() {
                return fill();
            }

            @Override
            public MarkerPair next() {
                if (!fill()) {
                    throw new NoSuchElementException();
                }
                return ready.poll();
            }
        };
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(it, Spliterator.ORDERED), false);
    }

    @Override
    public List<MarkerContent> getAllMarkerContents() {
        return Collections.unmodifiableList(contents);
    }

    private boolean fill() {
        while (ready.isEmpty() && !done) {
            String piece = source.next();
            if (piece == null) {
                done = true;
                finish();
            } else {
                buf += piece;
                scan();
            }
        }
        return !ready.isEmpty();
    }

    private void scan() {
        while (true) {
            if (open == null) {
                Marker found = null;
                int at = -1;
                for (Marker m : markers) {
                    int i = buf.indexOf(m.getStart());
                    if (i >= 0 && (at < 0 || i < at)) {
                        at = i;
                        found = m;
                    }
                }
                if (found == null) {
                    int keep = holdFrom(buf, starts);
                    plain(buf.substring(0, keep));
                    buf = buf.substring(keep);
                    return;
                }
                plain(buf.substring(0, at));
                buf = buf.substring(at + found.getStart().length());
                open = found;
                marked = new StringBuilder();
            } else {
                int i = buf.indexOf(open.getEnd());
                if (i < 0) {
                    int keep = holdFrom(buf, Collections.singletonList(open.getEnd()));
                    mark(buf.substring(0, keep));
                    buf = buf.substring(keep);
                    return;
                }
                mark(buf.substring(0, i));
                buf = buf.substring(i + open.getEnd().length());
                close();
            }
        }
    }

    /** At the end of the stream held-back text is plain text, or the open marker's last text, which closes it. */
    private void finish() {
        if (open == null) {
            plain(buf);
        } else {
            mark(buf);
            close();
        }
        buf = "";
    }

    private void plain(String text) {
        if (!text.isEmpty()) {
            ready.add(new MarkerPair(text, false, NONE));
        }
    }

    private void mark(String text) {
        if (text.isEmpty()) {
            return;
        }
        marked.append(text);
        if (open.isStreamed()) {
            if (held != null) {
                ready.add(new MarkerPair(held, true, new MarkerContent(heldSoFar, false)));
            }
            held = text;
            heldSoFar = marked.toString();
        }
    }

    private void close() {
        MarkerContent whole = new MarkerContent(marked.toString(), true);
        if (held != null) {
            ready.add(new MarkerPair(held, true, whole));
        }
        contents.add(whole);
        held = null;
        open = null;
    }

    /** The index from which the rest of text could still be the beginning of one of the tags. */
    private static int holdFrom(String text, List<String> tags) {
        for (int i = 0; i < text.length(); i++) {
            for (String tag : tags) {
                if (tag.regionMatches(0, text, i, text.length() - i)) {
                    return i;
                }
            }
        }
        return text.length();
    }
}
