/*
 * Reads CSV data from a file path or byte array and maps each row onto objects of a caller-given
 * class, matching columns by header name. A reader comes from one of the two factories, may get a
 * separator from withDelimiter, and is then read by readCsvFile, which closes the stream it wraps.
 */
package com.pelnoto.commons.csv

import com.pelnoto.commons.csv.exceptions.CsvErrorContext
import com.pelnoto.commons.csv.exceptions.CsvErrorType
import com.pelnoto.commons.exceptions.ApplicationException
import com.opencsv.bean.CsvToBeanBuilder
import com.opencsv.bean.HeaderColumnNameMappingStrategy
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

class CsvFileReader private constructor(private val csvInputStream: InputStream) {

    /**
     * Stays a comma unless withDelimiter runs before readCsvFile.
     */
    private var delimiter = ','

    fun withDelimiter(delimiter: Char): CsvFileReader {
        return this.apply {
            this.delimiter = delimiter
        }
    }

    fun <T> readCsvFile(clazz: Class<T>): List<T> {
        val reader = InputStreamReader(csvInputStream, StandardCharsets.UTF_8)
        // use closes the reader, and with it the wrapped stream, even when parsing throws.
        return reader.use { csvReader ->
            val headerColumnNameMappingStrategy = HeaderColumnNameMappingStrategy<T>()
            // The strategy needs the target type to match header names to fields.
            headerColumnNameMappingStrategy.type = clazz
            val csvToBean = CsvToBeanBuilder<T>(csvReader).withType(clazz)
                .withSeparator(this.delimiter)
                .withMappingStrategy(headerColumnNameMappingStrategy)
                .build()
            csvToBean.parse()
        }
    }

    companion object {
        @JvmStatic
        fun of(csvFile: Path): CsvFileReader {
            // A missing file is reported as an ApplicationException with the path in its context.
            if (Files.notExists(csvFile)) {
                throw ApplicationException(CsvErrorType.CSV_FILE_NOT_EXISTS).addContextValue(CsvErrorContext.CSV_FILE, csvFile)
            }
            // The stream opened here stays open until readCsvFile closes it.
            return CsvFileReader(Files.newInputStream(csvFile))
        }

        @JvmStatic
        fun of(csvFile: ByteArray): CsvFileReader {
            return CsvFileReader(ByteArrayInputStream(csvFile))
        }
    }
}
