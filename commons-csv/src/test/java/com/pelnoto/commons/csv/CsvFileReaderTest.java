/*
 * Checks that CsvFileReader maps rows to beans by header name, whether built from a path or from
 * bytes and with a custom delimiter. It also checks that a missing path is refused as soon as the
 * reader is built, with the path in the error context.
 */
package com.pelnoto.commons.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnoto.commons.csv.exceptions.CsvErrorType;
import com.pelnoto.commons.exceptions.ApplicationException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvFileReaderTest {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Person {
        private String name;
        private int age;
    }

    /**
     * Zoé is not ASCII, so the expected list also tests the text encoding.
     */
    private static final List<Person> PEOPLE = List.of(new Person("Bob", 42), new Person("Zoé", 7));

    @TempDir
    Path folder;

    @Test
    void readsBeansByHeaderName() throws Exception {
        // The header lists age before name, the opposite of the field order, so only mapping by
        // header name yields PEOPLE.
        String csv = "age,name\n42,Bob\n7,Zoé\n";
        Path file = Files.writeString(folder.resolve("people.csv"), csv);

        assertEquals(PEOPLE, CsvFileReader.of(file).readCsvFile(Person.class));
        assertEquals(PEOPLE, CsvFileReader.of(csv.getBytes(StandardCharsets.UTF_8)).readCsvFile(Person.class));
        // The same rows with ';' in place of ',' are read the same once withDelimiter(';') is set.
        assertEquals(PEOPLE, CsvFileReader.of(csv.replace(',', ';').getBytes(StandardCharsets.UTF_8)).withDelimiter(';')
                .readCsvFile(Person.class));
    }

    @Test
    void missingFileIsRefusedWithItsPath() {
        Path missing = folder.resolve("missing.csv");

        // Thrown by of itself, before any reading, with the Path object recorded under CSV_FILE.
        ApplicationException e = assertThrows(ApplicationException.class, () -> CsvFileReader.of(missing));

        assertEquals(CsvErrorType.CSV_FILE_NOT_EXISTS, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals(missing, e.getFirstContextValue("CSV_FILE"));
    }
}
