// Stand-in for the app's CSV writer: hands every call on to the javacsv library's CsvWriter
// (comma-delimited).
package com.csv;

import com.csvreader.CsvWriter;

import java.io.IOException;
import java.io.Writer;

public class CsvFileWriter {

    private final CsvWriter writer;

    public CsvFileWriter(Writer writer) {
        this.writer = new CsvWriter(writer, ',');
    }

    public void write(String content) throws IOException {
        writer.write(content);
    }

    public void endRecord() throws IOException {
        writer.endRecord();
    }

    public void close() {
        writer.close();
    }
}
