/*
 * Round-trips data through FileIOUtils. Bytes, a stream, text that is written, appended and
 * overwritten, and a list of lines are each written and read back for comparison.
 */
package com.pelnoto.commons.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileIOUtilsTest {

    @TempDir
    File folder;

    @Test
    void writesAndReadsBack() throws Exception {
        // The folder sub does not exist yet, so writing creates it.
        File bytes = FileIOUtils.writeFile(new byte[] {1, 2, 3}, new File(folder, "sub/bytes.bin"));
        assertArrayEquals(new byte[] {1, 2, 3}, FileIOUtils.readFiletoByteArray(bytes));

        File stream = FileIOUtils.writeFile(new ByteArrayInputStream("streamed".getBytes(StandardCharsets.UTF_8)),
                new File(folder, "stream.txt"));
        assertEquals("streamed", IOUtils.toString(FileIOUtils.openInputStream(stream), StandardCharsets.UTF_8));

        File text = FileIOUtils.writeFile("first", new File(folder, "text.txt"));
        // The flag true appends: "first" plus " second" reads back as the single line "first
        // second".
        FileIOUtils.writeFile(" second", text, true);
        assertEquals(List.of("first second"), FileIOUtils.readLines(text));
        // Without the flag the content is replaced, not appended.
        FileIOUtils.writeFile("replaced", text);
        assertEquals(List.of("replaced"), FileIOUtils.readLines(text));
    }

    /** The surefire JVM of this module runs with an ASCII default charset. */
    @Test
    void linesAreWrittenInUtf8() {
        // é cannot survive a round trip through the ASCII default charset, so this passes only if
        // lines are written and read in UTF-8.
        File lines = FileIOUtils.writeFile(Arrays.asList("é", "b"), new File(folder, "lines.txt"));

        assertEquals(List.of("é", "b"), FileIOUtils.readLines(lines));
    }
}
