/*
 * Tests of MarkerAwareMessageStream: the example's job, then its rules on tags split across pieces,
 * stray '<', markers kept out of the stream, text held back at the end and the end flag.
 */
package kd.bos.gptas.common.llm.marker;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.gptas.api.llm.Marker;
import kd.bos.gptas.api.llm.MarkerContent;

class MarkerAwareMessageStreamTest {
    /**
     * With the flag true, the marker's text is streamed as marked pieces; with false, as for the
     * think marker, it is only collected.
     */
    private static final List<Marker> KN = singletonList(new Marker("<kn>", "</kn>", true));

    private MarkerAwareMessageStream stream;

    /** Plain pieces as is, marked ones as [text], the last of a marker as [text]$. */
    private String run(List<Marker> markers, String... pieces) {
        // Each run builds a new stream, so collected reports the markers of the latest run only.
        stream = new MarkerAwareMessageStream(new SimpleMessageStream(new LinkedList<>(Arrays.asList(pieces))), markers);
        return stream.stream()
                .map(p -> p.isMarked() ? "[" + p.getContent() + "]" + (p.getMarkerContent().isEnd() ? "$" : "") : p.getContent())
                .collect(Collectors.joining(","));
    }

    private List<String> collected() {
        return stream.getAllMarkerContents().stream().map(MarkerContent::getContent).collect(Collectors.toList());
    }

    @Test
    void splitsTheExampleAnswer() {
        // The second marker's tags are split as "<k"+"n>" and "</k"+"n>", yet Knowledge2 still
        // comes out as one ended piece, followed by CCC.
        assertEquals("Hello,[Knowl],[edge1],[-aaabbb],[cccddd],[eeefff]$,World,[Knowledge2]$,CCC,AAAA,BBBB",
                run(KN, "Hello", "<kn>Knowl", "edge1", "-aaabbb", "cccddd", "eeefff</kn>",
                        "World", "<k", "n>Knowledge2</k", "n>CCC", "AAAA", "BBBB"));
        // Each marker's pieces are joined into one content, in stream order.
        assertEquals(Arrays.asList("Knowledge1-aaabbbcccdddeeefff", "Knowledge2"), collected());
    }

    @Test
    void findsTagsSplitAcrossPieces() {
        // Here the start tag spans three pieces and the end tag three more; the second case mixes
        // two markers, with tags split at different points.
        assertEquals("a,[x]$,b", run(KN, "a<", "k", "n>x</", "kn", ">b"));
        assertEquals("a,[x]$,b,[y]$", run(Arrays.asList(new Marker("<kn>", "</kn>", true),
                new Marker("<ref>", "</ref>", true)), "a<r", "ef>x</ref>b<", "kn>y<", "/kn>"));
        assertEquals(Arrays.asList("x", "y"), collected());
    }

    @Test
    void passesStrayLessThanAsPlainText() {
        assertEquals("a < b,1<2", run(KN, "a < b", "1<2"));
        // "1<" is held back as a possible tag start; once "2" shows it is not, "<2" is emitted
        // with the following text.
        assertEquals("1,<2", run(KN, "1<", "2"));
        // Inside a marker, "<b" stays content, and a held "</k" that the next piece does not
        // complete becomes content before the real end tag.
        assertEquals("[a<b],[</k]$", run(KN, "<kn>a<b", "</k", "</kn>"));
    }

    @Test
    void collectsButDoesNotStreamAnUnstreamedMarker() {
        // The think marker's text and end tag are split across pieces, yet the marker never
        // appears in the stream.
        assertEquals("A,B,[k]$", run(Arrays.asList(new Marker("<think>", "</think>", false), KN.get(0)),
                "A<think>hid", "den</th", "ink>B<kn>k</kn>"));
        assertEquals(Arrays.asList("hidden", "k"), collected());
    }

    @Test
    void emitsHeldBackTextAtTheEnd() {
        // Text still held at the end is emitted as is. Inside a marker, it becomes the ending
        // piece, and its text, "</k" included, goes into the collected content.
        assertEquals("Hello,<k", run(KN, "Hello<k"));
        assertEquals(emptyList(), collected());
        assertEquals("[abc],[</k]$", run(KN, "<kn>abc</k"));
        assertEquals(singletonList("abc</k"), collected());
    }

    @Test
    void endsTheLastMarkedPieceWhenTheEndTagComesLater() {
        // The end tag arriving in a later piece still marks the previous marked piece as the last
        // one.
        assertEquals("[abc],[def]$,x", run(KN, "<kn>abc", "def", "</kn>x"));
        assertEquals("[abc]$", run(KN, "<kn>abc", "</k", "n>"));
        // An empty marker streams no pieces but is collected as an empty content.
        assertEquals("", run(KN, "<kn>", "", "</kn>"));
        assertEquals(singletonList(""), collected());
    }
}
