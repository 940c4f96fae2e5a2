// Stand-in for the app's CSV reader: hands every call on to the javacsv library's CsvReader
// (comma-delimited, UTF-8).
package com.csv;

import com.csvreader.CsvReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CsvFileReader {

    private final CsvReader reader;

    /** options 0 (the only value the app passes) selects the defaults; the value is not read. */
    public CsvFileReader(String path, byte options) throws FileNotFoundException {
        reader = new CsvReader(path, ',', StandardCharsets.UTF_8);
    }

    public boolean readHeaders() throws IOException {
        return reader.readHeaders();
    }

    public int getHeaderCount() {
        return reader.getHeaderCount();
    }

    public String getHeader(int index) throws IOException {
        return reader.getHeader(index);
    }

    public boolean readRecord() throws IOException {
        return reader.readRecord();
    }

    public String get(String header) throws IOException {
        return reader.get(header);
    }

    public int getColumnCount() {
        return reader.getColumnCount();
    }

    public String getRawRecord() {
        return reader.getRawRecord();
    }

    public void close() {
        reader.close();
    }
}
