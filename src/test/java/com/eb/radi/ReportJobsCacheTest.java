package com.eb.radi;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Observer;

import org.junit.Test;

public class ReportJobsCacheTest {

    @Test
    public void reportsOfTwoProjectsKeepTheirOwnFiles() throws Exception {
        Observer none = (o, arg) -> { };
        HTMLReport first = HTMLReport.getReport(new Project("Volcanoes"), true, none);
        first.getFile();
        HTMLReport.getReport(new Project("Bees"), true, none).getFile();
        // a report view that reloads its page without regenerating must still find its own report
        String page = new String(Files.readAllBytes(first.getFile().toPath()), "ISO-8859-1");
        assertTrue(page, page.contains("<h1>Volcanoes</h1>"));
    }
}
