package com.eb.radi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Observer;

import org.junit.Test;

public class ReportJobsCacheTest {

    private final Observer none = (o, arg) -> { };

    @Test
    public void reportsOfTwoProjectsKeepTheirOwnFiles() throws Exception {
        HTMLReport first = HTMLReport.getReport(new Project("Volcanoes"), true, none);
        first.getFile();
        HTMLReport.getReport(new Project("Bees"), true, none).getFile();
        // a report view that reloads its page without regenerating must still find its own report
        String page = new String(Files.readAllBytes(first.getFile().toPath()), "ISO-8859-1");
        assertTrue(page, page.contains("<h1>Volcanoes</h1>"));
    }

    @Test
    public void aTemplateFolderMissingAFileOrABodyTagStillGivesTheReportAndItsPrintCopy() throws Exception {
        File main = new File(new File(HTMLReport.getTemplateDirectory(), "simple"), HTMLReport.reportTemplateFile);
        try {
            // the bundled template stands in for a missing one
            main.delete();
            HTMLReport report = HTMLReport.getReport(new Project("Rivers"), true, none);
            String page = Files.readString(report.getFile().toPath());
            assertTrue(page, page.contains("<h1>Rivers</h1>"));
            // with no body tag to call print from, the print copy is the whole report
            Files.writeString(main.toPath(), "<h1><!-- ProjectTitle --></h1>");
            report = HTMLReport.getReport(new Project("Lakes"), true, none);
            assertEquals("<h1>Lakes</h1>", Files.readString(report.getPrintFile().toPath()));
        } finally {
            Files.copy(getClass().getResourceAsStream("/ra/template/simple/" + HTMLReport.reportTemplateFile),
                    main.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
